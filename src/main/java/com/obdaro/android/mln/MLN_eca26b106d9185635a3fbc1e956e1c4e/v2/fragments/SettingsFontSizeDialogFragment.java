/*
 * Offers the text sizes as a single-choice list, checks the saved size, and passes the tapped
 * row's position to SettingsActivity.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;

/**
 * Lets the user pick the articles' text size; the current one is checked.
 */
public class SettingsFontSizeDialogFragment extends DialogFragment {

    public static SettingsFontSizeDialogFragment newInstance() {
        return new SettingsFontSizeDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The checked row is the saved size's getPos value. The activity receives the raw row
        // index, so positions and getFontSizeNames order must agree.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.text_size)
                .setSingleChoiceItems(SettingsManager.FontSize.getFontSizeNames(), SettingsManager.getInstance().getFontSize().getPos(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((SettingsActivity) getActivity()).onSettingsFontSizeSelected(which);
                                // Closes on tap, because there is no OK button.
                                dismiss();
                            }
                        })
                .create();
    }
}
