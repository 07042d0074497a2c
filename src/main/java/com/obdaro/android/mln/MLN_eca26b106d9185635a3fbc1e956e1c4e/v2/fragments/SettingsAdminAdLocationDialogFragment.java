/*
 * Edits the location sent with ad requests as two numeric text fields in an alert dialog. The
 * fields are filled from the saved admin location when one exists. OK passes the trimmed text to
 * SettingsActivity without parsing it.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;

/**
 * Admin tool: the location sent with ad requests, as latitude and longitude; empty fields clear it.
 */
public class SettingsAdminAdLocationDialogFragment extends DialogFragment {

    public static SettingsAdminAdLocationDialogFragment newInstance() {
        return new SettingsAdminAdLocationDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are built in code and stacked vertically, so no layout resource is needed.
        LinearLayout fields = new LinearLayout(getActivity());
        fields.setOrientation(LinearLayout.VERTICAL);
        final EditText lat = field(fields, R.string.latitude_);
        final EditText lng = field(fields, R.string.longitude_);
        // A null location leaves both fields empty and shows only their hints.
        Location location = SettingsManager.getInstance().getAdminAdLocation();
        if (location != null) {
            lat.setText(String.valueOf(location.getLatitude()));
            lng.setText(String.valueOf(location.getLongitude()));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enter_location_for_ad_requests)
                .setView(fields)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // Both strings are passed as typed, after trimming. Parsing them and handling
                    // empty input is left to SettingsActivity, which the host must be or the cast
                    // fails.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SettingsActivity) getActivity()).onAdminAdLocationChanged(lat.getText().toString().trim(), lng.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Creates one hinted field, adds it to parent and returns it for reading on OK.
     */
    private EditText field(LinearLayout parent, int hint) {
        EditText edit = new EditText(getActivity());
        edit.setHint(hint);
        // Allows a sign and a decimal point, so values such as -33.85 can be typed.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        parent.addView(edit);
        return edit;
    }
}
