package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

/**
 * Used to communciate result of inter app linking check.
 */
public interface InterAppLinkingInterface {

    /**
     * Called when article was not found.
     */
    void onArticleNotFound(String articleUrl);

}
