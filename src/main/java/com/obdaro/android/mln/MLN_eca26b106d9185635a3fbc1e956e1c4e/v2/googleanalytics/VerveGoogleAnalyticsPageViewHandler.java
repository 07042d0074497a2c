/*
 * Sets up a Google Analytics tracker for the app and, when debug logging is off, installs a crash
 * reporter that sends full stack traces. ensureConfiguration calls configure only while trackingId
 * is not valid. After reset clears the id, the next ensureConfiguration builds a new tracker.
 * configure reads the id from a string resource, creates the tracker, stores it in mGaTrackers
 * under that id and sets a 30-second local dispatch period.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.googleanalytics;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public class VerveGoogleAnalyticsPageViewHandler extends GoogleAnalyticsPageViewHandler {

    /**
     * Null until configure reads it from resources; reset sets it back to null, so the next
     * ensureConfiguration configures again.
     */
    private String trackingId;

    /** The handler found before the first crash reporter was installed; each reporter wraps it. */
    private Thread.UncaughtExceptionHandler appExceptionHandler;

    @Override
    protected boolean ensureConfiguration() {

        if(!isValid(trackingId)) {
            return configure();
        }

        return true;
    }

    @Override
    protected boolean configure() {
        trackingId = app.getString(R.string.vga_id);

        boolean isConfigured = false;
        if(isValid(trackingId)) {

            mGaInstance = GoogleAnalytics.getInstance(app.getApplicationContext());
            if(Logger.isDebugEnabled()) {
                // verbose GA logging
                mGaInstance.getLogger().setLogLevel(0);
            }

            Tracker tracker = mGaInstance.newTracker(trackingId);
            tracker.enableAdvertisingIdCollection(false);

            // Report the second and third parts of the application version as the app version.
            try {
                // Example: version "4.12.7" splits into ["4","12","7"] and is reported as "12.7".
                // A version with fewer than three parts, or a missing version, throws here and is
                // caught, leaving the tracker's own version.
                String[] ver = api.getApiInfo().getApplicationVersion().split("\\.");
                tracker.setAppVersion(String.format("%s.%s", ver[1], ver[2]));
            } catch(Exception x) {
                // no-op
            }

            tracker.setSampleRate(1.0d);

            // Crash reporting is installed only when debug logging is off, so debug runs keep
            // whatever default handler is already set.
            if(!Logger.isDebugEnabled()) {
                configureExceptionReporting(tracker);
            }

            mGaTrackers.put(trackingId, tracker);

            // Dispatch every 30 seconds
            mGaInstance.setLocalDispatchPeriod(30);

            isConfigured = true;
        }

        return isConfigured;
    }

    private void configureExceptionReporting(Tracker tracker) {
        // Set up reporting of uncaught exceptions thrown by the app

        // A reporter from an earlier configuration is replaced, not wrapped, so a crash is
        // reported once.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Keeps only a handler that is not a reporter, so each new reporter passes crashes to the
        // app's handler rather than to an older reporter.
        if (!(current instanceof ExceptionReporter)) appExceptionHandler = current;
        ExceptionReporter exceptionReporter =
                new ExceptionReporter(tracker, appExceptionHandler, app.getApplicationContext());
        exceptionReporter.setExceptionParser(new StackTraceExceptionParser());
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
    }

    @Override
    public void reset() {
        super.reset();
        trackingId = null;
    }

    private class StackTraceExceptionParser implements ExceptionParser {

        @Override
        public String getDescription(String threadName, Throwable t) {
            return getStackTraceString(t);
        }

        /**
         * A null throwable yields an empty description rather than null.
         */
        private String getStackTraceString(Throwable tr) {
            if (tr == null) {
                return "";
            }

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            return sw.toString();
        }
    }
}
