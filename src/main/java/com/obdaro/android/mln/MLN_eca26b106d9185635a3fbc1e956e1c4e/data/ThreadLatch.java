package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The light starts green, so await() returns at once until suspend() is called.
 */
public class ThreadLatch {


    private AtomicBoolean light = new AtomicBoolean(true);

    /**
     * causes the calling thread to suspend execution
     * until the light change
     * <p/>
     * any thread calling await() will be allowed to
     * continue when the light changes to green
     *
     * @throws InterruptedException if the thread is interrupted during suspension
     */
    public void await() throws InterruptedException {
        if (!light.get()) {
            synchronized (this) {
                Logger.logDebug("ThreadLatch - Waiting for the light");
                // Checked again under the lock that resume() takes, and after every wake-up.
                while (!light.get()) {
                    wait(); // red light
                }
            }
        }
    }

    /**
     * causes the thread to wait until until the light changes
     * to green or until the timeout occurs, which ever occurs first
     *
     * @param timeInMillis the maximum time to wait in milliseconds
     * @throws InterruptedException if the thread is interrupted during suspension
     */
    public void await(long timeInMillis) throws InterruptedException {
        // Returns after the timeout even if the light is still red. The caller cannot tell which
        // happened.
        if (!light.get()) {
            synchronized (this) {
                Logger.logDebug("ThreadLatch - Waiting for the light for " + timeInMillis);
                if (!light.get()) {
                    wait(timeInMillis); // red light
                }
            }
        }
    }

    /**
     * @return true if the light is red; false otherwise
     */
    public boolean isSuspended() {
        return !light.get(); // red
    }

    /**
     * change the light to red; subsequent calls to await()
     * will cause threads to sleep until resume() is called
     */
    public void suspend() {
        // Only flips the flag. It does not lock or wake anyone, and only later await() calls see
        // the change.
        light.set(false); // red
    }

    /**
     * change the light to green; subsequent calls to
     * await() will <b>not</b> cause threads to sleep
     */
    public synchronized void resume() {
        // Only the red to green change notifies, so calling resume() while green does nothing. The
        // method is synchronized because notifyAll needs this object's monitor.
        if (light.compareAndSet(false, true)) {
            // wake up all sleeping threads
            notifyAll();
        }
    }
}
