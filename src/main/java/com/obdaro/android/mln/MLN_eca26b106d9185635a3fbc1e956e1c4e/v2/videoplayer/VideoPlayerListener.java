/*
 * Callbacks a video player reports to its owner: entering play mode, end, pause, resume (with its
 * source), errors, and buffering.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

interface VideoPlayerListener {

     void onVideoEnterPlayMode();

     void onVideoPlayEnd();

     void onVideoPaused();

     void onVideoResumed(boolean fromUser);

     void onError(String error);

     void onBufferingStart();

     void onBufferingEnd();
}
