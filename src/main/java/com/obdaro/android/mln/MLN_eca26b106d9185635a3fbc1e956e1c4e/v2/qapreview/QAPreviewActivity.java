/*
 * Lists the ad unit sizes configured for QA preview and lets the user toggle, select and delete
 * them. The rows come from QAPreviewListAdapter, which is rebuilt on every resume. Tapping a row
 * opens the parameters screen for that position. A custom options menu offers select all, unselect
 * all, delete selected, delete all and a global mediation chain screen. Tapping the menu button
 * recalculates the menu labels and visibility from the adapter's current selection.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.VerveOptionsMenu;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.VerveOptionsMenuListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;

import java.util.Locale;

public class QAPreviewActivity extends VerveFragmentActivity implements VerveOptionsMenuListener {

    /**
     * Menu item ids are the ordinals of these constants; registration and onItemClicked both use
     * ordinal(), so reordering the constants changes the ids consistently.
     */
    private enum OptionItems {
        ITEM_SELECT_ALL,
        ITEM_UNSELECT_ALL,
        ITEM_DELETE,
        ITEM_DELETE_ALL,
        ITEM_MEDIATION_CHAIN
    }

    private ListView adUnitList;
    private QAPreviewListAdapter adapter;
    private VerveOptionsMenu optionsMenu;
    private View menuView;

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.qa_preview_activity);
        adUnitList = (ListView) findViewById(R.id.adunitList);
        adapter = new QAPreviewListAdapter();
        adUnitList.setAdapter(adapter);
        adUnitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position is passed, not the ad unit or size of the tapped item.
                Intent intent = QAPreviewParametersActivity.createIntent(QAPreviewActivity.this, position);
                startActivity(intent);
            }
        });

        TextView titleText = (TextView) findViewById(R.id.textLeft);
        titleText.setText(getString(R.string.qa_preview_settings));

        Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the menu button can be tapped, because that listener dereferences
        // optionsMenu.
        createVerveOptionsMenu();
        menuView = findViewById(R.id.menuImage);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the menu, then refreshes the delete count and item visibility so they
                // match the current selection.
                boolean isVisible = optionsMenu.isOptionsMenuVisible();
                optionsMenu.showOptionsMenu(!isVisible);
                if (menuView.getVisibility() == View.VISIBLE) {
                    updateOptionsMenuItemsText();
                    updateOptionsMenuItemsVisibility();
                }
            }
        });
    }

    private void createVerveOptionsMenu() {
        // The ids are enum ordinals, not the add order, so the mediation chain entry is added
        // first yet keeps id 4.
        optionsMenu = new VerveOptionsMenu((ViewGroup) findViewById(R.id.optionsMenuParent), this);

        optionsMenu.addMenuItem(getString(R.string.qa_preview_global_mediation_chain), OptionItems.ITEM_MEDIATION_CHAIN.ordinal());
        optionsMenu.addMenuItem(getString(R.string.rich_push_menu_select_all), OptionItems.ITEM_SELECT_ALL.ordinal());
        optionsMenu.addMenuItem(getString(R.string.rich_push_menu_unselect_all), OptionItems.ITEM_UNSELECT_ALL.ordinal());
        optionsMenu.addMenuItem(getString(R.string.rich_push_menu_delete), OptionItems.ITEM_DELETE.ordinal());
        optionsMenu.addMenuItem(getString(R.string.qa_preview_adunit_parameters_delete_all), OptionItems.ITEM_DELETE_ALL.ordinal());
    }

    @Override
    public void onItemClicked(int id) {
        // Dispatches by comparing the id against ordinals; an unknown id does nothing.
        if (id == OptionItems.ITEM_SELECT_ALL.ordinal()) {
            adapter.selectAll();
        } else if (id == OptionItems.ITEM_UNSELECT_ALL.ordinal()) {
            adapter.unselectAll();
        } else if (id == OptionItems.ITEM_DELETE.ordinal()) {
            adapter.deleteSelected();
        } else if (id == OptionItems.ITEM_DELETE_ALL.ordinal()) {
            adapter.deleteAll();
        } else if (id == OptionItems.ITEM_MEDIATION_CHAIN.ordinal()) {
            startActivity(QAPreviewMediationChainActivity.createGlobalMediationChainInten(this));
        }
    }

    private void updateOptionsMenuItemsText() {
        // Locale.US keeps the count in ASCII digits, e.g. "Delete (3)" when three rows are checked
        // and the label reads "Delete".
        String str = String.format(Locale.US, "%s (%d)", getString(R.string.rich_push_menu_delete), adapter.getSelectedCount());
        optionsMenu.updateMenuItemText(str, OptionItems.ITEM_DELETE.ordinal());
    }

    private void updateOptionsMenuItemsVisibility() {
        int selectedCount = adapter.getSelectedCount();
        // Select all is hidden once every row is checked, including an empty list (0 == 0);
        // unselect all shows only when at least one row is checked; both delete entries show
        // whenever the list has rows.
        optionsMenu.updateMenuItemVisibility(OptionItems.ITEM_SELECT_ALL.ordinal(), adapter.getCount() == selectedCount ? View.GONE : View.VISIBLE);
        optionsMenu.updateMenuItemVisibility(OptionItems.ITEM_UNSELECT_ALL.ordinal(), selectedCount > 0 ? View.VISIBLE : View.GONE);
        optionsMenu.updateMenuItemVisibility(OptionItems.ITEM_DELETE.ordinal(), adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        optionsMenu.updateMenuItemVisibility(OptionItems.ITEM_DELETE_ALL.ordinal(), adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        // Rebuilding on resume picks up settings changed on screens started from here, and it
        // clears all checks because the rows are recreated.
        adapter.refreshItems();
    }
}
