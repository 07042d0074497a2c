/*
 * Resolves a link tapped inside an article to another article of the same app and opens it in the
 * details screen, or reports it back as not found. findArticle checks both URLs and then runs an
 * offline content lookup. One anonymous listener retries once with an online lookup rooted at the
 * menu hierarchy, and opens the first match by building a placeholder display block for
 * DetailsActivity. The activity and the result listener are held only through weak references, so
 * each callback re-reads the activity and gives up if it is gone or finishing.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.ContentLookupListener;
import com.vervewireless.capi.ContentLookupRequest;
import com.vervewireless.capi.ContentLookupResponse;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.VerveError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InterAppLinkHandler  {

    /**
     * Weak so a pending lookup does not keep a closed activity reachable; getActivity returns null
     * once it is collected, which the callbacks log as too late.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set by findArticle only when both URLs pass its checks, so getListener returns null until a
     * lookup has actually been started.
     */
    private WeakReference<InterAppLinkingInterface> listenerRef;

    /**
     * Compared with articleUrl both by host and by exact string before any lookup runs.
     */
    private String currentUrl;
    private String articleUrl;


    //---------------------------------------------------------------------------------------------
    //
    // PUBLIC METHODS
    //
    //---------------------------------------------------------------------------------------------

    public InterAppLinkHandler(String currentUrl, String articleUrl, Activity activity) {
        // Nothing is validated here; findArticle checks both URLs each time it runs.
        this.currentUrl = currentUrl;
        this.articleUrl = articleUrl;
        this.activityRef = new WeakReference<Activity>(activity);
    }




    private Activity getActivity(){
        return (activityRef != null && activityRef.get() != null) ? activityRef.get() : null;
    }

    private InterAppLinkingInterface getListener(){
        return (listenerRef != null && listenerRef.get() != null) ? listenerRef.get() : null;
    }


    public void findArticle(final InterAppLinkingInterface listener) {

        // URLUtil.isValidUrl accepts only strings that start with a recognized scheme, so a
        // relative link such as /news/1 ends in the invalid-URL branch.
        if (URLUtil.isValidUrl(currentUrl) && URLUtil.isValidUrl(articleUrl)) {

            Uri articleUri = Uri.parse(articleUrl);
            String articleUrlDomain = articleUri.getHost();
            String currentUrlDomain = Uri.parse(currentUrl).getHost();
            // Requires the same host, so a current URL without one finds nothing. A URL equal to the
            // current one counts as not found, so a page never links to itself.
            if (currentUrlDomain != null && currentUrlDomain.equals(articleUrlDomain) && (! currentUrl.equals(articleUrl))) {

                listenerRef = new WeakReference<InterAppLinkingInterface>(listener);

                // do offline lookup
                ContentLookupRequest findArticleReq = new ContentLookupRequest(null, articleUrl);
                // The first request carries no root block and is marked offline, so local content
                // is tried before any network call.
                findArticleReq.setSearchOffline(true);
                // The same listener object serves the later online retry, so its onlineLookup flag
                // carries over from the first request to the second.
                VerveApplication.getInstance().getCAPI().contentLookup(findArticleReq, new ContentLookupListener() {

                    // False while the offline request runs; doOnlineLookup sets it so that a
                    // second failure ends the search instead of retrying again.
                    private boolean onlineLookup = false;

                    @Override
                    public void onContentLookupFinished(ContentLookupResponse response) {
                        // check if activity is still valid
                        Activity activity = getActivity();
                        if (activity != null && (! activity.isFinishing())) {
                            // check if article was found
                            List<ContentItem> items = response.getItems();
                            // Only the first returned item is opened; an empty result is routed
                            // through onContentLookupFailed, so it triggers the online retry or
                            // the final not-found report just like an error.
                            if (items.size() > 0) {
                                ContentItem item = items.get(0);
                                onArticleFound(item);
                            } else {
                                onContentLookupFailed(null);
                            }
                        } else {
                            Logger.logDebug("Content lookup finished - too late!");
                        }
                    }

                    @Override
                    public void onContentLookupFailed(VerveError error) {
                        // check if activity is still valid
                        Activity activity = getActivity();
                        if (activity != null && (! activity.isFinishing())) {
                            // Example: offline fails, so an online lookup starts; if that also
                            // fails, this flag is now true and the listener is told the article
                            // was not found.
                            if (! onlineLookup) {
                                // try online lookup now
                                doOnlineLookup();
                            } else {
                                // all lookups failed -- article not found
                                InterAppLinkingInterface listener = getListener();
                                if (listener != null) {
                                    listener.onArticleNotFound(articleUrl);
                                }
                            }
                        } else {
                            Logger.logDebug("Content lookup finished - too late!");
                        }
                    }


                    //---------------------------------------------------------------------------------
                    //
                    // PRIVATE
                    //
                    //---------------------------------------------------------------------------------

                    private void doOnlineLookup() {
                        // note that we already did an online lookup
                        onlineLookup = true;
                        // try online lookup
                        DisplayBlock rootBlock = VerveApplication.getInstance().getCAPI().getMenuHierarchy();
                        // This time the search starts from the root of the menu hierarchy and is
                        // allowed online.
                        ContentLookupRequest findArticleReq = new ContentLookupRequest(rootBlock, articleUrl);
                        findArticleReq.setSearchOffline(false);
                        // Passing this sends the answer back to the same callbacks, now with
                        // onlineLookup already true.
                        VerveApplication.getInstance().getCAPI().contentLookup(findArticleReq, this);
                    }

                    private void onArticleFound(ContentItem item) {
                         // found article - open details activity

                        String partnerModuleName = item.getPartnerModuleName();
                        // The found item brings no display block of its own, so a placeholder is
                        // built for DetailsActivity: it borrows the root menu block's id and takes
                        // its name and partner module from the item, using an empty name when the
                        // item has none.
                        DisplayBlock virtualBlock = new DisplayBlock();
                        virtualBlock.setId(VerveApplication.getInstance().getCAPI().getMenuHierarchy().getId());
                        virtualBlock.setAdCategoryId(999);
                        virtualBlock.setName((partnerModuleName != null) ? partnerModuleName : "");
                        virtualBlock.setPartnerModuleId(item.getPartnerModuleId());
                        virtualBlock.setParentId(0);
                        virtualBlock.setType("contentlookup");
                        virtualBlock.setContentType("");
                        virtualBlock.setIconStyle("Search.png");
                        virtualBlock.setDisplayOrder(0);

                        // get list for pager
                        List<ContentItem> contentItems = new ArrayList<ContentItem>(1);
                        contentItems.add(item);
                        int selectedPosition = 0;

                        Activity activity = getActivity();
                        if (activity != null && ! activity.isFinishing()) {
                            // create the details intent
                            Intent intent = DetailsActivity.createIntent(virtualBlock, contentItems, selectedPosition, activity);

                            // just open the activity
                            activity.startActivity(intent);
                        }
                    }


                });


            } else {
                // URLs not from same domain
                listener.onArticleNotFound(articleUrl);
            }
        } else {
            // invalid URL
            listener.onArticleNotFound(articleUrl);
        }
    }
}
