/*
 * Hosts a web view whose content depends on how it was created and where. A live-stream argument
 * is loaded as a URL or as raw HTML. Without one, the host activity decides: comments HTML, a
 * browser URL, or the current section's link. When the host offers back and forward buttons, they
 * move through the page's history and are enabled or disabled after each page finishes loading.
 * The web view client sends phone, SMS, mail and suffix-marked links out of the app and reports
 * the rest as static link views. The lifecycle calls are forwarded to the video web view.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ShareManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.BrowserActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.CommentsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.LiveStreamingActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherActivity;
import com.vervewireless.capi.DisplayBlock;

import java.util.Locale;

import si.inova.inuit.android.ui.webvideo.VideoWebChromeClient;
import si.inova.inuit.android.ui.webvideo.VideoWebView;
import si.inova.inuit.android.ui.webvideo.VideoWebViewClient;

/**
 * A web page in the app: a static link section, the in-app browser, the comments or an iframe live
 * stream. Its host's link buttons go back and forward in the page's history. tel:, sms: and mailto:
 * links and links with the open-in-browser suffix leave the app.
 */
public class StaticLinkFragment extends VerveFragment {

    /**
     * The argument key holding a live stream's URL or iframe HTML.
     */
    private static final String ARG_LIVE_STREAM = "StaticLinkFragment.LiveStream";

    /**
     * Created in code in onVCreateView. Until then, the null checks in refreshLinkButtons,
     * onBackKeyPressed and onGetSystemService guard it.
     */
    private VideoWebView webView;
    /**
     * Shown from page start to page finish by the web view client.
     */
    private View progressContainer;

    /** A page showing the live stream: its URL, or the iframe's HTML. */
    public static StaticLinkFragment createLiveStreamingFragment(Context context, String deliveryValue) {
        // Only the stream value is stored, and the context argument is not used here.
        StaticLinkFragment fragment = new StaticLinkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LIVE_STREAM, deliveryValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.staticlink_screen, null);
        progressContainer = view.findViewById(R.id.progressContainer);
        // Added in code into the placeholder, filling it in both directions.
        webView = new VideoWebView(getActivity());
        ((ViewGroup) view.findViewById(R.id.webview_placeholder)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        VerveUtils.handleLollipopWebViewChanges(webView);
        // Pages need JavaScript and DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The video chrome client is given the web view itself.
        webView.setWebChromeClient(new VideoWebChromeClient(webView));
        webView.setWebViewClient(new StaticLinkWebViewClient());

        // Returns null when the host has no link buttons, and then no listeners are set.
        View links = getLinkButtonsContainer();
        if (links != null) {
            links.findViewById(R.id.button_link_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goBack();
                }
            });
            links.findViewById(R.id.button_link_forward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goForward();
                }
            });
        }
        // Loads once the web view and its clients are ready, so the first page's callbacks reach
        // the client.
        load();
        return view;
    }

    private void load() {
        // A fragment created without arguments has no live stream and falls through to the host
        // checks.
        String liveStream = getArguments() != null ? getArguments().getString(ARG_LIVE_STREAM) : null;
        String baseUrl = getString(R.string.template_base_url);
        if (liveStream != null) {
            // A valid URL is loaded directly. Any other value is taken as HTML, such as an iframe,
            // and its relative references resolve against the template base URL.
            if (URLUtil.isValidUrl(liveStream)) {
                webView.loadUrl(liveStream);
            } else {
                webView.loadDataWithBaseURL(baseUrl, liveStream, "text/html", "utf-8", null);
            }
        } else if (getActivity() instanceof CommentsActivity) {
            // Comments come as HTML from the host and use the same base URL.
            webView.loadDataWithBaseURL(baseUrl, ((CommentsActivity) getActivity()).getCommentsHtml(), "text/html", "utf-8", null);
        } else if (getActivity() instanceof BrowserActivity) {
            webView.loadUrl(((BrowserActivity) getActivity()).getUrl());
        } else if (getActivity() instanceof NavigationActivity) {
            String url = ((NavigationActivity) getActivity()).getContentFragmentDisplayBlock().getXmlUrl();
            // The section's URL has its display suffix removed before loading.
            webView.loadUrl(VerveUtils.removeStaticLinkSuffix(url, getString(R.string.static_link_url_display_suffix)));
        }
    }

    /**
     * Only these three hosts provide link buttons, and any other host gets null.
     */
    private View getLinkButtonsContainer() {
        if (getActivity() instanceof NavigationActivity) {
            return ((NavigationActivity) getActivity()).getLinkButtonsContainer();
        } else if (getActivity() instanceof BrowserActivity) {
            return ((BrowserActivity) getActivity()).getLinkButtonsContainer();
        } else if (getActivity() instanceof CommentsActivity) {
            return ((CommentsActivity) getActivity()).getLinkButtonsContainer();
        }
        return null;
    }

    /**
     * Called after each page finishes, so the buttons match the web view's current history.
     */
    private void refreshLinkButtons() {
        View links = getLinkButtonsContainer();
        if (links != null && webView != null) {
            links.findViewById(R.id.button_link_back).setEnabled(webView.canGoBack());
            links.findViewById(R.id.button_link_forward).setEnabled(webView.canGoForward());
        }
    }

    /** The block the page belongs to, for reporting: the section shown on the navigation screen. */
    private DisplayBlock getDisplayBlock() {
        // Any host other than NavigationActivity gives null, which is passed on in reports.
        return getActivity() instanceof NavigationActivity
                ? ((NavigationActivity) getActivity()).getContentFragmentDisplayBlock() : null;
    }

    /**
     * The breaking-news bar is looked up in the hosts that have one. Any other host gives null.
     */
    private DisplayBlock getVisibleBreakingNewsBarDisplayBlock() {
        if (getActivity() instanceof NavigationActivity) {
            return ((NavigationActivity) getActivity()).getVisibleBreakingNewsBarDisplayBlock();
        } else if (getActivity() instanceof WeatherActivity) {
            return ((WeatherActivity) getActivity()).getVisibleBreakingNewsBarDisplayBlock();
        } else if (getActivity() instanceof LiveStreamingActivity) {
            return ((LiveStreamingActivity) getActivity()).getVisibleBreakingNewsBarDisplayBlock();
        }
        return null;
    }

    /** Goes back in the page's history; false when there is no earlier page. */
    public boolean onBackKeyPressed() {
        // Returns false when the web view is not built yet or has no earlier page, so the caller
        // can handle back itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onVResume() {
        super.onVResume();
        // The lifecycle calls assume onVCreateView has run, because webView is not null-checked
        // here.
        webView.onActivityResume();
    }

    @Override
    public void onVPause() {
        super.onVPause();
        webView.onActivityPause();
    }

    @Override
    public void onVDestroyView() {
        super.onVDestroyView();
        webView.onActivityDestroy();
    }

    @Override
    public Object onGetSystemService(String name) {
        // Lets the video web view answer system service lookups, with null before the view exists.
        return webView != null ? webView.onActivityGetSystemService(name) : null;
    }

    private class StaticLinkWebViewClient extends VideoWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Scheme checks are case-sensitive, but the suffix check lower-cases the URL first.
            // The suffix string therefore has to be lower-case itself to match.
            String browserSuffix = getString(R.string.static_link_url_open_browser_suffix);
            if (url.startsWith("tel:")) {
                ShareManager.getInstance().openDialer(url, getActivity());
            } else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                ShareManager.getInstance().openSMSApp(url, getActivity());
            } else if (url.startsWith("mailto:")) {
                ShareManager.getInstance().openBrowser(url, getActivity());
            } else if (url.toLowerCase(Locale.getDefault()).endsWith(browserSuffix)) {
                // The suffix is removed from the original URL and the result is trimmed before it
                // is opened outside.
                ShareManager.getInstance().openBrowser(VerveUtils.removeStaticLinkSuffix(url, browserSuffix).trim(), getActivity());
            } else {
                // Only links the web view loads itself are reported. Returning false lets the web
                // view load the URL in place.
                VerveApplication.getInstance().getCAPI().reportStaticLinking(getDisplayBlock(), null, url, getVisibleBreakingNewsBarDisplayBlock());
                return false;
            }
            // True tells the web view that the link was handled outside and must not be loaded.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressContainer.setVisibility(View.GONE);
            // Runs after each finished page so the back and forward buttons reflect the new
            // history.
            refreshLinkButtons();
        }
    }
}
