/*
 * Opens other apps for dialing, texting and browsing through implicit intents, and shows the email
 * and share dialogs as fragments. Each intent method turns an ActivityNotFoundException, raised
 * when no installed app can handle the intent, into an OK dialog with a matching error message.
 * getInstance returns one instance built eagerly, though the public constructor allows more; no
 * state is kept, so any instance behaves the same.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.SendEmailDialogFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.ShareDialogFragment;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

public class ShareManager {

	/**
	 * Built when the class loads, so getInstance needs no null check.
	 */
	private static ShareManager me = new ShareManager();

	public ShareManager(){
		
	} 

	public static ShareManager getInstance() {
		return me;
	}
	

	/**
	 * ACTION_DIAL opens the dialer with the number from url filled in; it does not place the call.
	 */
	public void openDialer(String url, Context context) {

		try {
			Intent dialIntent = new Intent(android.content.Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse(url));

			context.startActivity(dialIntent);
		} catch (ActivityNotFoundException ane) {
			VerveUtils.showDialogOK(context.getString(R.string.error_title),
                context.getString(R.string.error_there_are_no_apps_configured_to_dial_number),
                context);

		}
	}

	/**
	 * ACTION_SENDTO takes the recipient from url's scheme and data, for example an sms: URI.
	 */
	public void openSMSApp(String url, Context context) {

		try {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse(url));

			context.startActivity(sendIntent);
		} catch (ActivityNotFoundException ane) {
            VerveUtils.showDialogOK(
                    context.getString(R.string.error_title),
                    context.getString(R.string.error_there_are_no_apps_configured_to_send_messages),
                    context);
		}
	}

	public void openBrowser(String url, Context context) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(i);
		} catch (ActivityNotFoundException anf) {
			VerveUtils.showDialogOK(context.getString(R.string.error_title),
                context.getString(R.string.error_there_are_no_apps_configured_to_open_web_page),
                context);
			Logger.logDebug("Opening browser failed. No supporting activities.");
		}
	}

	/**
	 * context is not used; the dialog is shown with a null tag, so it cannot be found later by
	 * tag.
	 */
	public void sendEmail(Context context, FragmentManager fragmentManager, final String to, String subject, String emailMessage, String attachment, String dialogTitle) {

        SendEmailDialogFragment f = SendEmailDialogFragment.newInstance(to, subject, emailMessage, attachment, dialogTitle);
        f.show(fragmentManager, null);

	}

	/**
	 * context is not used here either; block and item are handed to the dialog, which builds the
	 * share choices.
	 */
	public void share(Context context, FragmentManager fragmentManager, DisplayBlock block, ContentItem item) {

        ShareDialogFragment f = ShareDialogFragment.newInstance(block, item);
        f.show(fragmentManager, null);

    }

}
