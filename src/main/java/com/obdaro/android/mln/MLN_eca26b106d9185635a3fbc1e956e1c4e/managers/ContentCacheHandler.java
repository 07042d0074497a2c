/*
 * Gives subclasses their entry in the application's content cache, keyed by whatever
 * getContentCacheKey returns.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;

public abstract class ContentCacheHandler {

    /**
     * Read when the object is constructed, so the application instance must exist by then.
     */
    private ContentApiManager capi = VerveApplication.getInstance().getCAPI();


    public ContentApiManager.ContentCache getContentCache() {
        return capi.getFromCache(getContentCacheKey());
    }

    public void removeContentCache() {
        capi.removeFromCache(getContentCacheKey());
    }

    public abstract String getContentCacheKey();

}
