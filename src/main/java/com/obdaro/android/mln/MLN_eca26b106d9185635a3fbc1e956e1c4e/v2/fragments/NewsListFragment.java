/*
 * Shows a section's content items as rows in a ListView and keeps the list, the pull-to-refresh
 * spinner and the loading state in step with the data inherited from NewsFragment. The inherited
 * contentItems list feeds NewsAdapter. refreshView redraws the list after that list changes.
 * onDataReceived and onDataFailed end a refresh. Each bound row comes from bindRow inside the
 * layout getRowLayout names, and subclasses override both to change how an item looks. A
 * placeholder item marked by its external id stands for the load-more or search-more row, and
 * binding the load-more row asks for the next page.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data.ImageLoader;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.MediaItem;

/**
 * A section's items as a list of rows: thumbnail, title, time and badge. The "load more" row at the
 * end fetches the next page when it comes into view; the "search more" row searches online. A pull
 * on the list refreshes it while its rows stay.
 */
public class NewsListFragment extends NewsFragment {

    /**
     * Bound to the adapter below. It is set in onVCreateView, so the data callbacks must not run
     * before the view exists.
     */
    private ListView listView;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * A single adapter for the fragment's lifetime. It reads the inherited contentItems at each
     * call and keeps no copy of the list.
     */
    private final NewsAdapter adapter = new NewsAdapter();

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets NewsFragment do its own setup before this layout is inflated.
        super.onVCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.news_list_screen, null);
        contentContainer = view.findViewById(R.id.contentContainer);
        progressContainer = view.findViewById(R.id.progressContainer);
        listView = (ListView) view.findViewById(R.id.listNews);
        // The empty view is shown in place of the list whenever the adapter's count is 0,
        // including while contentItems is still null.
        listView.setEmptyView(view.findViewById(R.id.listEmpty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The load-more placeholder ignores taps because it triggers its own load. The
                // search-more row is not excluded here, so onNewsItemClick also receives its
                // position.
                if (!LOAD_MORE_ITEM_EXTERNAL_ID.equals(contentItems.get(position).getExternalId())) {
                    onNewsItemClick(position);
                }
            }
        });
        // Lets the image loader suspend its work while the list scrolls.
        ImageLoader.getInstance(getActivity()).suspendOnScroll(listView);
        // Relies on the list's direct parent in news_list_screen being a SwipeRefreshLayout. Any
        // other parent makes this cast throw.
        pullToRefresh = (SwipeRefreshLayout) listView.getParent();
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes true so the refresh keeps the current rows on screen while new data
                // loads.
                refreshData(true);
            }
        });
        return view;
    }

    @Override
    public void refreshView() {
        // Rebinds every visible row from contentItems. Call it after the list changes, or the
        // ListView may read a position that no longer exists.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void reportPageView() {
        NavigationActivity activity = (NavigationActivity) getActivity();
        // Reports the page with the current section, the breaking-news bar visible in the host,
        // and the category layout mode from settings. The host must be a NavigationActivity or the
        // cast above throws.
        VerveApplication.getInstance().getCAPI().reportPageView(displayBlock, null, false,
                activity.getVisibleBreakingNewsBarDisplayBlock(), SettingsManager.getInstance().getCategoryLayoutMode());
    }

    @Override
    protected void onDataFailed() {
        // On failure, rows already loaded stay visible and an empty list is hidden. The spinner is
        // stopped in both cases.
        listView.setVisibility(contentItems.isEmpty() ? View.GONE : View.VISIBLE);
        pullToRefresh.setRefreshing(false);
    }

    @Override
    protected void onDataReceived() {
        // Shows the list even if it was hidden by an earlier failure.
        listView.setVisibility(View.VISIBLE);
        pullToRefresh.setRefreshing(false);
    }

    /** The layout of an item's row. */
    protected int getRowLayout() {
        // Subclasses override this together with bindRow. The layout must contain every view id
        // that bindRow looks up.
        return R.layout.news_row;
    }

    /** Shows the item in its row: title, time, badge, thumbnail and its overlays. */
    protected void bindRow(View row, ContentItem item, int position) {
        ((TextView) row.findViewById(R.id.textNewsTitle)).setText(item.getTitle());
        // The date is formatted even when hidden, so it is never stale if showNewsPubDate changes.
        TextView date = (TextView) row.findViewById(R.id.textNewsDate);
        date.setText(VerveUtils.formatNewsPubDate(item.getPubDate()));
        date.setVisibility(showNewsPubDate ? View.VISIBLE : View.GONE);
        // The false argument is passed unchanged to NewsBadgeFactory.
        NewsBadgeFactory.setBadge(item, (ViewGroup) row.findViewById(R.id.badgePlaceholder), false);

        // A null result means the item has no media with a thumbnail URL, and the thumbnail box is
        // hidden.
        MediaItem media = VerveUtils.getMediaItemWithThumbUrl(item);
        View imgBox = row.findViewById(R.id.imgBox);
        ImageView img = (ImageView) row.findViewById(R.id.imgIcon);
        if (media == null) {
            imgBox.setVisibility(View.GONE);
            // Passing null clears the image of a recycled row, so it cannot show the thumbnail of
            // the item previously bound to that view.
            ImageLoader.getInstance(getActivity()).setImage(img, null);
        } else {
            imgBox.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getActivity()).setImage(img, VerveUtils.getThumbUrl(media));
        }
        // Both overlays are set on every bind, because a recycled row may still carry the state of
        // an earlier item.
        row.findViewById(R.id.imgVideoOverlay).setVisibility(showVideoOverlay(item) ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.imgGalleryOverlay).setVisibility(showGalleryOverlay(item) ? View.VISIBLE : View.GONE);
    }

    /**
     * Splits rows into two view types so ListView never hands a placeholder view to an item row or
     * the reverse.
     */
    private class NewsAdapter extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_MORE = 1;

        @Override
        public int getCount() {
            // A null list counts as empty rather than failing before the first data arrives.
            return contentItems == null ? 0 : contentItems.size();
        }

        @Override
        public ContentItem getItem(int position) {
            return contentItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across changes to the list.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of distinct values getItemViewType returns, here TYPE_ITEM and
            // TYPE_MORE.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            String externalId = contentItems.get(position).getExternalId();
            // Both placeholder ids share one view type because they use the same progress row
            // layout.
            return LOAD_MORE_ITEM_EXTERNAL_ID.equals(externalId) || SEARCH_MORE_ITEM_EXTERNAL_ID.equals(externalId)
                    ? TYPE_MORE : TYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentItem item = contentItems.get(position);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (getItemViewType(position) == TYPE_MORE) {
                // Reuse is safe because convertView always comes from the same view type, per
                // getItemViewType.
                View row = convertView != null ? convertView : inflater.inflate(R.layout.news_row_progress, parent, false);
                boolean loadMore = LOAD_MORE_ITEM_EXTERNAL_ID.equals(item.getExternalId());
                // The spinner shows only for load-more. For search-more the same row shows the
                // continue-searching text without a spinner.
                row.findViewById(R.id.progressBar).setVisibility(loadMore ? View.VISIBLE : View.GONE);
                ((TextView) row.findViewById(R.id.text)).setText(loadMore ? R.string.loading_ : R.string.continue_searching_online_);
                if (loadMore) {
                    // The next page is requested each time the load-more row is bound, which
                    // happens when it scrolls into view. It can run again on every rebind of that
                    // row while it remains.
                    loadMoreData();
                }
                return row;
            }
            // Item rows use the subclass layout, which is why subclasses must keep getRowLayout
            // and bindRow consistent.
            View row = convertView != null ? convertView : inflater.inflate(getRowLayout(), parent, false);
            bindRow(row, item, position);
            return row;
        }
    }
}
