package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

/**
 * Receives the id of the options menu item that was tapped.
 */
public interface VerveOptionsMenuListener {

    void onItemClicked(int id);
}
