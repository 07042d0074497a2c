/*
 * Breaking news bar, hidden until content arrives. requestBreakingNewsAndShowBar asks the content
 * API, and showNewest picks the item with the latest publish date across all blocks. It stores
 * that item, its block and the block's item list for the tap and close handlers. Closing marks the
 * item as seen, so later requests keep the bar hidden while that item is still the newest.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.DetailsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

import java.util.List;

/**
 * The bar that shows the newest breaking news item. A tap opens the item; the x button, when the
 * resources allow it, dismisses it for good.
 */
public class BreakingNewsBarView extends LinearLayout {

    private final TextView text;
    /**
     * Set only together in showNewest; until then they are null and a tap does nothing.
     */
    private DisplayBlock displayBlock;
    private ContentItem contentItem;
    private List<ContentItem> blockItems;

    public BreakingNewsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.breakingnewsbar, this, true);
        text = (TextView) findViewById(R.id.text);
        setVisibility(View.GONE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItem != null) {
                    VerveApplication.getInstance().getCAPI().reportTappingBreakingNewsBar(displayBlock, contentItem);
                    // The whole block's list and the item's index are passed so the details screen
                    // opens at that item within its block.
                    getContext().startActivity(DetailsActivity.createIntent(displayBlock, blockItems,
                            blockItems.indexOf(contentItem), getContext()));
                }
            }
        });

        View close = findViewById(R.id.closeButton);
        // The x button shows only when the bool resource allows it; otherwise it is gone.
        close.setVisibility(getResources().getBoolean(R.bool.show_breaking_news_bar_x_button) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItem != null) {
                    // Marking it seen makes showNewest hide the bar while this item stays the
                    // newest.
                    SettingsManager.getInstance().markContentItemAsSeen(contentItem);
                }
                hideBar();
            }
        });
    }

    /**
     * Asks for the breaking content and shows its newest item, unless that one was dismissed.
     */
    public void requestBreakingNewsAndShowBar() {
        VerveApplication.getInstance().getCAPI().getBreakingContent(new BreakingContentListener() {
            @Override
            public void onContentRecieved(List<ContentApiManager.BreakingContent> content) {
                showNewest(content);
            }

            @Override
            public void onContentFailed(Exception e) {
                // A failed request hides the bar rather than keeping stale content.
                Logger.logDebug("Breaking news bar - no content: " + e.getMessage());
                hideBar();
            }
        });
    }

    private void showNewest(List<ContentApiManager.BreakingContent> content) {
        ContentApiManager.BreakingContent newestBlock = null;
        ContentItem newest = null;
        for (ContentApiManager.BreakingContent breaking : content) {
            for (ContentItem item : breaking.getContentItems()) {
                // The comparison is strict, so of items with equal dates the first found wins:
                // with dates 10:00, 11:00 and 11:00 the first 11:00 item is shown.
                if (newest == null || item.getPubDate().after(newest.getPubDate())) {
                    newest = item;
                    newestBlock = breaking;
                }
            }
        }
        // Empty content, or blocks without items, leave newest null; whenever newest is set,
        // newestBlock is set with it.
        if (newest == null || SettingsManager.getInstance().isContentItemMarkedAsSeen(newest)) {
            hideBar();
            return;
        }
        displayBlock = newestBlock.getDisplayBlock();
        blockItems = newestBlock.getContentItems();
        contentItem = newest;
        text.setText(newest.getTitle());
        setVisibility(View.VISIBLE);
    }

    public void hideBar() {
        setVisibility(View.GONE);
    }

    public DisplayBlock getDisplayBlock() {
        return displayBlock;
    }

    public ContentItem getContentItem() {
        return contentItem;
    }
}
