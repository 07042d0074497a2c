/* Stand-in for the Syncronex pay meter service, which can't be had: it answers unpaid (no access, no signed-in user). */
package com.syncronex.PayMeterLib;

/** The agent that answered a pay meter request. */
public class PayMeterAgent {
}
