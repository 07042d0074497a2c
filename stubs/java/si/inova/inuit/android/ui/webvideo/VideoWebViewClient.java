/* Replacement for the small utility library the app uses (si.inova.inuit), written from its callers. */
package si.inova.inuit.android.ui.webvideo;

import android.webkit.WebViewClient;

/** The client of a VideoWebView: pages load in the view itself. */
public class VideoWebViewClient extends WebViewClient {
}
