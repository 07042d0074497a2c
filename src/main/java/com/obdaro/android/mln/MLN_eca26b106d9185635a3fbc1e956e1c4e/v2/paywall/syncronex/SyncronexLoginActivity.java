/*
 * Signs the reader in through getPayMeterClient() of DispatchSyncronexPaywallHandler, the same
 * client the Syncronex handlers use for access, user id and logout. Callers build the launch
 * intent with createIntent or createDispatchSyncronexIntent, which carry the last user name and
 * the sign-in and password-reset addresses as extras. onVCreate fills the form from these extras,
 * and login sends the typed credentials to the sign-in address. A progress dialog covers the wait
 * for the meter's answer.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.syncronex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ShareManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.dispatchsyncronex.DispatchSyncronexPaywallHandler;
import com.syncronex.PayMeterLib.PMErr;
import com.syncronex.PayMeterLib.PayMeterAgent;
import com.syncronex.PayMeterLib.PayMeterDelegate;

import org.json.JSONObject;

/**
 * The Syncronex sign-in screen. A successful sign-in returns RESULT_OK; going back returns
 * RESULT_CANCELED; a failed one says so and lets the reader try again.
 */
public class SyncronexLoginActivity extends VerveFragmentActivity {

    /**
     * The keys are prefixed with the class name, so they are unlikely to clash with other extras
     * in the same intent.
     */
    private static final String EXTRA_USER_NAME = "SyncronexLoginActivity.userName";
    private static final String EXTRA_SIGN_IN_URL = "SyncronexLoginActivity.signInUrl";
    private static final String EXTRA_PASSWORD_URL = "SyncronexLoginActivity.passwordUrl";

    /**
     * The addresses are stored as given and are only decoded with VerveUtils.getDecodedUrl when
     * they are used.
     */
    public static Intent createIntent(String lastUserName, String signInUrl, String passwordUrl, Context context) {
        Intent intent = new Intent(context, SyncronexLoginActivity.class);
        intent.putExtra(EXTRA_USER_NAME, lastUserName);
        intent.putExtra(EXTRA_SIGN_IN_URL, signInUrl);
        intent.putExtra(EXTRA_PASSWORD_URL, passwordUrl);
        return intent;
    }

    /** The sign-in of the dispatch-syncronex paywall, at the pages its paywall list names. */
    public static Intent createDispatchSyncronexIntent(String lastUserName, Context context) {
        // Reads the addresses with getPaywallChainedParameterValue under the dispatch handler's
        // parameter names, not the syncronex_* names that SyncronexPaywallHandler uses.
        return createIntent(lastUserName,
                PaywallUtils.getPaywallChainedParameterValue(context, DispatchSyncronexPaywallHandler.PARAM_SIGN_IN_URL),
                PaywallUtils.getPaywallChainedParameterValue(context, DispatchSyncronexPaywallHandler.PARAM_PASSWORD_URL), context);
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.syncronex_login_activity);
        final EditText userName = (EditText) findViewById(R.id.etUserName);
        final EditText password = (EditText) findViewById(R.id.etPassword);
        // The name is filled in only on a fresh start; after a restart the field keeps what the
        // reader typed instead of the stale extra.
        if (savedInstanceState == null) {
            userName.setText(getIntent().getStringExtra(EXTRA_USER_NAME));
        }
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed, but the password is sent as typed, since spaces may be
                // part of it.
                login(userName.getText().toString().trim(), password.getText().toString());
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getIntent().getStringExtra(EXTRA_PASSWORD_URL);
                // Without a reset address the link does nothing.
                if (!TextUtils.isEmpty(url)) {
                    ShareManager.getInstance().openBrowser(VerveUtils.getDecodedUrl(url), SyncronexLoginActivity.this);
                }
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set explicitly so the caller sees the same cancelled result as
                // from the back key.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void login(String user, String password) {
        // The dialog is closed again in payMeterLoginSuccess and in payMeterLoginFailed, which
        // payMeterFailed also reaches.
        VerveUtils.showProgressDialog(getString(R.string.signing_in_), "", this);
        DispatchSyncronexPaywallHandler.getPayMeterClient().login(user, password,
                VerveUtils.getDecodedUrl(getIntent().getStringExtra(EXTRA_SIGN_IN_URL)), new PayMeterDelegate() {
                    @Override
                    public void payMeterLoginSuccess(PayMeterAgent agent, JSONObject response) {
                        VerveUtils.closeProgressDialog();
                        // The caller learns of the sign-in only from this result code.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void payMeterLoginFailed(PayMeterAgent agent, PMErr error) {
                        VerveUtils.closeProgressDialog();
                        VerveUtils.showDialogOK(getString(R.string.sign_in), getString(R.string.sign_in_failed), SyncronexLoginActivity.this);
                    }

                    @Override
                    public void payMeterFailed(PayMeterAgent agent, PMErr error) {
                        // A general meter failure is shown just like rejected credentials.
                        payMeterLoginFailed(agent, error);
                    }

                    // Answers about content or meter state are not acted on during sign-in.
                    @Override
                    public void payMeterContentAuthorized(PayMeterAgent agent, JSONObject response) {
                    }

                    @Override
                    public void payMeterOffLineAccessAuthorized(String contentId) {
                    }

                    @Override
                    public void payMeterWarning(PayMeterAgent agent, JSONObject response) {
                    }

                    @Override
                    public void payMeterRequiresLogin(PayMeterAgent agent, JSONObject response) {
                    }
                });
    }
}
