package com.cisco.ccm.util;

public final class Condition {
    boolean interrupted = false;
    boolean condition = false;

    /**
     * Retrieves the current value of the condition.
     *
     * @return the value of the condition
     */
    public boolean test() {
        return this.condition;
    }

    /**
     * Sets the value of the condition.
     */
    public void set() {

        if (!this.condition) {

            synchronized (this) {

                if (!this.condition) {

                    this.condition = true;
                    notifyAll();

                }

            }

        }

    }

    /**
     * Waits until the condition becomes true.
     *
     * @return the value of the condition when the wait ends
     */
    public boolean waitTrue() {
        return waitTrue(-1);
    }

    /**
     * Waits until the condition becomes true for the specified length of
     * time, or until the condition is interrupted.
     *
     * @param millis the time to wait in milliseconds
     * @return the value of the condition when the wait ends
     */
    public boolean waitTrue(long millis) {
        long end = System.currentTimeMillis() + millis;

        if (!this.condition) {

            synchronized (this) {

                while (!this.condition && !this.interrupted) {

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

        return this.condition;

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
