/* Replacement for the small utility library the app uses (si.inova.inuit), written from its callers. */
package si.inova.inuit.android.ui.webvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView whose HTML5 videos can play full screen (through VideoWebChromeClient) and that follows
 * its activity's pause, resume and destroy.
 */
public class VideoWebView extends WebView {
    private VideoWebChromeClient videoClient;

    public VideoWebView(Context context) {
        super(context);
    }

    public VideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setVideoWebChromeClient(VideoWebChromeClient client) {
        videoClient = client;
    }

    /** Stops the page's media. */
    public void pause() {
        loadUrl("javascript:(function(){var m=document.querySelectorAll('video,audio');"
                + "for(var i=0;i<m.length;i++){m[i].pause();}})()");
    }

    public void onActivityPause() {
        pause();
        onPause();
    }

    public void onActivityResume() {
        onResume();
    }

    public void onActivityDestroy() {
        if (videoClient != null) {
            videoClient.onHideCustomView();
        }
        destroy();
    }

    /** A web view offers no system services of its own: null lets the activity answer. */
    public Object onActivityGetSystemService(String name) {
        return null;
    }
}
