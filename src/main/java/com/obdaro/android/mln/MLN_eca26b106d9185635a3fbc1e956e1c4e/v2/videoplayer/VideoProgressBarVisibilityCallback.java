/*
 * Lets the player ask its host to show or hide a loading indicator.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

interface VideoProgressBarVisibilityCallback {
    void onShowProgress();
    void onHideProgress();
}
