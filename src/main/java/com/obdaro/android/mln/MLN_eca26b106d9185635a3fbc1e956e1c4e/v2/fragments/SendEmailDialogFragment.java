/*
 * Builds an e-mail intent from the arguments in newInstance and hands it to ShareDialogFragment's
 * app chooser, which lists only apps that can handle it. Without an attachment the intent is a
 * mailto SENDTO. With one it is a SEND of type message/rfc822 carrying the file as a stream. The
 * recipient, subject and body are added as extras in both cases.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;

import java.io.File;

/**
 * Composes an e-mail (the recommendation or the support request) in the e-mail app the user picks.
 * An attachment is a file path.
 */
public class SendEmailDialogFragment extends DialogFragment {

    /**
     * Bundle keys, kept so the arguments survive the fragment being recreated.
     */
    private static final String ARG_TO = "to";
    private static final String ARG_SUBJECT = "subject";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_ATTACHMENT = "attachment";
    private static final String ARG_TITLE = "title";

    /**
     * Any argument may be null. A null attachment selects the mailto form, and the other nulls are
     * stored as null extras.
     */
    public static SendEmailDialogFragment newInstance(String to, String subject, String message, String attachment, String dialogTitle) {
        SendEmailDialogFragment f = new SendEmailDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TO, to);
        args.putString(ARG_SUBJECT, subject);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_ATTACHMENT, attachment);
        args.putString(ARG_TITLE, dialogTitle);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String to = args.getString(ARG_TO);
        String attachment = args.getString(ARG_ATTACHMENT);
        Intent intent;
        if (attachment == null) {
            // A null recipient becomes an empty mailto address, so the URI is still built and
            // e-mail apps still match.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to != null ? to : "", null));
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            // The attachment string is treated as a file path and wrapped in a file URI.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment)));
        }
        // The recipient extra is added only when non-empty, in both intent forms.
        if (to != null && to.length() > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, args.getString(ARG_SUBJECT));
        intent.putExtra(Intent.EXTRA_TEXT, args.getString(ARG_MESSAGE));
        return ShareDialogFragment.createAppChooserDialog(getActivity(), args.getString(ARG_TITLE), intent,
                R.string.error_there_are_no_apps_configured_to_send_emails, new ShareDialogFragment.AppChoiceListener() {
                    @Override
                    public void onAppChosen(ResolveInfo app, String label) {
                    }
                });
    }
}
