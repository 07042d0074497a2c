package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview.AdPreviewParametersActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview.AdPreviewScreenShotsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QA-preview and ad-preview tools. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {

    private static String screen(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        AppTestSupport.settle(200);
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void previewScreensShowTheirSettingsAndTheChainSwitchesNetworksOff() {
        AppTestSupport.launch();
        assertTrue(screen(QAPreviewActivity.class).contains("QA preview settings"));
        assertTrue(screen(QAPreviewParametersActivity.class).contains("Mediation chain"));
        assertTrue(screen(AdPreviewParametersActivity.class).contains("Add a parameter"));
        assertTrue(screen(AdPreviewScreenShotsActivity.class).contains("Show the capture button"));

        Activity chain = Robolectric.buildActivity(QAPreviewMediationChainActivity.class).setup().get();
        AppTestSupport.settle(200);
        assertTrue(texts(chain.getWindow().getDecorView()).contains("verve\ndfp\nadx"));
        ListView networks = AppTestSupport.find(chain.getWindow().getDecorView(), ListView.class);
        networks.getChildAt(1).findViewById(R.id.adnetwork_switch_button).performClick();
        assertFalse(SettingsManager.getInstance().isQAPreviewGlobalAdNetworkEnabledInChain("dfp"));
    }
}
