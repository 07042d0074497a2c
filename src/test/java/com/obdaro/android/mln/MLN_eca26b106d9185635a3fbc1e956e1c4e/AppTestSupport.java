package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.DetailsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SplashActivity;

import com.vervewireless.capi.DisplayBlock;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user would, on the content server stand-in: the server serves an overlay
 * folder of the test's own files over stubs/content.
 */
public final class AppTestSupport {

    /** Files here are served before stubs/content; tests write what they need. */
    public static final File OVERLAY;
    public static final ContentServer SERVER;

    static {
        try {
            OVERLAY = Files.createTempDirectory("content-overlay").toFile();
            SERVER = ContentServer.start(0, OVERLAY, new File("stubs/content"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("capi.base_url", SERVER.getBaseUrl());
    }

    private AppTestSupport() {
    }

    /** Serves the text at the path (relative to the content root) until the overlay is cleared. */
    public static void serve(String path, String text) throws IOException {
        File file = new File(OVERLAY, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** Serves the sample preferences with the given ones, "key", "value", ..., put over them. */
    public static void servePreferences(String... preferences) throws Exception {
        JSONObject served = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content/preferences.json"))));
        for (int i = 0; i < preferences.length; i += 2) {
            served.put(preferences[i], preferences[i + 1]);
        }
        serve("preferences.json", served.toString());
    }

    public static void clearOverlay() throws IOException {
        try (var files = Files.walk(OVERLAY.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).filter(p -> !p.equals(OVERLAY.toPath())).forEach(p -> p.toFile().delete());
        }
    }

    /** The app's clock runs with the real one while a test waits. */
    private static final Duration STEP = Duration.ofMillis(10);

    /**
     * Runs the main thread's queue for a step and draws the windows, as the screen would: scrolls,
     * slides and animations move on when a frame is drawn.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Runs the main thread's queue until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets background work and the main thread's queue run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started last, or waits for it. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Starts the app at its launcher, picks the first edition when asked, and opens the
     * navigation screen the splash screen starts.
     */
    public static ActivityController<NavigationActivity> launch() {
        return launch(null);
    }

    /** The same, from a link that the launcher opens. */
    public static ActivityController<NavigationActivity> launch(Uri link) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
                ListView list = ((AlertDialog) dialog).getListView();
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            }
            return (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null;
        });
        ActivityController<NavigationActivity> nav = Robolectric.buildActivity(NavigationActivity.class, next[0]).setup();
        settle(300);
        return nav;
    }

    /** Opens the side menu with the title bar's menu button. */
    public static void openMenu(NavigationActivity activity) {
        activity.findViewById(R.id.topbar).findViewById(R.id.button_menu).performClick();
        settle(400);
    }

    /** The current page of the side menu. */
    public static View menuPage(NavigationActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.menu_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if ((Integer) pager.getChildAt(i).getTag() == pager.getCurrentItem()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no menu page");
    }

    /** Taps the row of the menu's current page that shows the given name. */
    public static void tapMenuRow(NavigationActivity activity, String name) {
        ListView list = (ListView) menuPage(activity).findViewById(R.id.side_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DisplayBlock) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, 0);
                settle(800);
                return;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    /** Opens the menu and picks the section of the given name from its first page. */
    public static void pickSection(NavigationActivity activity, String name) {
        openMenu(activity);
        tapMenuRow(activity, name);
    }

    /** Opens Settings with the side menu's settings button; the menu stays open behind it. */
    public static ActivityController<SettingsActivity> openSettings(NavigationActivity activity) {
        openMenu(activity);
        activity.findViewById(R.id.button_settings).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        settle(300);
        return settings;
    }

    /** Taps a settings row; the rows take one tap in 600 ms. */
    public static void tapRow(SettingsActivity settings, SettingsActivity.SettingsType row) {
        settle(650);
        settings.findViewById(android.R.id.content).findViewWithTag(row).performClick();
        settle(300);
    }

    /** Opens the news item at the position from the first section's list. */
    public static DetailsActivity openNewsItem(int position) {
        NavigationActivity activity = launch().get();
        ListView list = (ListView) activity.findViewById(R.id.listNews);
        waitFor(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle(600);
        return details;
    }

    /** The article page's web view of the item at the position. */
    public static WebView articleView(DetailsActivity details, int position) {
        return find(details.findViewById(R.id.details_gallery_pager).findViewWithTag("page" + position), WebView.class);
    }

    /** The first view of the type under the view, in layout order, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
