/*
 * Fills a badge container for a content item: a premium badge takes precedence over a sponsored
 * one, and the featured flag picks the larger layout variant. A premium badge appears only when
 * the premium string resource is non-empty. The container is always cleared first, so a reused
 * container never stacks badges, and it is hidden when no badge applies.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.capi.ContentItem;

public class NewsBadgeFactory {

    public static void setBadge(ContentItem item, ViewGroup badge, boolean isFeatured) {
        View badgeView = null;
        if (item.isPremium()) {
            String premiumStr = badge.getContext().getString(R.string.premium);
            if (!VerveUtils.isNullOrEmpty(premiumStr)) {
                // The view is inflated without being attached, so it is added only after the old
                // children are removed.
                badgeView = LayoutInflater.from(badge.getContext()).inflate(isFeatured ? R.layout.news_badge_premium_featured : R.layout.news_badge_premium, badge, false);
            }
        } else if (item.isSponsored()) {
            badgeView = LayoutInflater.from(badge.getContext()).inflate(isFeatured ? R.layout.news_badge_sponsored_featured : R.layout.news_badge_sponsored, badge, false);
        }
        if (badgeView != null) {
            badge.removeAllViews();
            badge.addView(badgeView);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.removeAllViews();
            badge.setVisibility(View.GONE);
        }
    }
}
