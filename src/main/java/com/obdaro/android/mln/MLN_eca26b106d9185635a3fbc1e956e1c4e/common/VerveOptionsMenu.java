/*
 * Options menu inflated into a parent and hidden at first. Each added row is tagged with its id.
 * The update methods find rows by that tag, and a tap hides the menu before passing the id to the
 * listener.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;

/**
 * A drop-down options menu drawn in a parent view group: one row per item, in the order added.
 * Tapping a row hides the menu and tells the listener.
 */
public class VerveOptionsMenu {

    private final ViewGroup menu;
    private final VerveOptionsMenuListener listener;

    public VerveOptionsMenu(ViewGroup parent, VerveOptionsMenuListener listener) {
        this.listener = listener;
        // With attach set to true, inflate returns the parent, so the menu layout is looked up
        // inside it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.verve_options_menu, parent, true);
        menu = (ViewGroup) view.findViewById(R.id.verveOptionsMenuLayout);
        showOptionsMenu(false);
    }

    public void addMenuItem(String text, final int id) {
        View item = LayoutInflater.from(menu.getContext()).inflate(R.layout.verve_options_menu_item, menu, false);
        ((TextView) item.findViewById(R.id.menuItemTextView)).setText(text);
        // The id is stored as a boxed Integer tag; findViewWithTag matches by equals, and with
        // duplicate ids the first matching row is used.
        item.setTag(id);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the menu first lets the listener show it again.
                showOptionsMenu(false);
                listener.onItemClicked(id);
            }
        });
        menu.addView(item);
    }

    public boolean isOptionsMenuVisible() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void showOptionsMenu(boolean show) {
        menu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateMenuItemText(String text, int id) {
        // An unknown id is ignored.
        View item = menu.findViewWithTag(id);
        if (item != null) {
            ((TextView) item.findViewById(R.id.menuItemTextView)).setText(text);
        }
    }

    public void updateMenuItemVisibility(int id, int visibility) {
        View item = menu.findViewWithTag(id);
        if (item != null) {
            item.setVisibility(visibility);
        }
    }
}
