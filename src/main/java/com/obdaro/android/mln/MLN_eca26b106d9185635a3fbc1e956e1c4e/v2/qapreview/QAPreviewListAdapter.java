/*
 * Backs the QA preview list with one row for each non-empty size of four fixed ad unit types, as
 * read from SettingsManager. Each row shows the type and size, with a checkbox for an in-memory
 * selection and a switch whose changes are written straight back to SettingsManager. The selection
 * lives only in the AdUnitItem objects, so refreshItems, which rebuilds every item, also clears
 * it. The delete operations remove sizes from both the settings and the list, then notify the
 * view.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;

import java.util.ArrayList;
import java.util.List;

class QAPreviewListAdapter extends BaseAdapter {
    /**
     * One row: adUnit and size identify the setting, enabled mirrors the stored flag, and
     * isChecked is a UI-only selection that starts false.
     */
    static class AdUnitItem {
        String adUnit;
        String size;
        boolean enabled;
        boolean isChecked;

        AdUnitItem(String adUnit, String size, boolean enabled) {
            this.adUnit = adUnit;
            this.size = size;
            this.enabled = enabled;
        }
    }

    /**
     * Rows are ordered by the ad unit array, then by each unit's size list; list positions index
     * into this list.
     */
    private ArrayList<AdUnitItem> items = new ArrayList<AdUnitItem>();

    public QAPreviewListAdapter() {
        super();
        refreshItems();
    }

    private void initItems() {
        // Fixed order of types; a type whose size list is empty contributes no rows.
        String[] adUnits = new String[]{"banner", "inter", "tinter", "splash"};
        for (String adUnit : adUnits) {
            ArrayList<String> adUnitSizes = SettingsManager.getInstance().getAdunitSizes(adUnit);
            for (String adUnitSize : adUnitSizes) {
                // Empty size strings are skipped, so they never become rows.
                if (!TextUtils.isEmpty(adUnitSize)) {
                    items.add(new AdUnitItem(adUnit, adUnitSize, SettingsManager.getInstance().isQAPreviewAdUnitSizeEnabled(adUnit, adUnitSize)));
                }
            }
        }
    }

    /**
     * Clears first so that repeated calls do not duplicate rows.
     */
    public void refreshItems() {
        items.clear();
        initItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids shift after deletions and are not stable.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View retval = convertView;
        final AdUnitItem item = items.get(i);
        ViewHolder viewHolder;
        // Inflates and caches child views only for new rows; recycled views reuse the holder
        // stored in their tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            retval = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qa_preview_item, viewGroup, false);

            viewHolder.checkBox = (CheckBox) retval.findViewById(R.id.adUnit_checkbox);
            viewHolder.adUnitName = (TextView) retval.findViewById(R.id.adunit_textview);
            viewHolder.switchButton = (Switch) retval.findViewById(R.id.adunit_switch_button);
            retval.setTag(viewHolder);
        } else {
             viewHolder = (ViewHolder) retval.getTag();
        }


        viewHolder.adUnitName.setText(String.format("%s %s", item.adUnit, item.size));
        // detach the recycled view's listener so it does not update the previous item
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(item.isChecked);
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.isChecked = isChecked;
            }
        });
        // Cleared before setChecked for the same reason as the checkbox; otherwise setting the
        // recycled state would write the previous item's flag to SettingsManager.
        viewHolder.switchButton.setOnCheckedChangeListener(null);
        viewHolder.switchButton.setChecked(item.enabled);
        viewHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.enabled = isChecked;
                // Each toggle is stored immediately; there is no separate save step.
                SettingsManager.getInstance().setQAPreviewAdUnitSizeEnabled(item.adUnit, item.size, item.enabled);
            }
        });

        return retval;
    }

    private class ViewHolder {
        public CheckBox checkBox;
        public TextView adUnitName;
        public Switch switchButton;
    }

    public void selectAll() {
        handleSelectAll(true);
    }

    public void unselectAll() {
        handleSelectAll(false);
    }

    /**
     * Collects first and removes afterwards, because removing inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    public void deleteSelected() {
        List<AdUnitItem> itemsToDelete = new ArrayList<>();
        for (AdUnitItem item : items) {
            if (item.isChecked) {
                itemsToDelete.add(item);
                SettingsManager.getInstance().removeQAAdUnitSize(item.adUnit, item.size);
            }
        }
        // AdUnitItem does not override equals, so removeAll matches by identity and removes
        // exactly the collected objects.
        items.removeAll(itemsToDelete);
        notifyDataSetChanged();
    }

    /**
     * The redraw is needed because bound checkboxes keep showing the old state until getView runs
     * again.
     */
    private void handleSelectAll(boolean selectAll) {
        for (AdUnitItem item : items) {
            item.isChecked = selectAll;
        }
        notifyDataSetChanged();
    }

    /**
     * Scans every item on each call; the activity uses the result for the delete label and menu
     * visibility.
     */
    public int getSelectedCount() {
        int count = 0;
        for (AdUnitItem item : items) {
            if (item.isChecked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the adapter's own list, so changes made by callers show up in the adapter.
     */
    public ArrayList<AdUnitItem> getItems() {
        return items;
    }

    /**
     * Removes the size of every row from settings, not only the checked ones, then empties the
     * list.
     */
    public void deleteAll() {
        for (AdUnitItem item : items) {
            SettingsManager.getInstance().removeQAAdUnitSize(item.adUnit, item.size);
        }
        items.clear();
        notifyDataSetChanged();
    }

}
