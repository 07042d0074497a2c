/*
 * Receives the playback position when a seek begins and when it ends.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

public interface VideoSeekListener {

    void onSeekStart(int position);

    void onSeekEnd(int position);

}
