/*
 * Shows a story's comments as an HTML page built from a Disqus or Facebook asset template.
 * onVCreate reads the disqus_comments, facebook_comments and comment_url_formatter user
 * preferences, rewrites the story URL with getStoryUrl, and sets up the same web-view fragment and
 * header as the browser screen. It then reports the content change with the display block from the
 * content cache. getCommentsHtml reads the fields that onVCreate sets, so it gives the intended
 * page only after onVCreate has run. Disqus wins when both ids are configured.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentCacheHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.StaticLinkFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherIconView;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.UserPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Display the comments of a story from disqus or facebook.
 */
public class CommentsActivity extends VerveFragmentActivity {

    private static final String INTENT_STORY_TITLE = "CommentsActivity.StoryTitle";
    private static final String TAG_URL_FRAGMENT = "urlcontent";
    private static final String INTENT_STORY_URL = "CommentsActivity.StoryUrl";

    /**
     * The cache key is stored under "ContentApiManager.VerveActivityCacheId". The anonymous
     * ContentCacheHandler in onVCreate reads it back from the same extra.
     */
    public static Intent createIntent(final String storyTitle, final String storyUrl, String contentCacheKey, final Context context) {
        final Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra(INTENT_STORY_TITLE, storyTitle);
        intent.putExtra(INTENT_STORY_URL, storyUrl);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", contentCacheKey);
        return intent;
    }

    private ContentCacheHandler contentCacheHandler;

    private String storyTitle;
    private String storyUrl;
    private String disqus_id;
    private String facebook_id;

    private StaticLinkFragment fragment;
    private View linkButtonsContainer;

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);

        // The handler reads the key from the intent on every call, so it always follows the intent
        // this activity was started with.
        contentCacheHandler = new ContentCacheHandler() {
            @Override
            public String getContentCacheKey() {
                return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
            }
        };

        final UserPreferences prefs = VerveApplication.getInstance().getCAPI().getUserPreferences();
        // Each id is null when its preference is absent. Which one is non-null decides the
        // template that getCommentsHtml loads.
        disqus_id = prefs.getValue("disqus_comments", null);
        facebook_id = prefs.getValue("facebook_comments", null);
        String comment_url_formatter = prefs.getValue("comment_url_formatter", null);
        storyTitle = getIntent().getStringExtra(INTENT_STORY_TITLE);

        // The URL is rewritten once, here, and every later use goes through this field: both the
        // log line and the ###THREADURL### placeholder.
        storyUrl = getStoryUrl(comment_url_formatter, getIntent().getStringExtra(INTENT_STORY_URL));
        Logger.logDebug("Story url: " + storyUrl);

        // Setup the fragment containing the web view
        fragment = (StaticLinkFragment) getSupportFragmentManager().findFragmentByTag(TAG_URL_FRAGMENT);
        if (fragment == null) {
            fragment = new StaticLinkFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, fragment, TAG_URL_FRAGMENT).commit();
        } else if (fragment.isDetached()) {
            getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        }

        final TextView headerText = (TextView) findViewById(R.id.textLeft);
        headerText.setText(R.string.comments);

        final Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        //minimal usage of header weather button
        ((WeatherIconView) findViewById(R.id.weatherIcon)).setVisibility(View.GONE);
        linkButtonsContainer = findViewById(R.id.link_buttons_container);
        linkButtonsContainer.setVisibility(View.VISIBLE);

        // getContentCache resolves the intent's cache key to the cached content, and its display
        // block is the one reported to the API.
        final DisplayBlock block = contentCacheHandler.getContentCache().getDisplayBlock();
        VerveApplication.getInstance().getCAPI().reportContentChanged(block, this);
    }

    /**
     * Using comment_url_formatter setting ("<regex>;;;<template>") to get the url to use as reference for the comments.
     */
    private String getStoryUrl(String formatterSetting, String storyUrl) {
        if (formatterSetting == null || formatterSetting.length() == 0) {
            return storyUrl;
        }
        // String.split drops trailing empty strings. A setting such as "re;;;" therefore yields
        // one element and is rejected, and a regex that itself contains ";;;" yields more than
        // two.
        String[] arr = formatterSetting.split(";;;");
        if (arr.length != 2) {
            Logger.logDebug("Invalid comment_url_formatter (should be \"<regex>;;;<template>\")");
            return storyUrl;
        }
        Logger.logDebug("Comment formater url, regex: \"" + arr[0] + "\", template: \"" + arr[1] + "\"");
        String template = arr[1];
        // An invalid regex makes Pattern.compile throw PatternSyntaxException, which is not caught
        // in this method.
        Pattern p = Pattern.compile(arr[0]);
        Matcher matcher = p.matcher(storyUrl);
        // matches() requires the whole URL to match the regex, not just a part of it. Any URL that
        // does not match is returned unchanged.
        if (matcher.matches()) {
            // A "\N" in the template is replaced by regex group N + 1
            StringBuilder ret = new StringBuilder();
            for (int i = 0; i < template.length(); i++) {
                char ch = template.charAt(i);
                if (ch == '\\' && i + 1 < template.length() && Character.isDigit(template.charAt(i + 1))) {
                    int digit = Character.getNumericValue(template.charAt(i + 1)) + 1;
                    try {
                        // A digit that points past the regex's group count makes group() throw.
                        // The catch below then falls back to the original URL for the whole
                        // template.
                        ret.append(matcher.group(digit));
                        // Skips the digit that was just used as a group reference so it is not
                        // copied again.
                        i++;
                    } catch (Exception e) {
                        Logger.logDebug("Invalid template, returning original story url");
                        return storyUrl;
                    }
                } else {
                    ret.append(ch);
                }
            }
            return ret.toString();
        }
        return storyUrl;
    }

    /**
     * Returns an empty string when neither id is configured. Placeholders are replaced with
     * String.replace, so every occurrence in the template is filled.
     */
    public String getCommentsHtml() {
        String html = "";
        if (disqus_id != null) {
            // Load disqus
            html = VerveUtils.readAsset("v2_disqus_comments.html");
            // Replace disqus parameters
            html = html.replace("###FORUMNAME###", disqus_id);
            // The title is escaped because it goes into a quoted JavaScript string. The URL only
            // gets its unsafe characters percent-encoded.
            html = html.replace("###THREADTITLE###", storyTitle != null ? escapeJsString(storyTitle) : "");
            html = html.replace("###THREADURL###", storyUrl != null ? encodeUrlChars(storyUrl) : "");
        } else if (facebook_id != null) {
            // Load facebook
            html = VerveUtils.readAsset("v2_facebook_comments.html");
            // Replace facebook parameters
            html = html.replace("###FACEBOOKAPPID###", facebook_id);
            html = html.replace("###THREADURL###", storyUrl != null ? encodeUrlChars(storyUrl) : "");
        }
        return html;
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '&': sb.append("\\u0026"); break;
                default:
                    if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Percent-encodes only spaces and control characters, DEL, quotes, angle brackets, backslash,
     * backtick and U+2028/U+2029. Every other character passes through unchanged, non-ASCII
     * included. For example, a space becomes %20 and '"' becomes %22.
     */
    private static String encodeUrlChars(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char ch = url.charAt(i);
            if (ch <= 0x20 || ch == 0x7f || ch == '"' || ch == '\'' || ch == '<' || ch == '>'
                    || ch == '\\' || ch == '`' || ch == 0x2028 || ch == 0x2029) {
                // The only characters above 0xFF that reach this point are U+2028 and U+2029. They
                // are written as their UTF-8 bytes, since %02X formatting would not give valid
                // escapes for them.
                if (ch > 0xff) {
                    sb.append(ch == 0x2028 ? "%E2%80%A8" : "%E2%80%A9");
                } else {
                    sb.append(String.format("%%%02X", (int) ch));
                }
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public View getLinkButtonsContainer() {
        return linkButtonsContainer;
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the back key first, and the activity finishes only when the
        // fragment returns false.
        if (!fragment.onBackKeyPressed()) {
            finish();
        }
    }

    @Override
    public Object onGetSystemService(String name) {
        // Returns null until onVCreate has assigned the fragment.
        return fragment != null ? fragment.onGetSystemService(name) : null;
    }
}
