/*
 * Shares a content item as plain text through an app picker built here instead of the system
 * chooser. newInstance stores the block and item in the content API manager. onCreateDialog reads
 * them back, builds the title-and-link intent, and reports which app was picked.
 * createAppChooserDialog lists the activities that resolve an intent and starts the chosen one.
 * SendEmailDialogFragment reuses it.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

import java.util.List;

/**
 * Shares an article or video: the apps that can send text are listed, and the chosen one gets the
 * title and the link. The item is kept by the content API manager across rotation.
 */
public class ShareDialogFragment extends DialogFragment {

    /** Receives the app the user chose. */
    interface AppChoiceListener {
        /**
         * Called before the chosen app is started, with its label as text.
         */
        void onAppChosen(ResolveInfo app, String label);
    }

    /**
     * The item and block are kept in the shared manager rather than in arguments, so a recreated
     * dialog reads them from there.
     */
    public static ShareDialogFragment newInstance(DisplayBlock block, ContentItem item) {
        ContentApiManager capi = VerveApplication.getInstance().getCAPI();
        capi.setCachedShareDisplayBlockOnOrientation(block);
        capi.setCachedShareContentItemOnOrientation(item);
        return new ShareDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContentApiManager capi = VerveApplication.getInstance().getCAPI();
        final DisplayBlock block = capi.getCachedShareDisplayBlockOnOrientation();
        // If nothing was cached, item is null and the next lines fail, so newInstance must come
        // first.
        final ContentItem item = capi.getCachedShareContentItemOnOrientation();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
        // A missing link is replaced with an empty string so the body template still formats.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body, item.getTitle(), item.getLink() != null ? item.getLink() : ""));
        return createAppChooserDialog(getActivity(), getString(R.string.share_title), intent,
                R.string.error_there_are_no_apps_configured_to_share, new AppChoiceListener() {
                    @Override
                    public void onAppChosen(ResolveInfo app, String label) {
                        // Reports the share with the app's label so it can be attributed.
                        VerveApplication.getInstance().getCAPI().reportSharing(block, item, label);
                    }
                });
    }

    /**
     * A dialog listing the apps that handle the intent; the chosen one is started with it. Without
     * such apps the dialog says so.
     */
    static Dialog createAppChooserDialog(final Activity activity, String title, final Intent intent, int noAppsMessage,
            final AppChoiceListener listener) {
        final PackageManager pm = activity.getPackageManager();
        // Lists the activities that can handle the intent. The dialog shows these and never the
        // system chooser.
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        // With no matching app, the dialog shows noAppsMessage and an OK button instead of a list.
        if (apps.isEmpty()) {
            return builder.setMessage(noAppsMessage).setPositiveButton(R.string.ok, null).create();
        }
        ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(activity, R.layout.share_row, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused when given, and each bind resets both icon and label.
                View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.share_row, parent, false);
                ResolveInfo app = apps.get(position);
                ((ImageView) row.findViewById(R.id.imgShare)).setImageDrawable(app.loadIcon(pm));
                ((TextView) row.findViewById(R.id.textShare)).setText(app.loadLabel(pm));
                return row;
            }
        };
        return builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list position indexes the same apps list the adapter shows.
                ResolveInfo app = apps.get(which);
                listener.onAppChosen(app, app.loadLabel(pm).toString());
                // Copies the intent and sets an explicit component, so only the picked app
                // receives it.
                Intent chosen = new Intent(intent);
                chosen.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                activity.startActivity(chosen);
            }
        }).create();
    }
}
