package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SplashActivity;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    public static void clearOverlay() throws IOException {
        try (var files = Files.walk(OVERLAY.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).filter(p -> !p.equals(OVERLAY.toPath())).forEach(p -> p.toFile().delete());
        }
    }

    /** The app's clock runs with the real one while a test waits. */
    private static final Duration STEP = Duration.ofMillis(10);

    /** Runs the main thread's queue until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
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
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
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
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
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
