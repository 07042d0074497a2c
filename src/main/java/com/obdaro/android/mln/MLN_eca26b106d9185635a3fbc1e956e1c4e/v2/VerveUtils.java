/*
 * Static helpers shared across the app's screens: unit and screen conversions, dialog builders,
 * name-based resource lookups for navigation and weather icons, thumbnail and video media
 * selection, date and string formatting, and parsing of comma-separated name=value configuration
 * strings read from user preferences. Many methods read resources through the application
 * singleton rather than the passed context. One static ProgressDialog is shared by all callers:
 * each show replaces any open dialog and closeProgressDialog dismisses it, so shows and closes
 * from different screens act on the same dialog. Several values (date formats, default thumbnail
 * size, theme resource, replacement icon map) are computed on first use and then cached in static
 * fields for the life of the process.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayerActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayerParams;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoSubtitleTrackChecker;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherDataListener;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.MediaItem;
import com.vervewireless.capi.VerveError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Global Utility class
 */
public class VerveUtils {

    /**
     * Created lazily by getNewsPubDateFormat and getNewsPubDateTodayFormat from string resources
     * and reused afterwards. SimpleDateFormat is not thread-safe, so these shared instances must
     * only be used from one thread at a time.
     */
    private static SimpleDateFormat newsPubDateFormat, newsPubDateTodayFormat;
    /**
     * Zero means not yet computed; whichever of getThumbDefWidth or getThumbDefHeight runs first
     * fills both. Example: density 2.0 gives height 80 × 2 = 160, and width 213 for 4:3 or 284 for
     * 16:9 after truncation.
     */
    private static int defThumbWidth = 0, defThumbHeight = 0;

    /**
     * Placeholder tokens that expandDeviceInfoMacros replaces inside a URL with the device make,
     * model, OS name, OS version and the limit-ad-tracking flag.
     */
    private static final String DEVICE_MAKE = "_DEVICE_MAKE_";
    private static final String DEVICE_MODEL = "_DEVICE_MODEL_";
    private static final String OS_NAME = "_OS_NAME_";
    private static final String OS_VERSION = "_OS_VERSION_";
    private static final String LIMIT_AD_TRACK = "_LIMIT_AD_TRACK_";


    /**
     * SCREEN UTILS
     */

    /**
     * converts dip into its equivalent px
     */
    public static int pixFromDip(int dip, Context context) {
        // applyDimension multiplies by the display density and the cast truncates toward zero: 10
        // dip at density 1.5 gives 15 px, while 3 dip at 1.5 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, context.getResources().getDisplayMetrics());
    }

    /**
     * converts px into its equivalent dip
     */
    public static int dipFromPix(int pix, Context context) {
        // Density comes from the application-wide resources, not from the passed context. Example:
        // 45 px at density 2.0 gives 22.5, truncated to 22.
        final float scale = VerveApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (pix / scale);
    }

    /**
     * Converts SP px to based on screen resolution
     * @param spInPx, SP in px need to be converted to based on device resolution
     * @param context, context need to getResouces().getDisplayMetrics() and convert spInPx to based on device resolution
     * @return scaledPx
     */
    public static float spToPix(float spInPx, Context context) {
        // scaledDensity is the display density times the user's font scale, so 14 at density 2.0
        // with font scale 1.15 gives 32.2. No rounding is applied, unlike pixFromDip.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float scaledPx = spInPx * scaledDensity;

        return scaledPx;
    }

    /**
     * Find the appropriate Error String that matches the given error
     *
     * @param error   The Error
     * @param context The context in which this is being called
     * @return The appropriate 'translated' String for the error. In some cases
     * a generic significant error message will be returned
     */
    public static String getErrorString(VerveError error, Context context) {
        // try and look for specific error code first.  If not found, revert back to 888 (general unable to process).
        String errorId;
        String errorString;

        // The error's cause supplies an id that is looked up as a string resource name. A null
        // cause throws, and an unknown name gives identifier 0, for which getString throws, so
        // every failure path ends in the generic error_888 text.
        try {
            errorId = error.getCause().getErrorId();
            errorString = context.getResources().getString(context.getResources().getIdentifier(errorId, "string", context.getPackageName()));
        } catch (Exception ex) {
            errorString = context.getResources().getString(R.string.error_888);
        }
        return errorString;
    }

    // Check if this device's screen is tablet type or not
    public static boolean isTablet() {
        // screenLayout keeps the size bucket in its masked bits; LARGE and XLARGE compare at or
        // above SCREENLAYOUT_SIZE_LARGE and count as tablet, while SMALL, NORMAL and the undefined
        // value 0 do not.
        return (VerveApplication.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Opens the Postal Code dialog, sets the location mode in SettingsManager and stores
     * the postal code that the user inputs
     *
     * @param errorMessage
     * @param context
     */
    public static void showPostalDialog(String errorMessage, final Context context) {
        // The dialog view comes from the postal_dialog layout; its error line stays hidden unless
        // a message is passed, and the field is prefilled with the last stored postal code.
        View postal_dialog = LayoutInflater.from(context).inflate(R.layout.postal_dialog, null);
        if (errorMessage != null) {
            TextView txtError = (TextView) postal_dialog.findViewById(R.id.txtError);
            txtError.setText(errorMessage);
            txtError.setVisibility(View.VISIBLE);
        }
        final EditText editPostal = (EditText) postal_dialog.findViewById(R.id.editPostal);
        editPostal.setText(SettingsManager.getInstance().getLastPostal());
        editPostal.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.manual_location);
        builder.setView(postal_dialog);
        builder.setCancelable(true);
        // Back-press cancel and the Cancel button behave the same: hide the soft keyboard for the
        // field, store postal "0" with location mode 1, and do not reload weather.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editPostal.getWindowToken(), 0);
                String postal = "0";
                SettingsManager.getInstance().setLocationMode(1);
                SettingsManager.getInstance().setLastPostal(postal);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editPostal.getWindowToken(), 0);
                String postal = "0";
                SettingsManager.getInstance().setLocationMode(1);
                SettingsManager.getInstance().setLastPostal(postal);
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editPostal.getWindowToken(), 0);
                // An empty entry is stored as "0", the same value Cancel stores, so afterwards an
                // empty OK cannot be told apart from a cancel.
                String postal = editPostal.getText().toString();
                if (postal.length() == 0) {
                    postal = "0";
                }
                SettingsManager.getInstance().setLocationMode(1);
                SettingsManager.getInstance().setLastPostal(postal);
                // Only the OK path asks for a weather reload, and it does so after the new postal
                // code and location mode are saved.
                updateAccuWeatherDataAfterPostalDialog(context);
            }
        });

        AlertDialog postalDialog = builder.create();
        // A VerveFragmentActivity is handed the built dialog to show through its own
        // showPostalDialog; any other context shows it directly.
        if (context instanceof VerveFragmentActivity) {
            ((VerveFragmentActivity) context).showPostalDialog(postalDialog);
        } else {
            postalDialog.show();
        }
    }

    /**
     * This method is used to update new weather data after user set device location
     *
     * @param context
     */
    private static void updateAccuWeatherDataAfterPostalDialog(final Context context) {
        if (context != null) {
            // Reloads only when a weather block exists and no explicit weather location is stored
            // in settings; otherwise nothing happens and no progress dialog appears.
            if ((VerveApplication.getInstance().getCAPI().getAccuWeatherBlock() != null) && (SettingsManager.getInstance().getAccuWeatherLocation() == null)) {
                // The shared progress dialog opened here is closed in both listener callbacks, so
                // success and failure both remove it.
                VerveUtils.showProgressDialog(context.getString(R.string.refreshing_weather_), "", context);
                VerveApplication.getInstance().getCAPI().loadAccuWeatherData(true, new WeatherDataListener() {
                    @Override
                    public void onWeatherDataReady() {
                        VerveUtils.closeProgressDialog();
                        // After either outcome the calling screen refreshes what shows the weather
                        // location: NavigationActivity its title, SettingsActivity its location
                        // label; other contexts get no refresh.
                        if (context instanceof NavigationActivity) {
                            ((NavigationActivity) context).refreshTitle();
                        } else if (context instanceof SettingsActivity) {
                            ((SettingsActivity) context).setAccuWeatherLocationTitle();
                        }
                    }

                    @Override
                    public void onWeatherDataFailed(Exception ex) {
                        VerveUtils.closeProgressDialog();
                        if (context instanceof NavigationActivity) {
                            ((NavigationActivity) context).refreshTitle();
                        } else if (context instanceof SettingsActivity) {
                            ((SettingsActivity) context).setAccuWeatherLocationTitle();
                        }
                    }
                });
            }
        }
    }


    /**
     * DIALOG UTILS
     */

    public static void showDialogOK(String title, String message, Context context) {
        // The OK button has no listener, so it only closes the dialog; builder.show creates and
        // displays it in one call.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    public static void showDialogVideoFailedOptions(final String videoUrl, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.error_unable_to_play));
        builder.setMessage(context.getString(R.string.video_error_option_launch_external));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes acts only for a URL that URLUtil accepts; otherwise the tap does nothing
                // further. The URL is entity-decoded by decodeVideoUrl before going to
                // ACTION_VIEW, and FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity
                // context.
                if (URLUtil.isValidUrl(videoUrl)) {
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, decodeVideoUrl(videoUrl));
                    launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchBrowser);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Progress Dialog Utils
     */
    private static ProgressDialog progressDialog;

    /**
     * The three public entry points share one private worker: a plain dialog, one that locks an
     * Activity's orientation, and one with a key listener. All of them replace whatever dialog the
     * static progressDialog field currently holds.
     */
    public static void showProgressDialog(String message, String title, Context context) {
        showProgressDialog(message, title, context, null, false);
    }

    public static void showProgressDialogAndLockOrientation(String message, String title, Activity activity) {
        showProgressDialog(message, title, activity, null, true);
    }

    public static void showCancelableProgressDialog(String message, String title, Context context,
                                                    DialogInterface.OnKeyListener listener) {
        showProgressDialog(message, title, context, listener, false);
    }

    private static void showProgressDialog(String message, String title, Context context,
                                           DialogInterface.OnKeyListener listener, boolean isLocked) {
        // Only one progress dialog exists at a time: a visible one is dismissed first, and an
        // exception from that dismiss is logged instead of thrown before the field is cleared.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Logger.logWarning("Cannot Dismiss progress dialog", e);
            }
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        if (title != null && title.length() > 0) {
            progressDialog.setTitle(title);
        }
        // The dialog can never be cancelled by back or by touching outside; a key listener, when
        // given, is the only way for the caller to react to keys while it shows.
        progressDialog.setCancelable(false);
        if (listener != null) {
            progressDialog.setOnKeyListener(listener);
        }
        // Only an Activity can request an orientation, so a non-activity context with isLocked
        // true gets an unlocked dialog.
        if (isLocked && (context instanceof Activity)) {
            final Activity activity = (Activity) context;
            // Lock to the current orientation until the dialog is dismissed
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // The dismiss listener sets orientation back to unspecified, which covers both
            // closeProgressDialog and replacement by a later showProgressDialog, since both
            // dismiss this dialog.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            });
        }
        progressDialog.show();
    }

    public static void changeProgressDialog(String message) {
        // Updates the open dialog's text in place; with no dialog it does nothing.
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public static void closeProgressDialog() {
        try {
            // With no dialog the field is null and dismiss throws; the exception is caught and
            // logged, so repeated close calls only produce a warning. If dismiss throws, the field
            // keeps its previous value.
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {
            Logger.logWarning("Cannot Dismiss progress dialog", ex);
        }
    }


    /**
     * ICONS DRAWABLES UTILS
     */
    // returns navigation drawer icon drawable for specific content block
    public static Drawable getNavLightIcon(DisplayBlock block, Context context) {
        // Resolution order: a drawable named nav_ic_ plus the block's icon style, then
        // nav_ic_light_ plus the style, then a fixed icon chosen by content type. For icon style
        // "Weather.png" the names tried are nav_ic_weather and then nav_ic_light_weather.
        Drawable d = null;
        // first, try to get dynamic iconStyle nav_ic_
        try {
            // A null icon style or a missing drawable (identifier 0 makes getDrawable throw) falls
            // into the empty catch and leaves d null for the next step.
            String iconId = "nav_ic_" + block.getIconStyle().toLowerCase().replace(".png", "");
            d = context.getResources().getDrawable(context.getResources().getIdentifier(iconId, "drawable", context.getPackageName()));
        } catch (Exception e) {
        }
        // second, try to get dynamic iconStyle nav_ic_light_
        try {
            if (d == null) {
                String iconId = "nav_ic_light_" + block.getIconStyle().toLowerCase().replace(".png", "");
                d = context.getResources().getDrawable(context.getResources().getIdentifier(iconId, "drawable", context.getPackageName()));
            }
        } catch (Exception e) {
        }
        // if last try fails, grab image based on content type
        if (d == null) {
            // Content type is matched by substring in this order; EditorialSaved must be tested
            // before Editorial because it also contains "Editorial". The video and photo checks
            // are case-sensitive lowercase. Null or unmatched types get the editorial icon.
            String contentType = block.getContentType();
            if (contentType == null) {
                d = context.getResources().getDrawable(R.drawable.nav_ic_editorial);
            } else {
                if (contentType.contains("EditorialSaved")) {
                    d = context.getResources().getDrawable(R.drawable.nav_ic_editorialsaved);
                } else if (contentType.contains("Editorial")) {
                    d = context.getResources().getDrawable(R.drawable.nav_ic_editorial);
                } else if (contentType.contains("video")) {
                    d = context.getResources().getDrawable(R.drawable.nav_ic_video);
                } else if (contentType.contains("photo")) {
                    d = context.getResources().getDrawable(R.drawable.nav_ic_photos);
                } else if (contentType.contains("Grouping")) {
                    d = context.getResources().getDrawable(R.drawable.nav_ic_grouping);
                } else if (contentType.contains("Static")) {
                    d = context.getResources().getDrawable(R.drawable.nav_ic_staticlink);
                } else {
                    d = context.getResources().getDrawable(R.drawable.nav_ic_editorial);
                }
            }
        }

        return d;
    }

    public static Drawable getNavDarkIcon(DisplayBlock block, Context context) {
        // Needs the light icon to be a BitmapDrawable; any other drawable type makes this cast
        // throw.
        Bitmap b_light = ((BitmapDrawable) getNavLightIcon(block, context)).getBitmap();

        // create a blank Bitmap with same width and height
        Bitmap b_dark = Bitmap.createBitmap(b_light.getWidth(), b_light.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b_dark);
        // LightingColorFilter multiplies each RGB channel by the solid_black color resource and
        // then adds the value 1, which is one unit in the blue channel; alpha is untouched, so the
        // icon keeps its shape and transparency.
        Paint p = new Paint();

        // Apply the Black Filter
        p.setColorFilter(new LightingColorFilter(context.getResources().getColor(R.color.solid_black), 1));
        // Draw the image bitmap into the cavas
        c.drawBitmap(b_light, 0, 0, p);

        // Finally, convert bitmap to drawable and return
        return new BitmapDrawable(context.getResources(), b_dark);
    }

    public static Drawable getAccuWeatherSmallIcon(int icon, Context context) {
        Drawable d = null;
        try {
            // Looks up weather_ic_small_ plus the code, for example weather_ic_small_7. An unknown
            // code makes getDrawable throw, the catch swallows it, and null is returned.
            String iconId = "weather_ic_small_" + icon;
            d = context.getResources().getDrawable(context.getResources().getIdentifier(iconId, "drawable", context.getPackageName()));
            // check if app color is dark. if not apply black filter
            if (!isColorDark(context.getResources().getColor(R.color.appv2_primary))) {
                d.setColorFilter(context.getResources().getColor(R.color.solid_black), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
        }

        return d;
    }

    public static Drawable getAccuWeatherBigIcon(int icon, Context context) {
        Drawable d = null;
        try {
            // Same lookup as the small icon with the weather_ic_big_ prefix and no tint; null when
            // the drawable is missing.
            String iconId = "weather_ic_big_" + icon;
            d = context.getResources().getDrawable(context.getResources().getIdentifier(iconId, "drawable", context.getPackageName()));
        } catch (Exception e) {
        }

        return d;
    }

    public static Drawable getAccuWeatherBG(int icon, boolean isDaytime, Context context) {
        Drawable d;
        // Maps a weather condition code to a background drawable. Some codes use a fixed day or
        // night image whatever isDaytime says, others choose by isDaytime; unlisted codes such as
        // 9, 10, 27 or 28 and any out-of-range code fall to the daytime sun image. Example: code 7
        // at night gives nighttime clouds.
        switch (icon) {
            case 1:
            case 2:
            case 5:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_sun);
                break;
            case 3:
            case 4:
            case 6:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_clouds);
                break;
            case 7:
            case 8:
                d = context.getResources().getDrawable((isDaytime) ? R.drawable.weather_daytime_bg_clouds : R.drawable.weather_nighttime_bg_clouds);
                break;
            case 11:
                d = context.getResources().getDrawable((isDaytime) ? R.drawable.weather_daytime_bg_fog : R.drawable.weather_nighttime_bg_fog);
                break;
            case 13:
            case 14:
            case 16:
            case 17:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_rain);
                break;
            case 20:
            case 21:
            case 23:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_snow);
                break;
            case 12:
            case 15:
            case 18:
                d = context.getResources().getDrawable((isDaytime) ? R.drawable.weather_daytime_bg_rain : R.drawable.weather_nighttime_bg_rain);
                break;
            case 22:
            case 19:
            case 24:
            case 25:
            case 26:
            case 29:
            case 31:
                d = context.getResources().getDrawable((isDaytime) ? R.drawable.weather_daytime_bg_snow : R.drawable.weather_nighttime_bg_snow);
                break;
            case 32:
                d = context.getResources().getDrawable((isDaytime) ? R.drawable.weather_daytime_bg_wind : R.drawable.weather_nighttime_bg_wind);
                break;
            case 30:
                d = context.getResources().getDrawable((isDaytime) ? R.drawable.weather_daytime_bg_sun : R.drawable.weather_nighttime_bg_sun);
                break;
            case 33:
            case 37:
                d = context.getResources().getDrawable(R.drawable.weather_nighttime_bg_sun);
                break;
            case 34:
            case 35:
            case 36:
            case 38:
                d = context.getResources().getDrawable(R.drawable.weather_nighttime_bg_clouds);
                break;
            case 39:
            case 40:
            case 41:
            case 42:
                d = context.getResources().getDrawable(R.drawable.weather_nighttime_bg_rain);
                break;
            case 43:
            case 44:
                d = context.getResources().getDrawable(R.drawable.weather_nighttime_bg_snow);
                break;
            default:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_sun);
                break;
        }

        return d;
    }

    public static Drawable getWsiWeatherIcon(int icon, Context context) {
        // The presence of a drawable named new_wx_65 switches the whole icon set: when it exists
        // every code is looked up as new_wx_ plus the code, otherwise as wsi_ic_ plus the code.
        boolean useCustomIcons = context.getResources().getIdentifier("new_wx_65", "drawable", context.getPackageName()) > 0;
        return useCustomIcons ? getWsiCustomWeatherIcon(icon, context) : getWsiDefaultWeatherIcon(icon, context);
    }

    private static Drawable getWsiDefaultWeatherIcon(int icon, Context context) {
        Drawable drawable = null;
        try {
            String iconName = "wsi_ic_" + icon;
            // A missing name gives identifier 0, getDrawable throws, and null is returned.
            drawable = context.getResources().getDrawable(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
        } catch (Exception e) {
        }
        return drawable;
    }

    private static Drawable getWsiCustomWeatherIcon(int icon, Context context) {
        Drawable drawable;
        // Tries new_wx_ plus the code first; if that throws it retries with the code from
        // getWsiReplacementIcon, and returns null if the retry throws too. Example: code 72
        // without its own drawable retries as new_wx_65.
        try {
            String iconName = "new_wx_" + icon;
            drawable = context.getResources().getDrawable(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
        } catch (Exception e) {
            try {
                String iconName = "new_wx_" + getWsiReplacementIcon(icon);
                drawable = context.getResources().getDrawable(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
            } catch (Exception e1) {
                drawable = null;
            }
        }
        return drawable;
    }

    /**
     * Built once on the first getWsiReplacementIcon call and not changed afterwards; keys are
     * codes whose drawable lookup failed, values are the codes tried instead.
     */
    private static Map<Integer, Integer> wsiReplacementIconMap = null;

    private static int getWsiReplacementIcon(int icon) {
        if (wsiReplacementIconMap == null) {
            wsiReplacementIconMap = new HashMap<>();
            wsiReplacementIconMap.put(66, 68);
            wsiReplacementIconMap.put(69, 67);
            wsiReplacementIconMap.put(71, 65);
            wsiReplacementIconMap.put(72, 65);
            wsiReplacementIconMap.put(73, 65);
            wsiReplacementIconMap.put(76, 82);
            wsiReplacementIconMap.put(77, 74);
            wsiReplacementIconMap.put(79, 74);
            wsiReplacementIconMap.put(81, 74);
            wsiReplacementIconMap.put(83, 74);
            wsiReplacementIconMap.put(85, 65);
            wsiReplacementIconMap.put(87, 82);
            wsiReplacementIconMap.put(89, 82);
            wsiReplacementIconMap.put(90, 82);
            wsiReplacementIconMap.put(92, 91);
            wsiReplacementIconMap.put(93, 75);
            wsiReplacementIconMap.put(94, 75);
            wsiReplacementIconMap.put(95, 75);
            wsiReplacementIconMap.put(96, 75);
            wsiReplacementIconMap.put(99, 103);
            wsiReplacementIconMap.put(100, 84);
            wsiReplacementIconMap.put(101, 84);
            wsiReplacementIconMap.put(102, 98);
            wsiReplacementIconMap.put(106, 105);
            wsiReplacementIconMap.put(107, 105);
            wsiReplacementIconMap.put(109, 108);
            wsiReplacementIconMap.put(111, 105);
            wsiReplacementIconMap.put(112, 105);
            wsiReplacementIconMap.put(113, 108);
            wsiReplacementIconMap.put(114, 108);
            wsiReplacementIconMap.put(116, 84);
        }

        // Codes without an entry map to themselves, so for them the retry asks for the same name
        // again. Example: 66 gives 68, while 70 gives 70.
        Integer replacement = wsiReplacementIconMap.get(icon);
        return (replacement != null) ? replacement : icon;
    }

    public static Drawable getWsiWeatherBG(int icon, boolean isDaytime, Context context) {
        Drawable d;
        // Same scheme as getAccuWeatherBG for the other code range. Only 70 and 78 depend on
        // isDaytime; the rest are fixed day or night images, and unlisted codes such as 86 or 104
        // default to the daytime sun.
        switch (icon) {
            case 65:
            case 71:
            case 72:
            case 73:
            case 85:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_sun);
                break;
            case 66:
            case 67:
            case 68:
            case 69:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_clouds);
                break;
            case 70:
                d = context.getResources().getDrawable(isDaytime ? R.drawable.weather_daytime_bg_fog : R.drawable.weather_nighttime_bg_fog);
                break;
            case 75:
            case 76:
            case 82:
            case 84:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_rain);
                break;
            case 74:
            case 77:
            case 79:
            case 80:
            case 81:
            case 83:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_snow);
                break;
            case 78:
                d = context.getResources().getDrawable(isDaytime ? R.drawable.weather_daytime_bg_wind : R.drawable.weather_nighttime_bg_wind);
                break;
            case 97:
            case 98:
            case 102:
            case 115:
                d = context.getResources().getDrawable(R.drawable.weather_nighttime_bg_sun);
                break;
            case 99:
            case 103:
                d = context.getResources().getDrawable(R.drawable.weather_nighttime_bg_clouds);
                break;
            case 100:
            case 101:
            case 105:
            case 106:
            case 107:
            case 111:
            case 112:
            case 116:
                d = context.getResources().getDrawable(R.drawable.weather_nighttime_bg_rain);
                break;
            case 108:
            case 109:
            case 110:
            case 113:
            case 114:
                d = context.getResources().getDrawable(R.drawable.weather_nighttime_bg_snow);
                break;
            default:
                d = context.getResources().getDrawable(R.drawable.weather_daytime_bg_sun);
                break;
        }

        return d;
    }

    /**
     * IMAGES AND THUMBNAILS UTILS
     */

    /**
     * Checks application config if should use 16:9 ratio for thumbnails
     *
     * @return <code>true</code> should use 16:9 ratio,
     * <code>false</code> default 4:3 thumbnails ratio
     */
    public static boolean useWideScreenThumbnails() {
        // Read from the thumbnails_16_9 bool resource, so the answer can vary with resource
        // qualifiers.
        return VerveApplication.getInstance().getResources().getBoolean(R.bool.thumbnails_16_9);
    }

    /**
     * Needed for layouts where the thumbnail may come before or after content
     *
     * @return <code>true</code> thumbnail should be on right side,
     * <code>false</code> thumbnail on left side
     */
    public static boolean useRightPositionForThumbnails() {
        return VerveApplication.getInstance().getResources().getBoolean(R.bool.thumbnails_position_right);
    }

    /**
     * Gets default width value for requesting thumbnails
     *
     * @return default thumbnails width value
     */
    public static int getThumbDefWidth() {
        // The base height is 80 dp converted with the application density, and the width follows
        // from it by the configured ratio; both cached fields are set here.
        if (defThumbWidth == 0) {
            defThumbHeight = (int) (80 * VerveApplication.getInstance().getResources().getDisplayMetrics().density);
            defThumbWidth = useWideScreenThumbnails() ? (int) (defThumbHeight * 16.0 / 9.0) : (int) (defThumbHeight * 4.0 / 3.0);
        }
        return defThumbWidth;
    }

    /**
     * Gets default height value for requesting thumbnails
     *
     * @return default thumbnails height value
     */
    public static int getThumbDefHeight() {
        // Mirrors getThumbDefWidth, so whichever getter runs first initializes both values.
        if (defThumbHeight == 0) {
            defThumbHeight = (int) (80 * VerveApplication.getInstance().getResources().getDisplayMetrics().density);
            defThumbWidth = useWideScreenThumbnails() ? (int) (defThumbHeight * 16.0 / 9.0) : (int) (defThumbHeight * 4.0 / 3.0);
        }
        return defThumbHeight;
    }

    /**
     * Get url for media item thumbnail, add some parameters for size
     *
     * @param item ContentItems media item which thumbnail is required
     * @return Url to get ImageView for displaying this MediaItem as thumbnail
     */
    public static String getThumbUrl(MediaItem item) {
        // Uses the cached default size with cropping switched on.
        return getThumbUrl(item, getThumbDefWidth(), getThumbDefHeight(), true);
    }

    public static String getThumbUrl(MediaItem item, int width, int height, boolean doCrop) {
        // Without a thumbnail URL, an image item's own URL is used; any other media type without a
        // thumbnail ends up as an empty string rather than null.
        String url = item.getThumbUrl();
        if (url == null) {
            if (item.getMediaType().startsWith("image/")) {
                url = item.getUrl();
            }
        }
        if (url != null) {
            // Each parameter is appended with ? when the URL has no query yet and & otherwise;
            // sizes of zero or less are left out. Example: p.jpg with 160, 120 and crop gives
            // p.jpg?width=160&height=120&crop=true, while p.jpg?v=2 gives
            // p.jpg?v=2&width=160&height=120&crop=true.
            if (width > 0) {
                url += (url.contains("?") ? "&" : "?");
                url += "width=" + width;
            }
            if (height > 0) {
                url += (url.contains("?") ? "&" : "?");
                url += "height=" + height;
            }
            if (doCrop) {
                url += (url.contains("?") ? "&" : "?");
                url += "crop=true";
            }
        } else {
            url = "";
        }
        return url;
    }

    /**
     * Get first item that has thumbnail url. This item and url will be used as main story image.
     *
     * @param item ContentItems which thumb url is required
     * @return media item with thumb url
     */
    public static MediaItem getMediaItemWithThumbUrl(ContentItem item) {
        MediaItem mediaItemWithThumb = null;
        List<MediaItem> mediaItems = item.getMediaItems();
        // Returns the first media item in list order that has a thumbnail URL, or is an image with
        // a URL, the same rule getThumbUrl applies; null when nothing matches or the list is
        // empty.
        for (MediaItem mediaItem : mediaItems) {
            String url = mediaItem.getThumbUrl();
            if (url == null) {
                if (mediaItem.getMediaType().startsWith("image/")) {
                    url = mediaItem.getUrl();
                }
            }
            if (url != null) {
                mediaItemWithThumb = mediaItem;
                break;
            }
        }
        return mediaItemWithThumb;
    }

    public static MediaItem getVideoMediaItem(Context context, Object mediaItemContainer) {
        // High quality is chosen when the force_high_quality_video resource is set or the active
        // network is Wi-Fi.
        boolean high_quality = isForceHightQualityVideo() || isFastDataTransferConnection(context);

        Logger.logDebug("getVideoMediaItem - isFastConnection: " + high_quality);

        MediaItem result = null, mediaItemApp = null, mediaItemWeb = null;

        // try to get video from hls stream
        result = getMediaItemsVideo(context, mediaItemContainer, "application/x-mpegURL", high_quality);

        // An HLS item, when found, is returned outright; the MP4 and 3GP searches below run only
        // without one.
        if (result != null) {
            Logger.logDebug(String.format("getVideoMediaItem - type: %s, size: %d, width: %d, height: %d",
                    result.getMediaType(), result.getFileSize(), result.getWidth(), result.getHeight()));
        } else {
            // MP4 is the app candidate and 3GPP the web candidate; the shorter video/3gp type is
            // tried only when video/3gpp finds nothing.
            mediaItemApp = getMediaItemsVideo(context, mediaItemContainer, "video/mp4", high_quality);
            mediaItemWeb = getMediaItemsVideo(context, mediaItemContainer, "video/3gpp", high_quality);
            if (mediaItemWeb == null) {
                mediaItemWeb = getMediaItemsVideo(context, mediaItemContainer, "video/3gp", high_quality);
            }
            // On a slow connection a 3GP item is preferred over MP4; otherwise MP4 comes first,
            // then 3GP, then the DASH and smooth streaming searches. Example: not forced, on
            // mobile data, with both MP4 and 3GPP present, the 3GPP item is returned.
            if (!high_quality && mediaItemWeb != null) {
                // do not allow high quality item even if mediaItemApp exist
                Logger.logDebug(String.format("getVideoMediaItem - type: %s, size: %d, width: %d, height: %d, url: %s",
                        mediaItemWeb.getMediaType(), mediaItemWeb.getFileSize(),
                        mediaItemWeb.getWidth(), mediaItemWeb.getHeight(), mediaItemWeb.getUrl()));
                result = mediaItemWeb;
            } else {
                if (mediaItemApp != null) {
                    result = mediaItemApp;
                } else if (mediaItemWeb != null) {
                    result = mediaItemWeb;
                } else {
                    // try mpeg dash and smooth streaming last
                    // search for an mpeg-dash (.mpd) item
                    result = getMediaItemsVideo(context, mediaItemContainer, 0);
                    if (result == null) {
                        // search for a smooth streaming (.ism) item
                        MediaItem mediaItemDash = getMediaItemsVideo(context, mediaItemContainer, 1);
                        if (mediaItemDash != null) {
                            result = mediaItemDash;
                        }
                    }
                }
                if (result != null) {
                    Logger.logDebug(String.format("getVideoMediaItem - type: %s, size: %d, width: %d, height: %d, url %s: ",
                            result.getMediaType(), result.getFileSize(),
                            result.getWidth(), result.getHeight(), result.getUrl()));
                } else {
                    Logger.logDebug("getVideoMediaItem - no appropriate item found!");
                }
            }
        }

        return result;
    }

    private static MediaItem getMediaItemsVideo(Context context, Object mediaItemContainer, String metaType, boolean highQuality) {
        List<MediaItem> mediaItems;
        MediaItem result = null;

        // Candidates come from a ContentItem's media items, or from a MediaItem itself plus its
        // group items, and then from one more level of group items under each; any other container
        // type throws IllegalArgumentException.
        if (mediaItemContainer instanceof ContentItem) {
            mediaItems = ((ContentItem) mediaItemContainer).getMediaItems();
        } else if (mediaItemContainer instanceof MediaItem) {
            MediaItem mediaItemRoot = (MediaItem) mediaItemContainer;
            mediaItems = mediaItemRoot.getGroupItems();

            // A candidate needs a media type starting with metaType and a URL containing "http";
            // startsWith means "video/3gp" also matches video/3gpp items.
            if (mediaItemRoot.getMediaType().startsWith(metaType)
                    && mediaItemRoot.getUrl().contains("http")) {
                result = checkMediaItem(context, result, mediaItemRoot, highQuality);
            }
        } else {
            throw new IllegalArgumentException();
        }

        for (MediaItem mediaItem : mediaItems) {
            if (mediaItem.getMediaType().startsWith(metaType)
                    && mediaItem.getUrl().contains("http")) {
                // checkMediaItem folds each candidate into the running result, so the winner comes
                // from pairwise comparisons in traversal order.
                result = checkMediaItem(context, result, mediaItem, highQuality);
            }
            List<MediaItem> groupItems = mediaItem.getGroupItems();
            for (MediaItem videoItem : groupItems) {
                if (videoItem.getMediaType().startsWith(metaType)
                        && videoItem.getUrl().contains("http")) {
                    result = checkMediaItem(context, result, videoItem, highQuality);
                }
            }
        }
        return result;
    }

    private static MediaItem getMediaItemsVideo(Context context, Object mediaItemContainer, int streamType) {
        List<MediaItem> mediaItems;
        MediaItem result = null;

        // Same traversal, but candidates match only by the URL containing .mpd (streamType 0) or
        // .ism (streamType 1), with no type or http check, and are compared in low-quality mode.
        // Any other streamType returns null at once.
        String searchType = null;
        if (streamType == 0) {
            searchType = ".mpd";
        } else if (streamType == 1) {
            searchType = ".ism";
        }
        if (searchType == null) {
            return null;
        }

        if (mediaItemContainer instanceof ContentItem) {
            mediaItems = ((ContentItem) mediaItemContainer).getMediaItems();
        } else if (mediaItemContainer instanceof MediaItem) {
            MediaItem mediaItemRoot = (MediaItem) mediaItemContainer;
            mediaItems = mediaItemRoot.getGroupItems();

            if (mediaItemRoot.getUrl().contains(searchType)) {
                result = checkMediaItem(context, result, mediaItemRoot, false);
            }
        } else {
            throw new IllegalArgumentException();
        }

        for (MediaItem mediaItem : mediaItems) {
            if (mediaItem.getUrl().contains(searchType)) {
                result = checkMediaItem(context, result, mediaItem, false);
            }
            List<MediaItem> groupItems = mediaItem.getGroupItems();
            for (MediaItem videoItem : groupItems) {
                if (videoItem.getUrl().contains(searchType)) {
                    result = checkMediaItem(context, result, videoItem, false);
                }
            }
        }
        return result;
    }

    private static MediaItem checkMediaItem(Context context, MediaItem resultItem, MediaItem mediaItem, boolean highQuality) {
        // The first candidate always becomes the result without any comparison or screen-size
        // check.
        if (resultItem == null) {
            return mediaItem;
        }
        if (mediaItem == null) {
            return resultItem;
        }

        // High quality: the new item wins unless it is no bigger in file size, width and height
        // all at once, and it must also fit the screen. Example: current 1280x720 at 5 MB, new
        // 1920x1080 at 8 MB on a 1080x1920 portrait screen: the new one is larger, but 1920
        // exceeds 1080, so the current one stays.
        if (highQuality) {
            // find the most big video
            if (mediaItem.getFileSize() <= resultItem.getFileSize()
                    && mediaItem.getWidth() <= resultItem.getWidth()
                    && mediaItem.getHeight() <= resultItem.getHeight()) {
                mediaItem = resultItem;
            } else if (!checkVideoResolution(context, mediaItem)) {
                mediaItem = resultItem;
            }
        } else {
            // find the most small video
            if (mediaItem.getFileSize() >= resultItem.getFileSize()
                    && mediaItem.getWidth() >= resultItem.getWidth()
                    && mediaItem.getHeight() >= resultItem.getHeight()) {
                mediaItem = resultItem;
            }
        }

        return mediaItem;
    }

    private static boolean checkVideoResolution(Context context, MediaItem mediaItem) {
        // Compares against the pixel size in the current orientation, so a landscape video may
        // only fit while the device is held in landscape.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return ((mediaItem.getWidth() <= metrics.widthPixels) && (mediaItem.getHeight() <= metrics.heightPixels));
    }

    /**
     * Check if this item is from video display block
     *
     * @param contentItem  - item which is checked for match to video block
     * @param displayBlock display block which we are checking content item against to determine if it is from video block
     * @return <code>true</code> if item is from video display block
     */
    public static boolean isItemFromVideoBlock(ContentItem contentItem, DisplayBlock displayBlock) {

        boolean result = false;

        // A block counts as video when its type contains "video" or its id is 8953. For search and
        // contentlookup blocks the item's origin block is found in the menu tree by partner module
        // id and tested by type only.
        if (displayBlock.getType().contains("video") || displayBlock.getId() == 8953) {
            result = true;
        } else if (displayBlock.getType().contains("search") || displayBlock.getType().equals("contentlookup")) {
            // determine block this content item actually originates from
            DisplayBlock originBlock = getDisplayBlockByPartnerModuleId(contentItem.getPartnerModuleId(), VerveApplication.getInstance().getCAPI().getMenuHierarchy());
            if (originBlock != null && originBlock.getType().contains("video")) {
                result = true;
            }
        }
        return result;
    }

    public static DisplayBlock getDisplayBlockByPartnerModuleId(int partnerModuleId, DisplayBlock displayBlock) {
        DisplayBlock localDisplayBlock = null;
        // Depth-first search from displayBlock that returns the first block in pre-order whose
        // partner module id matches, or null when none does.
        if (displayBlock.getPartnerModuleId() == partnerModuleId) {
            localDisplayBlock = displayBlock;
        } else {
            for (DisplayBlock childDB : displayBlock.getDisplayBlocks()) {
                localDisplayBlock = getDisplayBlockByPartnerModuleId(partnerModuleId, childDB);
                if (localDisplayBlock != null) {
                    break;
                }
            }
        }
        return localDisplayBlock;
    }

    /**
     * Html.fromHtml turns entities back into characters. For example, "a?x=1&amp;y=2" becomes
     * "a?x=1&y=2".
     */
    public static Uri decodeVideoUrl(String videoUrl) {
        return Uri.parse(Html.fromHtml(videoUrl).toString());
    }

    public static void playVideo(VideoPlayerParams videoPlayerParams, Context context) {
        // VideoPlayerActivity builds the Intent from the params; no NEW_TASK flag is added here,
        // so the context must be able to start an activity without it.
        Intent playerIntent = VideoPlayerActivity.createIntent(videoPlayerParams, context);
        context.startActivity(playerIntent);
    }

    public static void checkSubtitles(Context context, String url, boolean isInPlacePlayer,
                                      VideoSubtitleTrackChecker.SubtitleCheckerListener listener) {
        // The check is delegated to VideoSubtitleTrackChecker, and the outcome reaches the caller
        // only through the listener.
        VideoSubtitleTrackChecker subtitleChecker = new VideoSubtitleTrackChecker(context, url, isInPlacePlayer);
        subtitleChecker.check(listener);
    }

    /**
     * TIMESTAMP UTILS
     */

    // Provides date format
    public static SimpleDateFormat getNewsPubDateFormat() {
        // The pattern comes from the news_timestamp string resource and uses English month and day
        // names whatever the device locale; it is built once, so a later locale change does not
        // rebuild it.
        if (newsPubDateFormat == null) {
            // Date format
            newsPubDateFormat = new SimpleDateFormat(VerveApplication.getInstance().getString(R.string.news_timestamp), Locale.ENGLISH);
        }
        return newsPubDateFormat;
    }

    // Provides date format when date is "Today"
    public static SimpleDateFormat getNewsPubDateTodayFormat() {
        // Same lazy caching as getNewsPubDateFormat, using the news_timestamp_today pattern.
        if (newsPubDateTodayFormat == null) {
            // Date format - Today
            newsPubDateTodayFormat = new SimpleDateFormat(VerveApplication.getInstance().getString(R.string.news_timestamp_today), Locale.ENGLISH);
        }
        return newsPubDateTodayFormat;
    }

    // format date
    public static String formatNewsPubDate(Date date) {
        String s;
        // A null date gives an empty string.
        if (date == null) {
            s = "";
        } else {
            // Hours, minutes and seconds are cleared in the default time zone; milliseconds
            // remain, but the integer divisions by 1000 below drop them before subtracting.
            Date today = new Date();
            today.setHours(0);
            today.setMinutes(0);
            today.setSeconds(0);
            Date published = new Date(date.getTime());
            published.setHours(0);
            published.setMinutes(0);
            published.setSeconds(0);
            // Both dates are cut to local midnight, so 0 days means the same calendar day. The
            // days are rounded, so a 23- or 25-hour day across a clock change still counts as one.
            // For example, published yesterday gives -86400 s / 86400 = -1, which uses the full
            // format. Future days also use the full format.
            long daysTo = Math.round(((published.getTime() / 1000) - (today.getTime() / 1000)) / (24 * 60 * 60.0));
            switch ((int) daysTo) {
                case 0: // today
                    s = getNewsPubDateTodayFormat().format(date);
                    break;
                default: // all other days
                    s = getNewsPubDateFormat().format(date);
            }
        }
        return s;
    }

    /**
     * STRING UTILS
     */

    // joins string array into 1 string separated by comma ","
    public static String join(String[] array) {
        return join(array, ",");
    }

    // joins string array into 1 string separated by conjuction string
    public static String join(String[] array, String conjuction) {
        // Null or empty arrays give an empty string, and a null element appends as "null".
        // Example: {"a","b","c"} with " | " gives "a | b | c".
        String s;
        if (array == null || array.length == 0) {
            s = "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    sb.append(conjuction);
                }
                sb.append(array[i]);

            }
            s = sb.toString();
        }
        return s;
    }

    // returns if string is null or empty
    public static boolean isNullOrEmpty(String valStr) {
        // Whitespace-only strings also count as empty because of trim; "  " returns true.
        boolean resultNullOrEmpty = false;
        if (valStr == null) {
            resultNullOrEmpty = true;
        }
        if (!(resultNullOrEmpty)) {
            resultNullOrEmpty = (valStr.trim().length() == 0);
        }
        return resultNullOrEmpty;
    }

    // returns text file content
    public static String readAsset(String resource) {
        // Get Asset Manager
        String result = null;
        // Reads the asset into a buffer sized by available() with a single read call, decodes it
        // with the platform default charset, and returns null when opening or reading throws an
        // IOException.
        AssetManager assetManager = VerveApplication.getInstance().getAssets();
        try {
            InputStream is = assetManager.open(resource);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer);
        } catch (IOException e) {

        }
        return result;
    }

    /**
     * COLORS UTILS
     */

    /**
     * App Theme Utils
     */
    // no need to get theme res every time
    private static int appThemeRes = -1;

    public static int getAppThemeRes() {

        // Computed once from whether the primary and secondary colors are dark, giving one of four
        // styles; -1 marks not computed, and resource ids are positive, so the cached value is
        // kept.
        if (appThemeRes < 0) {
            boolean isPrimaryDark = isColorDark(VerveApplication.getInstance().getResources().getColor(R.color.appv2_primary));
            boolean isSecondaryDark = isColorDark(VerveApplication.getInstance().getResources().getColor(R.color.appv2_secondary));

            if (isPrimaryDark && isSecondaryDark) {
                // background dark, foreground dark
                appThemeRes = R.style.AppTheme_Dark;
            } else if (isPrimaryDark && !isSecondaryDark) {
                // background dark, foreground light
                appThemeRes = R.style.AppTheme_Dark_Light;
            } else if (!isPrimaryDark && isSecondaryDark) {
                // background light, foreground dark
                appThemeRes = R.style.AppTheme_Light_Dark;
            } else {
                // background light, foreground light
                appThemeRes = R.style.AppTheme_Light;
            }
        }

        return appThemeRes;
    }

    /**
     * Checks whether a color is dark or not based on its perceived brightness
     *
     * @param color Color as 32-bit ARGB integer
     */
    public static boolean isColorDark(int color) {
        // Perceived brightness is the square root of a weighted sum of the squared channels, on a
        // 0 to 255 scale; alpha is ignored. Example: pure red gives sqrt(255² × 0.241) ≈ 125.2,
        // below 130, so dark; pure green gives ≈ 212, so light.
        double Pr = 0.241;
        double Pg = 0.691;
        double Pb = 0.068;

        double p = Math.sqrt(Color.red(color) * Color.red(color) * Pr +
                Color.green(color) * Color.green(color) * Pg +
                Color.blue(color) * Color.blue(color) * Pb);

        return p < 130;
    }

    /**
     * SCREEN DIMENSIONS UTILS
     */

    // Gets screen width with correction for devices running on Android pre 3.2
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        int screen_width = 0;
        // Display.getSize reports the size available to the app, which can leave out system
        // decoration areas, so the value is not necessarily the full panel width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Android 3.2+
            Point p = new Point();
            display.getSize(p);
            screen_width = p.x;
        } else {
            screen_width = display.getWidth(); // deprecated
        }
        return screen_width;
    }

    // Gets screen height with correction for devices running on Android pre 3.2
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        int screen_height = 0;
        // Same branching as getScreenWidth, taking the y size instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Android 3.2+
            Point p = new Point();
            display.getSize(p);
            screen_height = p.y;
        } else {
            screen_height = display.getHeight(); // deprecated
        }
        return screen_height;
    }

    public static int getScreenHeightWithoutStatusBar(Activity a) {
        // Subtracts the framework status bar height, which is 0 when the platform has no such
        // dimension.
        return getScreenHeight(a) - getStatusBarHeight(a);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;

        // The framework's own dimension is looked up by name in the android package; identifier 0
        // means it is absent and the method returns 0.
        int strBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (strBarId > 0) {
            result = context.getResources().getDimensionPixelSize(strBarId);
        }

        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;

        // Same lookup as getStatusBarHeight for the navigation bar dimension, 0 when absent.
        int strBarId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (strBarId > 0) {
            result = context.getResources().getDimensionPixelSize(strBarId);
        }

        return result;
    }

    // Gets screen size, defaults to unknown, range from SMALL to XLARGE
    public static ScreenSize getScreenSize(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        ScreenSize size;
        // Values outside the four known size buckets, including undefined 0, map to UNDEFINED.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = ScreenSize.SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = ScreenSize.NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = ScreenSize.LARGE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = ScreenSize.XLARGE;
                break;
            default:
                size = ScreenSize.UNDEFINED;
                break;
        }
        return size;
    }

    // DEVICE UTILS
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already begins with it; the prefix test is
        // case-sensitive. Example: maker "acme" with model "X1" gives "Acme X1", and model "acme
        // X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    public static String capitalizeFirst(String s) {
        // Null or empty gives an empty string; otherwise only the first character can change, so
        // "acme" becomes "Acme" and "Acme" is returned unchanged.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static boolean isLandscapeSplashImgAvailable() {
        Context appContext = VerveApplication.getInstance().getApplicationContext();
        int splash_port_id = 0, splash_land_id = 0;

        // On tablets the tablet_splash pair is tried first; the plain splash pair is used only
        // when neither tablet name exists. A tablet with only tablet_splash keeps that pair, so
        // splash_land is never checked and the result is false.
        if (isTablet()) {
            splash_port_id = appContext.getResources().getIdentifier("tablet_splash", "drawable", appContext.getPackageName());
            splash_land_id = appContext.getResources().getIdentifier("tablet_splash_land", "drawable", appContext.getPackageName());
        }

        if (splash_port_id == 0 && splash_land_id == 0) {
            splash_port_id = appContext.getResources().getIdentifier("splash", "drawable", appContext.getPackageName());
            splash_land_id = appContext.getResources().getIdentifier("splash_land", "drawable", appContext.getPackageName());
        }

        return (splash_land_id > 0);
    }

    public static void setSplashImage(ImageView imgView, int orientation) {
        if (imgView != null) {
            Context appContext = VerveApplication.getInstance().getApplicationContext();
            int splash_port_id = 0, splash_land_id = 0;

            if (isTablet()) {
                splash_port_id = appContext.getResources().getIdentifier("tablet_splash", "drawable", appContext.getPackageName());
                splash_land_id = appContext.getResources().getIdentifier("tablet_splash_land", "drawable", appContext.getPackageName());
            }
            if (splash_port_id == 0 && splash_land_id == 0) {
                splash_port_id = appContext.getResources().getIdentifier("splash", "drawable", appContext.getPackageName());
                splash_land_id = appContext.getResources().getIdentifier("splash_land", "drawable", appContext.getPackageName());
            }
            // Landscape uses the landscape image only when one exists; otherwise the portrait id
            // is set, which is 0 when no splash drawable exists.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && splash_land_id > 0) {
                imgView.setImageResource(splash_land_id);
            } else {
                imgView.setImageResource(splash_port_id);
            }

        }
    }

    public static void setMastheadLogoImage(ImageView imgView) {
        if (imgView != null) {
            Context appContext = VerveApplication.getInstance().getApplicationContext();
            int mastheadv2_id = 0;

            // Tablets look for tablet_mastheadv2 first and fall back to mastheadv2 when it is
            // missing.
            if (isTablet()) {
                mastheadv2_id = appContext.getResources().getIdentifier("tablet_mastheadv2", "drawable", appContext.getPackageName());
            }
            if (mastheadv2_id == 0) {
                mastheadv2_id = appContext.getResources().getIdentifier("mastheadv2", "drawable", appContext.getPackageName());
            }
            imgView.setImageResource(mastheadv2_id);
            // Caps are 400x48 dp on tablets and 120x48 dp otherwise; ImageView applies setMaxWidth
            // and setMaxHeight only when it adjusts view bounds.
            if (isTablet()) {
                imgView.setMaxWidth(pixFromDip(400, appContext));
                imgView.setMaxHeight(pixFromDip(48, appContext));
            } else {
                imgView.setMaxWidth(pixFromDip(120, appContext));
                imgView.setMaxHeight(pixFromDip(48, appContext));
            }
        }
    }

    /**
     * DATA OPERATIONS UTILS
     */
    // checks if this device has network connectivity
    public static boolean checkForNetworkConnectivity(Context context) {
        // Connected means an active network exists and reports itself connected; no active network
        // gives false.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());

    }

    // xorshift sequence continued across all 256 table entries
    private static long[] createLookupTable() {
        // Each entry is the state after 31 further rounds of the shift-xor steps, so every entry
        // depends on all earlier ones; the seed is fixed, so every call yields the same table.
        long[] byteTable = new long[256];
        long crc = 6074001001750140548L;
        int i, j;

        for (i = 0; i < 256; i++) {
            for (j = 0; j < 31; j++) {
                crc ^= crc >>> 7;
                crc ^= crc << 11;
                crc ^= crc >>> 10;
            }
            byteTable[i] = crc;
        }
        return byteTable;
    }

    public static long getLongHashFromString(CharSequence text) {
        long HSTART = -4953706369002393500L;
        long HMULT = 7664345821815920749L;
        long h = HSTART;
        long hmult = HMULT;
        // The 256-entry table is rebuilt on every call.
        long[] ht = createLookupTable();
        int len = text.length();
        // Each UTF-16 char feeds two rounds, its low byte then its high byte indexing the table;
        // each round multiplies by hmult, wrapping at 64 bits, and xors in the entry. Math.abs
        // leaves Long.MIN_VALUE negative, so that one value is the only negative result.
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            h = (h * hmult) ^ ht[ch & 0xff];
            h = (h * hmult) ^ ht[(ch >>> 8) & 0xff];
        }
        return Math.abs(h);
    }

    public static String removeStaticLinkSuffix(String url, String removeSuffix) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(removeSuffix)) {
            // Only the URL is lowercased, so the suffix must be lowercase to match; the URL is cut
            // at the first occurrence, dropping the suffix and all after it. Example:
            // "Page.HTML?x" with ".html" gives "Page".
            int index = url.toLowerCase().indexOf(removeSuffix);
            if (index > -1) {
                url = url.substring(0, index);
            }
        }
        return url;
    }

    @SuppressLint("NewApi")
    public static void handleLollipopWebViewChanges(WebView webView) {
        // Below API 21 nothing changes. From 21, http content never loads inside https pages, and
        // this view accepts third-party cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // A static, process-wide setting that makes WebViews draw the whole page rather than
            // only the visible part; the platform expects it before any WebView is created.
            WebView.enableSlowWholeDocumentDraw();

            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    public static boolean isGAAudienceCapabilitiesEnabled() {
        // ga_config is lowercased and split on commas with surrounding spaces removed, and it
        // enables only for a first entry of demo=1. Example: "Demo = 1, x=2" gives true, while
        // "x=2, demo=1" gives false.
        String xtra_config = VerveApplication.getInstance().getCAPI().getUserPreferences().getValue("ga_config", "").toLowerCase(Locale.getDefault());
        boolean isEnabled = false;
        String[] config = xtra_config.split("\\s*,\\s*");
        if (config.length > 0) {
            // only the first entry is checked
            String[] params = config[0].split("\\s*=\\s*");
            if (params.length == 2) {
                String param = params[0];
                String value = params[1];
                if ("demo".equals(param)) {
                    isEnabled = "1".equals(value);
                }
            }
        }
        return isEnabled;
    }

    public static boolean areSubtitlesMP4Enabled() {
        // Reads the subtitles entry of video_config; absent means false.
        return isConfigSubParamEnabled("video_config", "subtitles", false);
    }

    private static boolean isConfigSubParamEnabled(String configDef, String param, boolean defaultValue) {
        // Only the exact value "1" enables; a missing or empty value keeps the default, and any
        // other value, such as "true" or "0", disables.
        boolean enabled = defaultValue;
        String value = getConfigSubParamValue(configDef, param);
        if (!TextUtils.isEmpty(value)) {
            enabled = "1".equals(value);
        }
        return enabled;
    }

    private static String getConfigSubParamValue(String configDef, String param, boolean ignoreCase) {
        // The config is a comma-separated list of name=value pairs and the first pair whose name
        // equals param wins. Pairs without exactly one = are skipped, and so is "name=", because
        // split drops the trailing empty part. With ignoreCase the whole string, values included,
        // is lowercased, so param must be given in lowercase.
        String xtra_config = VerveApplication.getInstance().getCAPI().getUserPreferences().getValue(configDef, "");
        if (ignoreCase) {
            xtra_config = xtra_config.toLowerCase(Locale.getDefault());
        }
        String value = null;
        String[] config = xtra_config.split("\\s*,\\s*");
        if (config.length > 0) {
            for (String settings : config) {
                String[] params = settings.split("\\s*=\\s*");
                if (params.length == 2) {
                    String paramName = params[0];
                    String paramValue = params[1];
                    if (param.equals(paramName)) {
                        value = paramValue;
                        break;
                    }
                }
            }
        }
        return value;
    }

    private static String getConfigSubParamValue(String configDef, String param) {
        // Defaults to the case-insensitive lookup, which also lowercases the returned value.
        return getConfigSubParamValue(configDef, param, true);
    }

    public static boolean isFastDataTransferConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo == null) {
            return false;
        }
        // Only Wi-Fi counts as fast; mobile, any other network type and no network all return
        // false.
        switch (netInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                return false;
            default:
                return false;
        }
    }

    public static boolean useNativePlayerForVideoPlayback(VideoPlayerParams params) {
        boolean useNativePlayer = isNativePlayerConfigured();
        boolean isAdmin = SettingsManager.getInstance().isAdmin();

        // admin setting overrides the configured player
        if (isAdmin) {
            useNativePlayer = SettingsManager.getInstance().getUseNativePlayer();
        }
        // True when the native player is configured or chosen by an admin, when running below
        // JELLY_BEAN, or, for non-admins only, when the stream type is 3 or 4 and has subtitles;
        // && binds tighter than ||, so the last clause is one unit. Example: non-admin, config
        // off, API 21, stream type 3 with subtitles gives true.
        return (useNativePlayer || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || !isAdmin && (params.getStreamType() == 3 || params.getStreamType() == 4) && params.getHasSubtitles());
    }

    public static boolean isNativePlayerConfigured() {
        return isConfigSubParamEnabled("video_config", "native_player", false);
    }

    public static boolean isCircularViewPager() {
        boolean result = true; // default when the resource is missing
        Resources res = VerveApplication.getInstance().getResources();
        // Looked up by name instead of an R constant, so a build without this resource still
        // compiles and gets the default.
        int identifier = res.getIdentifier("circular_media_swipe", "bool", VerveApplication.getInstance().getPackageName());
        if (identifier > 0) {
            result = res.getBoolean(identifier);
        }
        return result;
    }

    public static DetailsActivity.HeaderLocation getHeaderLocation() {
        DetailsActivity.HeaderLocation result = DetailsActivity.HeaderLocation.BELOW; // default to article header below when the resource is missing
        Resources res = VerveApplication.getInstance().getResources();
        int identifier = res.getIdentifier("article_header_position", "string", VerveApplication.getInstance().getPackageName());
        if (identifier > 0) {
            // Matching trims spaces and ignores case; values other than above or below leave the
            // BELOW default.
            String headerPos = res.getString(identifier).toLowerCase().trim();
            if (headerPos.equals("above")) {
                result = DetailsActivity.HeaderLocation.ABOVE;
            } else if (headerPos.equals("below")) {
                result = DetailsActivity.HeaderLocation.BELOW;
            }
        }
        return result;
    }

    public static boolean isForceHightQualityVideo() {
        boolean result = false; // default when the resource is missing
        Resources res = VerveApplication.getInstance().getResources();
        // getVideoMediaItem uses this: true forces the high-quality choice even off Wi-Fi.
        int identifier = res.getIdentifier("force_high_quality_video", "bool", VerveApplication.getInstance().getPackageName());
        if (identifier > 0) {
            result = res.getBoolean(identifier);
        }
        return result;
    }

    public static boolean isHighLowTemperatures() {
        boolean result = true; // high-low temperatures listing when the resource is missing
        Resources res = VerveApplication.getInstance().getResources();
        int identifier = res.getIdentifier("weather_temp_listing", "string", VerveApplication.getInstance().getPackageName());
        if (identifier > 0) {
            // Only "low-high" makes the result false; anything else, including a missing resource,
            // keeps high-low.
            String tempListing = res.getString(identifier).toLowerCase().trim();
            if (tempListing.equals("high-low")) {
                result = true;
            } else if (tempListing.equals("low-high")) {
                result = false;
            }
        }
        return result;
    }

    public static ArrayList<Pair<String, String>> parsePreviewUrlParameters(String query) {
        ArrayList<Pair<String, String>> result = new ArrayList<>();
        if (!TextUtils.isEmpty(query)) {
            // Splits on & and then on =, without URL-decoding. Example: "a=1&b&c=x=y&=z" gives
            // (a,1), (b,""), skips c=x=y because it has three parts, and gives ("",z); "a=" also
            // gives (a,"").
            String[] parameters = query.split("&");
            for (String arg : parameters) {
                String[] valPairs = arg.split("=");
                if (valPairs.length == 2) {
                    result.add(new Pair<>(valPairs[0], valPairs[1]));
                } else if (valPairs.length == 1) {
                    result.add(new Pair<>(valPairs[0], ""));
                }
            }
        }
        return result;
    }

    public static boolean checkQAPreviewParameters(ArrayList<Pair<String, String>> qaPreviewParams, Context context) {
        String qaPreviewAdunit = context.getString(R.string.qa_preview_adunit);
        String qaPreviewCreativeId = context.getString(R.string.qa_preview_creative_id);
        String qaPreviewNetwork = context.getString(R.string.qa_preview_network);
        String qaPreviewFlight = context.getString(R.string.qa_preview_flight);

        // these must exist in url to enable qa preview mode and set qa preview mode parameters
        String[] testNames = {qaPreviewAdunit, qaPreviewCreativeId, qaPreviewNetwork, qaPreviewFlight};

        boolean requiredParamsPresent = true;
        // Each of the four names from string resources must appear, ignoring case, with a
        // non-empty value. Only the first pair with a given name is checked, so a later duplicate
        // with a value does not help; an empty list returns false.
        for (String testName : testNames) {
            boolean paramPresent = false;
            for (Pair<String, String> param : qaPreviewParams) {
                if (testName.equalsIgnoreCase(param.first)) {
                    paramPresent = !TextUtils.isEmpty(param.second);
                    break;
                }
            }
            if (!paramPresent) {
                requiredParamsPresent = false;
                break;
            }
        }
        return requiredParamsPresent;
    }

    public static String getQAPreviewParameterValue(ArrayList<Pair<String, String>> qaPreviewParams, String parameterName) {
        String value = null;
        // Name match ignores case and the first occurrence wins; null when absent, and an empty
        // string when the name had no value.
        for (Pair<String, String> param : qaPreviewParams) {
            if (param.first.equalsIgnoreCase(parameterName)) {
                value = param.second;
                break;
            }
        }
        return value;
    }

    public static String getDfpAccount() {
        // Value of the dfp entry in ad_mediation_config, lowercased by the default lookup; null
        // when absent.
        return getConfigSubParamValue("ad_mediation_config", "dfp");
    }

    public static String getAdxAccount() {
        String adx = getConfigSubParamValue("ad_mediation_config", "adx");
        // On tablets a non-empty adx-tablet entry overrides adx; other devices always get the adx
        // entry.
        if (isTablet()) {
            String adxTablet = getConfigSubParamValue("ad_mediation_config", "adx-tablet");
            if (!TextUtils.isEmpty(adxTablet)) {
                adx = adxTablet;
            }
        }
        return adx;
    }

    public static int getArticleInlineFragmentPosition(String htmlInlineFragment) {
        int percent;
        // Returns -1 when there is no fragment. Otherwise a position meta tag in the fragment
        // wins; without one the article_inline_fragment_position resource is parsed, and 50 is
        // used when that resource is missing or not a number. Example: content="30" gives 30.
        if (TextUtils.isEmpty(htmlInlineFragment)) {
            percent = -1;
        } else {
            percent = getArticleInlineFragmentMetaPercentage(htmlInlineFragment);

            if (percent == -1) {
                percent = 50;
                Resources res = VerveApplication.getInstance().getResources();
                int identifier = res.getIdentifier("article_inline_fragment_position", "string", VerveApplication.getInstance().getPackageName());
                if (identifier > 0) {
                    try {
                        percent = Integer.parseInt(res.getString(identifier).trim());
                    } catch (NumberFormatException nfe) {
                        Logger.logDebug("getArticleInlineFragmentPosition - cannot convert to integer");
                    }
                }
            }
        }
        return percent;
    }

    private static int getRegExIntPosition(String str, String regEx) {
        int value = -1;
        // Finds the first case-insensitive match, then parses the text from the match end up to
        // the next double quote, trimmed, as an integer. -1 is returned for no match, no closing
        // quote or non-numeric text, so a real value of -1 cannot be told apart. Example:
        // content=" 30 " gives 30.
        Pattern pattern = Pattern.compile(regEx,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            try {
                int end = matcher.end();
                int endOfValIndex = str.indexOf("\"", end);
                if (endOfValIndex > -1) {
                    value = Integer.parseInt(str.substring(end, endOfValIndex).trim());
                }
            } catch (NumberFormatException nfe) {
                Logger.logDebug("getArticleInlineFragmentMetaPercentage - cannot convert to Integer");
            }
        }
        return value;
    }

    public static int getArticleInlineFragmentMetaPercentage(String htmlInlineFragment) {
        // <meta itemprop="position" content="30">
        String regEx = "<\\s*meta\\s*itemprop\\s*=\\s*\"\\s*position\\s*\"\\s*content\\s*=\\s*\"";
        return getRegExIntPosition(htmlInlineFragment, regEx);
    }

    public static boolean isNativeMiddleAd(String htmlInlineFragment) {
//        <div class="container" id="vrv-inline-ad-container-300x250">
        String regExdivId = "id\\s*=\\s*\"\\s*vrv-inline-ad-container-300x250\\s*\"";
        // The container id is matched case-sensitively, and without it the method returns false
        // before any meta check.
        Pattern patternDivId = Pattern.compile(regExdivId);
        Matcher matcherDivId = patternDivId.matcher(htmlInlineFragment);
        if (!matcherDivId.find()) {
            return false;
        }
//        <meta name="type" content="native">
        String regExName = "<\\s*meta\\s*name\\s*=\\s*\"\\s*type\\s*\"\\s*content\\s*=\\s*\"\\s*native\\s*\"";
        // Either a name="type" meta or an itemprop="type" meta with content native qualifies; both
        // meta checks ignore case.
        Pattern patternName = Pattern.compile(regExName, Pattern.CASE_INSENSITIVE);
        Matcher matcherName = patternName.matcher(htmlInlineFragment);
        if (matcherName.find()) {
            return true;
        }
//        <meta itemprop="type" content="native">
        String regExItemProp = "<\\s*meta\\s*itemprop\\s*=\\s*\"\\s*type\\s*\"\\s*content\\s*=\\s*\"\\s*native\\s*\"";
        Pattern patternItemProp = Pattern.compile(regExItemProp, Pattern.CASE_INSENSITIVE);
        Matcher matcherItemProp = patternItemProp.matcher(htmlInlineFragment);
        return matcherItemProp.find();
    }

    public static boolean isVastActive() {
        // Enabled only when the vast_config string holds active=1.
        return isConfigSubParamEnabled("vast_config", "active", false);
    }

    public static String getVastUrl() {
        // ignoreCase false keeps the value's case, and the name must then be written exactly as
        // url in the config.
        return getConfigSubParamValue("vast_config", "url", false);
    }

    public static String getYuMeDoman() {
        // Raw preference value, an empty string when unset.
        return VerveApplication.getInstance().getCAPI().getUserPreferences().getValue("yume_domain", "");
    }

    public static boolean isQAPreviewAdNetworkMediationChainEnabled(String adUnit, String adUnitSize, String adNetwork) {
        // check global ad mediation chain configuration at first
        boolean isEnabled;
        SettingsManager settings = SettingsManager.getInstance();
        // The network must first be enabled in the global chain; the per-ad-unit check runs only
        // after that, so a global false wins whatever the unit settings say.
        isEnabled = settings.isQAPreviewGlobalAdNetworkEnabledInChain(adNetwork);

        // Then check enabled for specific adUnit!
        if (isEnabled) {
            isEnabled = settings.isQAPreviewAdNetworkEnabledInChain(adUnit, adUnitSize, adNetwork);
        }
        return isEnabled;
    }

    public static boolean isGimbalEnabled() {
        // Enabled only when the gimbal config string holds proximity=1.
        return isConfigSubParamEnabled("gimbal", "proximity", false);
    }

    public static String getGimbalAppId() {
        // The lookup lowercases the config, so the returned id is always lowercase.
        return getConfigSubParamValue("gimbal", "appid", true);
    }


    /*
    * Generate a value suitable for use in setId(int). This value will not collide with ID values generated at build time
    * by aapt for R.id.
    * @return a generated ID value
    */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private static int generateViewIdPreLevel17() {
        for (; ; ) {
            // Lock-free counter: read the current value, compute the next, and retry if another
            // thread changed it in between. Example: at 0x00FFFFFF that value is returned and the
            // counter goes back to 1, so 0 is never handed out.
            final int result = sNextGeneratedId.get();

            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @SuppressLint("NewApi")
    public static int generateViewId() {
        // From API 17 the platform's View.generateViewId is used; the counter above is separate
        // from it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return generateViewIdPreLevel17();
        return View.generateViewId();
    }

    public static String getDecodedUrl(String url) {
        String finalUrl = url;
        if (!TextUtils.isEmpty(url)) {
            // decode url as might be encoded and in webview contains encoded parameters
            try {
                // URLDecoder turns + into a space and %XX sequences into characters; a malformed %
                // sequence throws IllegalArgumentException to the caller.
                finalUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException ude) {
                Logger.logDebug("getDecodedUrl decode exception: " + ude.getMessage());
            }
        }
        return finalUrl;
    }

    public static String expandDeviceInfoMacros(String url, boolean limitTrackingEnabled) {
        String resultUrl = url;
        if (!TextUtils.isEmpty(resultUrl)) {
            // Every occurrence of each token is replaced, and null or empty URLs come back
            // unchanged. Example: "os=_OS_NAME_&lat=_LIMIT_AD_TRACK_" with tracking limited gives
            // "os=Android&lat=true".
            resultUrl = resultUrl.replace(DEVICE_MAKE, Build.MANUFACTURER);
            resultUrl = resultUrl.replace(DEVICE_MODEL, Build.MODEL);
            resultUrl = resultUrl.replace(OS_NAME, "Android");
            resultUrl = resultUrl.replace(OS_VERSION, Build.VERSION.RELEASE);
            resultUrl = resultUrl.replace(LIMIT_AD_TRACK, (limitTrackingEnabled) ? "true" : "false");
        }
        return resultUrl;
    }

    /**
     * Shortcuts enumeration
     */
    public enum ScreenSize {
        /**
         * UNDEFINED stands for any size bucket getScreenSize does not recognize.
         */
        SMALL, NORMAL, LARGE, XLARGE, UNDEFINED;

        public String getName() {
            // Lowercase constant name, for example "xlarge".
            return name().toLowerCase();
        }
    }


}
