/*
 * Expands short URLs by sending a HEAD request with redirects turned off and reading the Location
 * header of a 301 or 302 reply. unshort first checks a 20-entry LruCache held by the singleton. A
 * hit calls the listener at once, on the caller's thread. A miss starts an AsyncTask:
 * doInBackground makes the request and stores any exception in a field, and onPostExecute uses
 * that field to choose between caching the result with onResolved and calling onFailed.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import android.os.AsyncTask;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShortUrlResolver {

    private static ShortUrlResolver sharedInstance;
    private LruCache<String, String> cache = new LruCache<String, String>(20);

    /**
     * Creates the shared instance on first call, with no synchronization.
     */
    public static ShortUrlResolver getInstance() {

        if (sharedInstance == null) {
            sharedInstance = new ShortUrlResolver();
        }

        return sharedInstance;
    }

    /**
     * A null listener is allowed; the lookup still runs and a success is still cached.
     */
    public void unshort(String short_url, ShortUrlListener listener) {

        String cached_url = getCached(short_url);
        if (cached_url != null) {

            Logger.logDebug("short url [" + short_url + "] resolved from cache: " + cached_url);
            if (listener != null) {

                listener.onResolved(cached_url);
            }
        }
        else {

            new UnshortTask(short_url, listener).execute();
        }
    }

    private String getCached(String short_url) {

        // Uses get rather than justGet, so a hit also becomes the most recent entry.
        return cache.get(short_url);
    }

    private class UnshortTask extends AsyncTask<Void, Void, String> {

        private ShortUrlListener listener;
        private String short_url;
        private Exception exception;

        public UnshortTask(String short_url, ShortUrlListener listener) {

            this.short_url = short_url;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void ... params) {

            String url = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();

            try {

                // With redirects off, the 301 or 302 reply itself is returned with its Location
                // header instead of being followed.
                HttpClientParams.setRedirecting(httpClient.getParams(), false);
                HttpHead headRequest = new HttpHead(short_url);
                HttpResponse response = httpClient.execute(headRequest);

                int response_status = response.getStatusLine().getStatusCode();
                // Any other status, including 200, leaves url null, which onPostExecute reports
                // through onFailed(null).
                if (response_status == HttpStatus.SC_MOVED_PERMANENTLY
                        || response_status == HttpStatus.SC_MOVED_TEMPORARILY) {

                    // The header's toString gives "Location: " followed by the value, so removing
                    // that prefix leaves the target URL; with no Location header, [0] throws and
                    // the catch records that exception.
                    url = response.getHeaders("Location")[0].toString().replace("Location: ", "");
                }
            }
            catch (Exception e) {

                exception = e;
            }
            finally {

                // The client's connections are closed on every outcome.
                httpClient.getConnectionManager().shutdown();
            }
            return url;
        }

        @Override
        protected void onPostExecute(String url) {

            // Runs on the UI thread after doInBackground; only the success branch writes to the
            // cache.
            if (exception != null) {

                Logger.logWarning("unable to resolve short url [" + short_url + "]", exception);

                if (listener != null) {

                    listener.onFailed(exception);
                }
            }
            else if (url == null || url.length() == 0) {

                Logger.logWarning("unable to resolve short url [" + short_url + "]");

                if (listener != null) {

                    listener.onFailed(null);
                }
            }
            else {

                cache.put(short_url, url);
                Logger.logDebug("short url [" + short_url + "] resolved: " + url);

                if (listener != null) {

                    listener.onResolved(url);
                }
            }
        }
    }
}
