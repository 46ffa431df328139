package com.cisco.ccm.util;

public final class CountedCondition {
    int count = 0;
    boolean interrupted;

    /**
     * Retrieves the current value of the condition.
     *
     * @return the value of the condition
     */
    public int test() {
        return this.count;
    }

    /**
     * Increments the toggle count.
     */
    public void set() {

        synchronized (this) {

            this.count++;
            notifyAll();

        }

    }

    /**
     * Waits for the counter to be incremented to a certain value.
     *
     * @return false if the condition was interrupted, true if the condition
     * was triggered the proper number of times.
     */
    public boolean waitForCount(int count) {
        return waitForCount(count, -1);
    }

    /**
     * Waits for the counter to reach a certain value for the specified length
     * of time, or until the condition is interrupted.
     *
     * @param millis the time to wait in milliseconds
     * @return true if the counter reached the value, false otherwise
     */
    public boolean waitForCount(int count, long millis) {
        long end = millis + System.currentTimeMillis();

        if (count < 0) {
            return false;
        }

        if (this.count < count) {

            synchronized (this) {

                while (this.count < count && !this.interrupted) {

                    try {

                        if (millis == -1) {
                            wait();

                        } else {

                            long r = System.currentTimeMillis();
                            if (r < end) {
                                wait(end - r);
                            } else {
                                break;
                            }

                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }

                }

            }

        }

        if (this.count < count) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Notifies any waiting threads that the condition has been interrupted.
     */
    public void interrupt() {

        synchronized (this) {

            this.interrupted = true;
            notifyAll();

        }

    }

}
