/*
 * Drives the live-stream button of a screen: it shows or hides the button's parent according to
 * whether a live streaming item is known, and on tap opens the stream as the item's delivery
 * method asks. initialize must run first, to find the button and wire its tap handler;
 * requestLiveStreamingItem then fetches the item when the content API has none and updates
 * visibility when the answer arrives. A tap plays an m3u8 URL in the video player, shows an iframe
 * stream in the navigation screen or in LiveStreamingActivity, or, outside broadcast hours, shows
 * a dialog listing each day part in the device's time zone. The activity is held weakly and
 * re-read on every use.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayerParams;
import com.vervewireless.capi.LiveStreamingDayPart;
import com.vervewireless.capi.LiveStreamingItem;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LiveStreamingItemHandler {

    /**
     * Null until initialize finds it, and stays null if the layout has no such view; every use
     * checks for that.
     */
    private Button liveStreamButton;

    /**
     * Weak so the handler does not keep its screen reachable after the screen is gone.
     */
    private WeakReference<VerveFragmentActivity> activityRef;

    //---------------------------------------------------------------------------------------------
    //
    // PUBLIC METHODS
    //
    //---------------------------------------------------------------------------------------------

    public LiveStreamingItemHandler(final VerveFragmentActivity activity) {
        activityRef = new WeakReference<VerveFragmentActivity>(activity);
    }

    private VerveFragmentActivity getActivity() {
        return (activityRef != null && activityRef.get() != null) ? activityRef.get() : null;
    }

    public void initialize(View rootView) {

        liveStreamButton = (Button) rootView.findViewById(R.id.liveStreamButton);

        if (liveStreamButton != null) {
            // Hidden until we know we have a live streaming item to display.
            showLiveStreamingParent(VerveApplication.getInstance().getCAPI().getLiveStreamingItem() != null);
            liveStreamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is reported before any check, so it counts even when nothing ends up
                    // opening.
                    VerveApplication.getInstance().getCAPI().reportLiveStreamingTapped();

                    // Null once the activity is collected; the check below then skips all
                    // handling, as it does inside LiveStreamingActivity, where the stream is
                    // already showing.
                    VerveFragmentActivity activity = getActivity();

                    // check if we are already in the livestreaming activity
                    if (!(activity instanceof LiveStreamingActivity) && activity != null) {

                        LiveStreamingItem item = VerveApplication.getInstance().getCAPI().getLiveStreamingItem();
                        if (item != null) {
                            if (item.isLiveStreamingAvailable()) {

                                // The delivery method is matched ignoring case; any other method,
                                // or an m3u8 item with an empty URL, makes the tap do nothing.
                                if ("m3u8".equalsIgnoreCase(item.getDeliveryMethod())) {

                                    String url = item.getDeliveryValue();

                                    if (!TextUtils.isEmpty(url)) {
                                        try {
                                            // Any exception from starting playback is caught below
                                            // and turned into a dialog by handleVideoPlayerError.
                                            VerveUtils.playVideo(new VideoPlayerParams("Live Stream", item.getDeliveryValue(), false), activity);
                                        } catch (final Exception e) {
                                            handleVideoPlayerError(activity, e, url);
                                        }
                                    }

                                } else if ("iframe".equalsIgnoreCase(item.getDeliveryMethod())) {
                                    showLiveStreamingIframe(item.getDeliveryValue());
                                }
                            } else {
                                // Lists the broadcast hours instead of playing when the item says
                                // streaming is not available now.
                                showLiveStreamingNotAvailableDialog(activity, item);
                            }
                        }

                    }
                }
            });
        }

    }

    private void showLiveStreamingIframe(String deliveryValue) {
        VerveFragmentActivity activity = getActivity();
        if (activity != null) {

            // NavigationActivity can show the iframe within itself; any other screen opens
            // LiveStreamingActivity, which builds its fragment from the same item.
            if (activity instanceof NavigationActivity) {
                ((NavigationActivity) activity).showLiveStreamingStaticLink(deliveryValue);
            } else {
                activity.startActivity(LiveStreamingActivity.createIntent(activity));
            }

        }
    }


    /**
     * Does nothing when the content API already holds an item, because initialize has then already
     * shown the button; the callbacks change visibility only if initialize found the button.
     */
    public void requestLiveStreamingItem() {

        if (VerveApplication.getInstance().getCAPI().getLiveStreamingItem() == null) {
            // fetch live streaming item from CAPI
            VerveApplication.getInstance().getCAPI().requestLiveStreamingItem(new ContentApiManager.LiveStreamingItemCallback() {
                @Override
                public void onLiveStreamingItemRecieved() {
                    // Refresh the UI to display the live Stream Button.
                    if (liveStreamButton != null) {
                        showLiveStreamingParent(true);
                    }
                }

                @Override
                public void onLiveStreamingItemFailed() {
                    Logger.logWarning("Live Streaming not available !");
                    if (liveStreamButton != null) {
                        showLiveStreamingParent(false);
                    }
                }
            });
        }

    }


    //---------------------------------------------------------------------------------------------
    //
    // PRIVATE METHODS
    //
    //---------------------------------------------------------------------------------------------

    private void showLiveStreamingParent(boolean show) {
        // The whole parent container is set to GONE, so it takes no layout space, rather than just
        // hiding the button.
        if (liveStreamButton != null) {
            ((View)liveStreamButton.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void handleVideoPlayerError(VerveFragmentActivity activity, Exception e, String url) {
        Logger.logWarning("Video player error", e);
        // A well-formed URL gets the dialog with alternative playback options; anything else gets
        // only an OK dialog with the not-valid-URL message.
        if (URLUtil.isValidUrl(url)) {
            VerveUtils.showDialogVideoFailedOptions(url, activity);
        } else {
            VerveUtils.showDialogOK(activity.getString(R.string.video_error), activity.getString(R.string.video_error_not_valid_url), activity);
        }
    }

    private void showLiveStreamingNotAvailableDialog(VerveFragmentActivity activity, LiveStreamingItem item) {

        final AlertDialog alert;
        StringBuilder timetable = new StringBuilder();
        List<LiveStreamingDayPart> lsDayParts = item.getDayParts();

        // Day parts with an empty day name are left out; each other one becomes a line such as
        // Monday 9:00 AM to Monday 11:00 AM, in the device's time zone.
        for (LiveStreamingDayPart dayPart : lsDayParts) {
            // Readable time...
            String day = dayPart.getDay().toLowerCase();

            if (!TextUtils.isEmpty(day)) {
                String fromTime = getLiveStreamTime(activity, dayPart, false) + " to " + getLiveStreamTime(activity, dayPart, true) + "\n";
                timetable.append(fromTime);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The localized message receives the whole timetable as its single format argument, one
        // line per day part.
        builder.setMessage(String.format(activity.getString(R.string.live_streaming_not_available), timetable.toString()))
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alert = builder.create();

        alert.show();
    }

    /**
     * Returns the raw from or to string unchanged when it or the day part's zone string is empty;
     * otherwise rebuilds it as a weekday name plus a clock time, moved from the day part's zone
     * into the device's zone.
     */
    public String getLiveStreamTime(VerveFragmentActivity activityCtx, LiveStreamingDayPart dayPart, boolean endTime) {

        String dayPartTime = endTime ? dayPart.getToTimeStr() : dayPart.getFromTimeStr();

        if (!TextUtils.isEmpty(dayPartTime) && !TextUtils.isEmpty(dayPart.getGmString())) {

            int hour = endTime ? dayPart.getToHours() : dayPart.getFromHours();
            int minutes = endTime ? dayPart.getToMinutes() : dayPart.getFromMinutes();


            Locale liveStreamingLocale = Locale.US;

            //convert country time zone string to time zone id
            TimeZone tz = TimeZone.getTimeZone(dayPart.getGmString());

            // Starts from the current moment in the broadcast's zone; only the weekday and time of
            // day are replaced below, so the result lands in the current week.
            GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance(tz, liveStreamingLocale);


            // Fixes the week to start on Sunday, which decides the week in which the DAY_OF_WEEK
            // set below resolves.
            cal.setFirstDayOfWeek(GregorianCalendar.SUNDAY);

            cal.set(GregorianCalendar.DAY_OF_WEEK, dayPart.getDayOfWeek());
            cal.set(GregorianCalendar.HOUR_OF_DAY, hour);
            cal.set(GregorianCalendar.MINUTE, minutes);
            cal.set(GregorianCalendar.SECOND, 0);
            cal.set(GregorianCalendar.MILLISECOND, 0);


            // No zone is set on this formatter, so the day name is taken in the device's zone like
            // the time; example: Monday 01:00 in a GMT+2 broadcast zone shows as Sunday on a
            // device set to GMT.
            SimpleDateFormat formatDayOfWeek = new SimpleDateFormat("EEEE", liveStreamingLocale);
            StringBuilder shortLocalizedDay = new StringBuilder(formatDayOfWeek.format(cal.getTime()));

            shortLocalizedDay.append(" ");

            DateFormat timePortionDf = DateFormat.getTimeInstance(DateFormat.SHORT, liveStreamingLocale);
            // The US short time pattern is the base, and only its hour letter is adjusted below.
            String pattern = ((SimpleDateFormat) timePortionDf).toLocalizedPattern();
            SimpleDateFormat sdfTimePortion = new SimpleDateFormat(pattern, liveStreamingLocale);
            sdfTimePortion.setTimeZone(TimeZone.getDefault());//! don't forget to adjust the time zone

            //return date formatted by user's date format preference <- this is very important especially if user put in his preference 24 hours format
            boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(activityCtx);
            String timePortionPattern = null;
            // Follows the device's 12/24-hour setting; in 24-hour mode a pattern like h:mm a
            // becomes H:mm a, so 23:00 prints as 23:00 PM before the AM/PM text is stripped,
            // leaving a trailing space.
            if (is24HourFormat) {
                timePortionPattern = sdfTimePortion.toPattern().replace("h", "H");//replacing just to be sure 24 hour format will be used
                sdfTimePortion = new SimpleDateFormat(timePortionPattern, liveStreamingLocale);
            } else {
                timePortionPattern = sdfTimePortion.toPattern().replace("H", "h");//replacing just to be sure 12 hour format will be used
                sdfTimePortion = new SimpleDateFormat(timePortionPattern, liveStreamingLocale);
            }

            String formattedDate = sdfTimePortion.format(cal.getTime());

            if (is24HourFormat) {
                //need to make shore am or pm does not exists in case of 24 hours format
                formattedDate = formattedDate.replace("AM", "").replace("am", "").replace("PM", "").replace("pm", "");
            }

            shortLocalizedDay.append(formattedDate);

            dayPartTime = shortLocalizedDay.toString();

        }
        // Holds the converted text only when both the time string and the zone string were
        // present.
        return dayPartTime;
    }

}
