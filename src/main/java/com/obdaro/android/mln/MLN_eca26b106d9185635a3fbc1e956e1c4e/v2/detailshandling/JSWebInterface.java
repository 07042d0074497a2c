/*
 * Forwards a JavaScript call from a WebView page, which carries the image rectangle as a JSON
 * string, to the listener given at construction.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling;

import android.webkit.JavascriptInterface;

public class JSWebInterface {
    private OnImageSizeKnown listener;

    public JSWebInterface(OnImageSizeKnown callback){
        listener = callback;
    }

    /**
     * Runs on a WebView thread rather than the main thread.
     */
    @JavascriptInterface
    public void onImageSizeKnown(String imgRectInJson){
        // With a null listener the call does nothing.
        if(listener != null){
            listener.onImageSizeKnown(imgRectInJson);
        }
    }

    public interface OnImageSizeKnown {
        public void onImageSizeKnown(String imgRectInJson);
    }
}
