/*
 * Confirms a reset with a yes/no alert. Yes calls SettingsActivity's reset handler, and no
 * dismisses without any action.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;

/**
 * Asks before the app's settings and saved items are reset.
 */
public class SettingsAppResetDialogFragment extends DialogFragment {

    public static SettingsAppResetDialogFragment newInstance() {
        return new SettingsAppResetDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No state or arguments are kept, so the dialog rebuilds identically after rotation.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reset)
                .setMessage(R.string.are_you_sure_you_would_like_to_reset_all_settings_and_cache)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    // The host must be a SettingsActivity, or this cast fails.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SettingsActivity) getActivity()).onAppResetClicked();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
