package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.Activity;
import android.support.v4.widget.SlidingPaneLayout;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;

/**
 * The navigation screen's side menu: a sliding pane with the menu under the content.
 */
public class SlideMenuHelper {

    private final SlidingPaneLayout panel;

    public SlideMenuHelper(Activity activity, boolean menuInitiallyShown) {
        panel = (SlidingPaneLayout) activity.findViewById(R.id.sliding_pane_layout);
        if (menuInitiallyShown) {
            panel.openPane();
        } else {
            panel.closePane();
        }
    }

    public SlidingPaneLayout getPanel() {
        return panel;
    }

    public boolean isMenuShown() {
        return panel.isOpen();
    }

    /** Opens or closes the menu; opening it is reported as a menu view. */
    public void toggle() {
        if (panel.isOpen()) {
            panel.closePane();
        } else {
            panel.openPane();
            VerveApplication.getInstance().getCAPI().reportMenuOpen();
        }
    }

    public void hideMenu() {
        panel.closePane();
    }
}
