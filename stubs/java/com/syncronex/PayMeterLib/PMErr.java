/* Stand-in for the Syncronex pay meter service, which can't be had: it answers unpaid (no access, no signed-in user). */
package com.syncronex.PayMeterLib;

/** A pay meter error. */
public class PMErr {
    private final String message;

    public PMErr(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
