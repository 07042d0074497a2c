/*
 * Shows the stored QA preview parameters of one ad unit and size, chosen by the list position
 * carried in the intent. onVCreate turns the position into an ad unit and a size with
 * findAdUnitSize, writes both into the title, lists each stored parameter as "name = value", and
 * sends the button to the mediation chain screen for the same pair. The position has to be counted
 * over the same ordered units and non-empty sizes as the list it came from, or another unit and
 * size is shown.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored QA preview parameters of one ad unit size, the one at the given position of the QA
 * preview list, with the way to its mediation chain.
 */
public class QAPreviewParametersActivity extends VerveFragmentActivity {

    private static final String INTENT_POSITION = "QAPreviewParametersActivity.position";

    /**
     * The position is stored under INTENT_POSITION; onVCreate reads it back with 0 as the default,
     * so an intent without it shows the first non-empty size.
     */
    public static Intent createIntent(Context context, int position) {
        Intent intent = new Intent(context, QAPreviewParametersActivity.class);
        intent.putExtra(INTENT_POSITION, position);
        return intent;
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.qa_preview_parameters_activity);

        // unitAndSize is final so both click listener and the parameter lookup below use the same
        // pair.
        final String[] unitAndSize = findAdUnitSize(getIntent().getIntExtra(INTENT_POSITION, 0));
        ((TextView) findViewById(R.id.textLeft)).setText(unitAndSize[0] + " " + unitAndSize[1]);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(QAPreviewMediationChainActivity.createAdUnitSizeIntent(QAPreviewParametersActivity.this,
                        unitAndSize[0], unitAndSize[1]));
            }
        });

        List<String> rows = new ArrayList<String>();
        for (Pair<String, String> param : SettingsManager.getInstance().getQAPreviewParameters(unitAndSize[0], unitAndSize[1])) {
            rows.add(param.first + " = " + param.second);
        }
        ((ListView) findViewById(R.id.parametersList)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** The ad unit and size at a position, in the QA preview list's order. */
    private static String[] findAdUnitSize(int position) {
        int index = 0;
        for (String adUnit : new String[]{"banner", "inter", "tinter", "splash"}) {
            for (String size : SettingsManager.getInstance().getAdunitSizes(adUnit)) {
                // Empty sizes are skipped without moving the index, and the && keeps index++ from
                // running for them, so positions count only non-empty sizes across the four units
                // in this order; e.g. banner sizes {a, "", b} and inter sizes {c} give a = 0, b =
                // 1, c = 2.
                if (!TextUtils.isEmpty(size) && index++ == position) {
                    return new String[]{adUnit, size};
                }
            }
        }
        // A position past the last size, or a negative one, ends here: the title becomes a single
        // space and the parameters and mediation chain are looked up for an empty unit and size.
        return new String[]{"", ""};
    }
}
