package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;

/** The fragment that DefaultPublisher's naming rule finds for the path /test/page. */
public class TestPageFragment extends VerveFragment {
}
