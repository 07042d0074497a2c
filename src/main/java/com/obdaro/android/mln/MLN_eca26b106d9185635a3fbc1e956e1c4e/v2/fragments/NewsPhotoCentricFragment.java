/*
 * Turns each list row into a large photo cell. It uses its own layout, lets the parent bind the
 * title, time, badge and overlays, then replaces the thumbnail with a full-width 16:9 image.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.view.View;
import android.widget.ImageView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data.ImageLoader;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.MediaItem;

/**
 * A section's items as large photos with their titles over them: the layout of photo and video
 * galleries.
 */
public class NewsPhotoCentricFragment extends NewsListFragment {

    @Override
    protected int getRowLayout() {
        return R.layout.news_cell_photo_centric;
    }

    @Override
    protected void bindRow(View row, ContentItem item, int position) {
        // The parent first loads the default-size thumbnail into imgIcon, and the next call sets
        // the same view to a larger URL.
        super.bindRow(row, item, position);
        MediaItem media = VerveUtils.getMediaItemWithThumbUrl(item);
        if (media != null) {
            // Uses the screen width in pixels, with height as width * 9 / 16 in integer
            // arithmetic. For example, 1080 gives 9720 / 16 = 607. Multiplying first avoids losing
            // precision to an early integer division.
            int width = getResources().getDisplayMetrics().widthPixels;
            ImageLoader.getInstance(getActivity()).setImage((ImageView) row.findViewById(R.id.imgIcon),
                    VerveUtils.getThumbUrl(media, width, width * 9 / 16, true));
        }
    }
}
