/*
 * Shows a side menu as a ViewPager in which each page lists the children of one level of a
 * DisplayBlock tree, with the path kept by NavigationActivity as a stack of parent blocks plus an
 * active block. Page i shows stack entry i, and the last page, at index stack size, shows the
 * active block. Tapping an item that has children pushes the active block and advances the pager;
 * swiping or going back pops one level in onPageSelected. Tapping a leaf either dials, texts,
 * opens a browser, or records the leaf and its path as the selection, then closes the menu. The
 * activity must be a NavigationActivity, and onVCreateView must run before onVActivityCreated so
 * the views exist.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.CapitalizedTextView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ShareManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SideMenuAdapter;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.capi.DisplayBlock;

import java.util.Locale;
import java.util.Stack;

public class MenuFragment extends VerveFragment {

    /**
     * Notified when the search button on any menu page is tapped; with no callback set, the tap
     * does nothing.
     */
    public interface SearchCallback {

        void onSearch();
    }

    private NavigationActivity navigationActivity;

    private ViewPager menuPager;

    private MenuPageAdapter menuPagerAdapter;

    private Button settingsButton;

    private SearchCallback searchCallback;

    public void setSearchCallback(SearchCallback callback) {
        searchCallback = callback;
    }

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every later step reads menu state from NavigationActivity, so any other host fails here
        // instead of at a cast further on.
        if (!(getActivity() instanceof NavigationActivity)) {
            throw new IllegalStateException("This fragment is made for NavigationActivity only");
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.side_menu, null);

        navigationActivity = (NavigationActivity) getActivity();
        menuPager = (ViewPager) view.findViewById(R.id.menu_pager);
        settingsButton = (Button) view.findViewById(R.id.button_settings);

        return view;
    }

    @Override
    public void onVActivityCreated(Bundle savedInstanceState) {
        super.onVActivityCreated(savedInstanceState);

        // The stack size is the index of the active block's page, so the menu reopens at the level
        // it was left.
        int position = navigationActivity.getMenuActiveParentBlockStack().size();

        // Keeps up to four pages on each side of the current one alive, so a short back-and-forth
        // does not rebuild them.
        menuPager.setOffscreenPageLimit(4);

        menuPagerAdapter = new MenuPageAdapter();
        menuPager.setAdapter(menuPagerAdapter);
        menuPager.setCurrentItem(position);
        menuPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                Logger.logDebug("menuPager - onPageSelected - position:" + position);
                // Reaching a page index below the stack size means the user went back, so one
                // parent is popped and made active again. For example, with stack size 2 and page
                // 1 selected, one block is popped and the count drops to 2. Going forward after a
                // push does not trigger this, because the pager is moved to the new stack size.
                if (navigationActivity.getMenuActiveParentBlockStack().size() > position) {
                    Logger.logDebug("menuPager - parent pop");
                    DisplayBlock prevBlock = navigationActivity.getMenuActiveParentBlockStack().pop();
                    navigationActivity.setMenuActiveBlock(prevBlock);
                    // Triggers getItemPosition, which drops the page that is now past the end.
                    menuPagerAdapter.notifyDataSetChanged();
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                navigationActivity.showSettings();
            }
        });

    }

    private class MenuPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per parent on the stack, plus one for the active block.
            return navigationActivity.getMenuActiveParentBlockStack().size() + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Each page is tagged with its own index in instantiateItem. Pages whose index is no
            // longer below the count are reported as POSITION_NONE so the pager destroys them. For
            // example, a page tagged 2 when the count has fallen to 2 is removed.
            View page = (View) object;
            int pos = (Integer) page.getTag();
            if (pos >= getCount()) {
                pos = POSITION_NONE;
            }
            return pos;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            DisplayBlock block;

            // The last page shows the active block, which is not on the stack itself.
            if (position == navigationActivity.getMenuActiveParentBlockStack().size()) {
                block = navigationActivity.getMenuActiveBlock();
            } else {
                block = navigationActivity.getMenuActiveParentBlockStack().get(position);
            }

            Logger.logDebug("menuPager - instantiateItem - position:" + position);

            View page = getActivity().getLayoutInflater().inflate(R.layout.side_menu_page, null);
            page.setTag(position);

            page.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (searchCallback != null) {
                        searchCallback.onSearch();
                    }
                }
            });

            CapitalizedTextView titleTxt = (CapitalizedTextView) page
                    .findViewById(R.id.side_menu_top_title_text);
            CapitalizedTextView subTitleTxt = (CapitalizedTextView) page
                    .findViewById(R.id.side_menu_sub_title_text);
            View topTitleView = page.findViewById(R.id.side_menu_top_title);
            View backButtonView = page.findViewById(R.id.button_menu_view);
            Button backButton = (Button) page.findViewById(R.id.button_menu);
            ImageView subtitleIcon = (ImageView) page.findViewById(R.id.side_menu_sub_title_icon);

            LinearLayout sideMenuSubtitle = (LinearLayout) page.findViewById(R.id.side_menu_subtitle);

            topTitleView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    goBack();
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    goBack();
                }
            });

            // The root page has no back control and no subtitle. Page 1 titles itself with the
            // menu header and shows the block's icon. Deeper pages show the block's name as the
            // subtitle.
            if (position == 0) {
                titleTxt.setText(getActivity().getString(R.string.menu_header));
                backButtonView.setVisibility(View.GONE);
                sideMenuSubtitle.setVisibility(View.GONE);
            } else {
                if (position == 1) {
                    titleTxt.setText(getActivity().getString(R.string.menu_header));
                    Drawable lightIcon = VerveUtils.getNavLightIcon(block, getActivity());

                    subtitleIcon.setImageDrawable(lightIcon);
                    subtitleIcon.setVisibility(View.VISIBLE);
                } else {
                    // Pages deeper than 1 take their title from their own parent, the block one
                    // below them on the stack.
                    titleTxt.setText(navigationActivity.getMenuActiveParentBlockStack().get(position - 1).getName());
                    subtitleIcon.setVisibility(View.GONE);
                }
                backButtonView.setVisibility(View.VISIBLE);
                sideMenuSubtitle.setVisibility(View.VISIBLE);
                subTitleTxt.setText(block.getName());
            }

            ListView listView = (ListView) page.findViewById(R.id.side_menu_list);
            // The last argument marks the root page for the list adapter.
            SideMenuAdapter adapter = new SideMenuAdapter(navigationActivity, block.getDisplayBlocks(), position == 0);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> av, View v, int position, long id) {

                    DisplayBlock activeBlock = navigationActivity.getMenuActiveBlock();
                    // The tapped item is looked up among the children of the activity's active
                    // block, not of this page's block.
                    DisplayBlock nextBlock = activeBlock.getDisplayBlocks().get(position);

                    // Items that have children open a new level instead of acting as links.
                    if (nextBlock.getDisplayBlocks().size() > 0) {
                        Logger.logDebug("menuPager - parent push");
                        navigationActivity.getMenuActiveParentBlockStack().push(activeBlock);
                        navigationActivity.setMenuActiveBlock(nextBlock);
                        menuPagerAdapter.notifyDataSetChanged();

                        // After the push, the new stack size is the index of the page for
                        // nextBlock, which now exists because the count has grown by one.
                        int nextPos = navigationActivity.getMenuActiveParentBlockStack().size();
                        menuPager.setCurrentItem(nextPos);

                    } else { //Button Links

                        // Tapping the leaf that is already selected only closes the menu, unless a
                        // search display block is present.
                        if (navigationActivity.getMenuSelectedBlock().equals(nextBlock)
                                && VerveApplication.getInstance().getCAPI().getSearchDisplayBlock() == null) {
                            ((NavigationActivity) getActivity()).getSlideMenuHelper().hideMenu();

                        } else {

                            // Links are tried in this order: a phone or SMS link, then a link
                            // marked to open in the external browser, then in-app navigation.
                            if (!handleTelOrSmsLink(nextBlock)) {

                                String externalUrl = getExternalBrowserUri(nextBlock);

                                if (externalUrl != null) {

                                    // The static link is reported before the browser opens. The
                                    // menu stays open and the selection is left unchanged.
                                    VerveApplication.getInstance().getCAPI().reportStaticLinking(nextBlock, null, externalUrl, null);
                                    ShareManager.getInstance().openBrowser(externalUrl, getActivity());

                                } else {

                                    // The selected path is a copy of the active stack, so later
                                    // pushes and pops while browsing do not change the path of the
                                    // selected item. The active block is then pushed, so the copy
                                    // ends at the leaf's direct parent.
                                    navigationActivity.setMenuSelectedParentBlockStack((Stack<DisplayBlock>) navigationActivity.getMenuActiveParentBlockStack().clone());

                                    navigationActivity.getMenuSelectedParentBlockStack().push(activeBlock);
                                    navigationActivity.setMenuSelectedBlock(nextBlock);
                                    // Redraws the visible lists so they reflect the new selection.
                                    refreshMenuLists();

                                    NavigationActivity activity = (NavigationActivity) getActivity();
                                    activity.closeSearch(false);
                                    // The content area is rebuilt from the new selection after any
                                    // open search is closed, and then the menu is hidden.
                                    activity.invalidateContentFragment();
                                    activity.getSlideMenuHelper().hideMenu();
                                }
                            }
                        }
                    }
                }
            });

            container.addView(page);
            return page;
        }

        /**
         * Only the view is removed; per-page state is not saved, since saveState returns null.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.logDebug("menuPager - destroyItem - position:" + position);
            container.removeView((View) object);
        }

        public void finishUpdate(ViewGroup container) {
        }

        public void restoreState(Parcelable savedState, ClassLoader classLoader) {
        }

        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Returns true only when the block is a static link whose URL begins with "tel:", "sms:" or
     * "smsto:", after handing that URL to the dialer or SMS app. Otherwise it returns false and
     * the caller tries the next kind of link.
     */
    private boolean handleTelOrSmsLink(DisplayBlock block) {
        if (block.getType().contains("staticLink")) {
            String url = block.getXmlUrl();
            if (url.startsWith("tel:")) {
                ShareManager.getInstance().openDialer(url, getActivity());
                return true;
            } else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                ShareManager.getInstance().openSMSApp(url, getActivity());
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a URL only for a static link whose URL ends with the string resource
     * static_link_url_open_browser_suffix. The suffix is stripped, the result is trimmed, and it
     * must pass URLUtil.isValidUrl. Every other case returns null, which sends the caller to
     * in-app navigation.
     */
    private String getExternalBrowserUri(DisplayBlock nextBlock) {

        if (nextBlock.getType().contains("staticLink")) {

            String url = (nextBlock.getXmlUrl());

            if (!TextUtils.isEmpty(url)) {

                String externalBrowserSuffix = getString(R.string.static_link_url_open_browser_suffix);

                // The URL is lowercased before the comparison, so a match requires the suffix
                // resource to be lowercase.
                if (url.toLowerCase(Locale.getDefault()).endsWith(externalBrowserSuffix)) {

                    // remove the suffix, and trim any blank spaces
                    url = VerveUtils.removeStaticLinkSuffix(url, externalBrowserSuffix).trim();

                    Logger.logDebug("getExternalBrowserUrl: " + url);

                    if (URLUtil.isValidUrl(url)) {
                        return url;
                    } else {
                        Logger.logDebug("Url not valid: " + url);
                    }
                }
            }
        }

        return null;
    }

    /*
     * handle back press
     */
    private void goBack() {
        // Moving to the page one below the stack size lets onPageSelected pop the level. The back
        // controls are hidden on page 0, so this is not reached from the root.
        int prevPos = navigationActivity.getMenuActiveParentBlockStack().size() - 1;
        menuPager.setCurrentItem(prevPos);
    }

    public void refreshMenuLists() {
        // Each pager child is expected to hold a side_menu_list backed by a SideMenuAdapter. An
        // exception for any child is ignored, and the loop moves on to the next child.
        for (int i = 0; i < menuPager.getChildCount(); i++) {
            try {
                View page = menuPager.getChildAt(i);
                ListView list = (ListView) page.findViewById(R.id.side_menu_list);
                SideMenuAdapter adapter = (SideMenuAdapter) list.getAdapter();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }
}
