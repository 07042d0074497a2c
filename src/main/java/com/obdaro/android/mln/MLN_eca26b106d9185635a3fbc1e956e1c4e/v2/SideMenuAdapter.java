/*
 * Adapter for one side menu page. It turns each DisplayBlock of the given list into a row and
 * recycles rows that are passed back. A block is drawn as selected when it is the activity's
 * menu-selected block and no search block is active. Names are upper-cased when the
 * upper_case_in_side_menu resource is true. Icons appear only on the root page, and an arrow
 * appears on each block that has child blocks.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.vervewireless.capi.DisplayBlock;

import java.util.List;
import java.util.Locale;

/**
 * The rows of one side menu page, one per block, with the block's icon on the root page. The selected block is
 * marked, and names are in upper case when the resources say so.
 */
public class SideMenuAdapter extends BaseAdapter {

    /**
     * Provides the inflater context, the resources and the selected block.
     */
    private final NavigationActivity activity;
    /**
     * Held as given, so changes made to the list outside the adapter show up on the next redraw.
     */
    private final List<DisplayBlock> blocks;
    /**
     * Decides whether the row icons are visible.
     */
    private final boolean isRootPage;

    public SideMenuAdapter(NavigationActivity activity, List<DisplayBlock> blocks, boolean isRootPage) {
        this.activity = activity;
        this.blocks = blocks;
        this.isRootPage = isRootPage;
    }

    @Override
    public int getCount() {
        return blocks.size();
    }

    @Override
    public DisplayBlock getItem(int position) {
        return blocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the block ids, so they stay stable when the list is redrawn.
        return blocks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row passed back by the list and inflates a new one only when there is none.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.side_menu_item, parent, false);
        DisplayBlock block = blocks.get(position);
        // A running search hides the selection: with a search block set, no row is marked even if
        // it matches.
        boolean selected = block.equals(activity.getMenuSelectedBlock())
                && VerveApplication.getInstance().getCAPI().getSearchDisplayBlock() == null;

        String name = block.getName();
        if (activity.getResources().getBoolean(R.bool.upper_case_in_side_menu)) {
            // Uses the device locale for the case mapping.
            name = name.toUpperCase(Locale.getDefault());
        }
        TextView title = (TextView) row.findViewById(R.id.side_menu_item_title);
        title.setText(name);

        ImageView icon = (ImageView) row.findViewById(R.id.side_menu_item_icon);
        // Only the root page shows icons; deeper pages carry their group's icon in the subtitle.
        icon.setVisibility(isRootPage ? View.VISIBLE : View.GONE);
        // The dark icon goes on the selected background and the light one on the normal
        // background; the icon is set even when it is hidden.
        icon.setImageDrawable(selected ? VerveUtils.getNavDarkIcon(block, activity) : VerveUtils.getNavLightIcon(block, activity));
        // The arrow shows only for blocks that have child blocks to open.
        row.findViewById(R.id.nav_arrow).setVisibility(block.getDisplayBlocks().isEmpty() ? View.GONE : View.VISIBLE);
        row.setSelected(selected);
        // The background is set on every call, so a recycled row loses the look of the block it
        // showed before.
        row.setBackgroundResource(selected ? R.color.appv2_sidemenu_background_selected : R.color.appv2_sidemenu_background);
        return row;
    }
}
