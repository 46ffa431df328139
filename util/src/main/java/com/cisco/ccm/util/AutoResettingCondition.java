package com.cisco.ccm.util;

public final class AutoResettingCondition {
    boolean interrupted = false;
    volatile boolean condition = false;
    boolean shouldReset = false;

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
                    this.shouldReset = true;

                    notifyAll();

                }

            }

        }

    }

    /**
     * Waits until the condition becomes true.
     *
     * @return false if the condition was interrupted, true if the condition
     * was set and never reset
     */
    public boolean waitTrue() {
        return waitTrue(-1);
    }

    /**
     * Waits until the condition becomes true for the specified length of time. If the condition is set and then immediately reset, waiting threads may or
     * may not wake up to detect the temporary signal condition.
     *
     * @param millis the time to wait in milliseconds
     * @return false if the condition was interrupted, true if the condition
     * was set and never reset
     */
    public boolean waitTrue(long millis) {
        long end = System.currentTimeMillis() + millis;
        boolean conditionWasTrue = false;

        synchronized (this) {

            if (!this.condition) {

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

            conditionWasTrue = this.condition;

            if (this.shouldReset) {
                this.condition = false;
                this.shouldReset = false;
            }

        }

        if (this.interrupted || !conditionWasTrue) {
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
