/*
 * Shows a mediation chain list, either globally or for one ad unit size. Two static factories
 * build the launching intents: the global one adds no extras, and the other adds the ad unit and
 * size. onVCreate reads those extras, picks the title from them, and passes them to
 * QAPreviewMediationChainListAdapter, which receives nulls in the global case.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;

public class QAPreviewMediationChainActivity extends VerveFragmentActivity {

    /**
     * Extra keys are prefixed with the class name; only the factories below write them.
     */
    private static final String INTENT_ADUNIT = "QAPreviewMediationChainActivity.adUnit";
    private static final String INTENT_ADUNIT_SIZE = "QAPreviewMediationChainActivity.adUnitSize";

    public static Intent createGlobalMediationChainInten(Context context) {
        return new Intent(context, QAPreviewMediationChainActivity.class);
    }

    public static Intent createAdUnitSizeIntent(Context context, String adUnit, String adUnitSize) {
        Intent intent = new Intent(context, QAPreviewMediationChainActivity.class);
        intent.putExtra(INTENT_ADUNIT, adUnit);
        intent.putExtra(INTENT_ADUNIT_SIZE, adUnitSize);
        return intent;
    }

    private QAPreviewMediationChainListAdapter adapter;
    private String adUnit;
    private String adUnitSize;
    private boolean isGlobal;

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);

        setContentView(R.layout.qa_preview_mediation_chain_activity);

        adUnit = getIntent().getStringExtra(INTENT_ADUNIT);
        adUnitSize = getIntent().getStringExtra(INTENT_ADUNIT_SIZE);
        // Global only when both extras are empty or missing; if only one is set, the per-size
        // title is used, and String.format shows the missing one as "null".
        isGlobal = TextUtils.isEmpty(adUnit) && TextUtils.isEmpty(adUnitSize);

        String title;
        if (isGlobal) {
            title = getString(R.string.qa_preview_global_mediation_chain);
        } else {
            // For example, adUnit "banner" with size "s" gives "banner s" followed by the
            // mediation chain label.
            title = String.format("%s %s %s", adUnit, adUnitSize, getString(R.string.qa_preview_mediation_chain));
        }

        TextView titleText = (TextView) findViewById(R.id.textLeft);
        titleText.setText(title);

        Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The values are passed exactly as read, so the adapter gets null for both when the screen
        // is opened through the global intent.
        adapter = new QAPreviewMediationChainListAdapter(adUnit, adUnitSize);
        ListView mediationChainList = (ListView) findViewById(R.id.mediationChainList);
        mediationChainList.setAdapter(adapter);
    }
}
