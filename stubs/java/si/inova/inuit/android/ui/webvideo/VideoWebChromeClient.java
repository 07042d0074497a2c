/* Replacement for the small utility library the app uses (si.inova.inuit), written from its callers. */
package si.inova.inuit.android.ui.webvideo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/** Shows a page's full-screen video over its activity, and takes it away again. */
public class VideoWebChromeClient extends WebChromeClient {
    private final VideoWebView webView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public VideoWebChromeClient(VideoWebView webView) {
        this.webView = webView;
        webView.setVideoWebChromeClient(this);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Activity activity = findActivity(webView.getContext());
        if (customView != null || activity == null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        view.setBackgroundColor(Color.BLACK);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
