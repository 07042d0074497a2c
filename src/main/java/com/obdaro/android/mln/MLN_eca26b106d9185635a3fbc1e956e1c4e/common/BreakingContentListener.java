package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;

import java.util.List;

/**
 * Receives the breaking news content of every breaking block.
 */
public interface BreakingContentListener {

    void onContentRecieved(List<ContentApiManager.BreakingContent> content);

    void onContentFailed(Exception e);
}
