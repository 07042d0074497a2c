/*
 * Adds each item's plain-text summary under the standard row, using a layout that must also hold
 * every view the parent's bindRow sets.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.view.View;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.vervewireless.capi.ContentItem;

/**
 * The list of a section with each item's summary under its title.
 */
public class NewsSummariesFragment extends NewsListFragment {

    @Override
    protected int getRowLayout() {
        return R.layout.news_summaries_item;
    }

    @Override
    protected void bindRow(View row, ContentItem item, int position) {
        // The parent binds title, time, badge and image first, then the summary view in this
        // layout is filled.
        super.bindRow(row, item, position);
        ((TextView) row.findViewById(R.id.textNewsSummary)).setText(item.getPlainBody());
    }
}
