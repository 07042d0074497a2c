/*
 * Lets the user pick an edition from a locale list that is stored in the content API manager
 * rather than in the arguments. The dialog rebuilds from that list after rotation. The row being
 * checked lives in a field that is saved with the instance state. OK reports a new choice to
 * SettingsActivity. If the manager holds no list, the dialog closes unseen and asks the activity
 * to load the locales.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.vervewireless.capi.Locale;

import java.util.List;

/**
 * Lets the user pick an edition of the server's locales; the current one is checked. The locales
 * are kept by the content API manager across rotation; without them they are asked for again.
 */
public class SettingsEditionDialogFragment extends DialogFragment {

    /**
     * ARG_SELECTED is used both as an argument key and as a saved-state key.
     */
    private static final String ARG_CURRENT = "current";
    private static final String ARG_SELECTED = "selected";

    /**
     * The checked row, which the list listener updates and OK reads.
     */
    private int selected;

    public static SettingsEditionDialogFragment newInstance(List<Locale> locales, int currentLocaleIndex, int selectedLocaleIndex) {
        // The list is stored application-wide because Locale objects are not placed in the bundle.
        VerveApplication.getInstance().getCAPI().setCachedLocalesOnOrientation(locales);
        SettingsEditionDialogFragment f = new SettingsEditionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CURRENT, currentLocaleIndex);
        args.putInt(ARG_SELECTED, selectedLocaleIndex);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Locale> locales = VerveApplication.getInstance().getCAPI().getCachedLocalesOnOrientation();
        final int current = getArguments().getInt(ARG_CURRENT);
        // Saved state takes precedence over the argument, so a choice made before rotation stays
        // checked.
        selected = savedInstanceState != null ? savedInstanceState.getInt(ARG_SELECTED) : getArguments().getInt(ARG_SELECTED);
        // With no cached locales, nothing can be listed. setShowsDialog(false) stops the
        // placeholder dialog from appearing, and a dialog must still be returned.
        if (locales == null) {
            setShowsDialog(false);
            dismiss();
            ((SettingsActivity) getActivity()).onAppEditionLocalesNeeded();
            return super.onCreateDialog(savedInstanceState);
        }
        // The row order follows the locale list, so indexes map straight back to locales.get.
        String[] names = new String[locales.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = locales.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.edition)
                .setSingleChoiceItems(names, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the row. The edition changes only when OK is pressed.
                        selected = which;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative index means no row is checked. Choosing the current edition
                        // changes nothing, so neither case calls the activity.
                        if (selected >= 0 && selected != current) {
                            ((SettingsActivity) getActivity()).onAppEditionSelected(locales.get(selected));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the checked row so onCreateDialog can restore it after recreation.
        outState.putInt(ARG_SELECTED, selected);
    }
}
