/*
 * Offers the category layout modes as a single-choice list, checks the admin override saved in
 * SettingsManager, and sends the tapped mode to SettingsActivity.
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
 * Admin tool: overrides the server's layout of the section lists.
 */
public class SettingsCategoryLayoutDialogFragment extends DialogFragment {

    public static SettingsCategoryLayoutDialogFragment newInstance() {
        return new SettingsCategoryLayoutDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The checked row is the saved mode's ordinal, and a tap maps back through
        // values()[which]. getNames must list the modes in declaration order for rows and modes to
        // match.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.category_layout)
                .setSingleChoiceItems(SettingsManager.CategoryLayoutMode.getNames(),
                        SettingsManager.getInstance().getAdminCategoryLayoutMode().ordinal(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((SettingsActivity) getActivity()).onAdminCategoryLayoutSelected(SettingsManager.CategoryLayoutMode.values()[which]);
                                // The list has no OK button, so the dialog closes as soon as a row
                                // is tapped.
                                dismiss();
                            }
                        })
                .create();
    }
}
