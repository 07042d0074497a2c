/* Stand-in for the Syncronex pay meter service, which can't be had: it answers unpaid (no access, no signed-in user). */
package com.syncronex.PayMeterLib;

import org.json.JSONObject;

public interface PayMeterDelegate {
    void payMeterContentAuthorized(PayMeterAgent agent, JSONObject response);

    void payMeterOffLineAccessAuthorized(String contentId);

    void payMeterWarning(PayMeterAgent agent, JSONObject response);

    void payMeterLoginSuccess(PayMeterAgent agent, JSONObject response);

    void payMeterLoginFailed(PayMeterAgent agent, PMErr error);

    void payMeterRequiresLogin(PayMeterAgent agent, JSONObject response);

    void payMeterFailed(PayMeterAgent agent, PMErr error);
}
