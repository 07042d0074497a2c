/*
 * Edits the ad preview parameters held by the settings. The list read from the settings is both
 * the working copy and the adapter's data, so every add or remove changes it in place. Save then
 * writes the whole list back and refreshes the rows. The switch writes the enabled flag straight
 * to the settings on each change.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;

import java.util.ArrayList;

/**
 * The ad preview parameters sent with ad requests: listed, added and removed, and the switch that
 * turns ad preview on or off.
 */
public class AdPreviewParametersActivity extends VerveFragmentActivity {

    /**
     * Shared by the adapter and save; changed only through the add and remove handlers, which run
     * on the main thread.
     */
    private ArrayList<Pair<String, String>> params;
    private ArrayAdapter<Pair<String, String>> adapter;

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.ad_preview_parameter_activity);
        ((TextView) findViewById(R.id.textLeft)).setText(R.string.ad_preview_parameters);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Switch enabled = (Switch) findViewById(R.id.adnetwork_switch_button);
        // The stored state is set before the listener is attached, so opening the screen doesn't
        // write the flag back.
        enabled.setChecked(SettingsManager.getInstance().isAdPreviewEnabled());
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsManager.getInstance().setAdPreviewEnabled(isChecked);
            }
        });

        params = SettingsManager.getInstance().getAdPreviewParameters();
        adapter = new ArrayAdapter<Pair<String, String>>(this, R.layout.ad_preview_parameters_item, params) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row is reused and rebound; only a new row is inflated.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.ad_preview_parameters_item, parent, false);
                Pair<String, String> param = params.get(position);
                ((TextView) row.findViewById(R.id.parameterLabel)).setText(param.first);
                ((TextView) row.findViewById(R.id.parameterValue)).setText(param.second);
                // The click listener is replaced on each bind, so it removes the entry at the
                // position this row shows now; save then refreshes every row so positions stay in
                // step.
                row.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        params.remove(position);
                        save();
                    }
                });
                return row;
            }
        };
        ((ListView) findViewById(R.id.parametersList)).setAdapter(adapter);

        findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
    }

    private void showAddDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.ad_preview_add_dialog, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.ad_preview_parameters_add)
                .setView(view)
                .setPositiveButton(R.string.ad_preview_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Name and value are trimmed; an empty name drops the entry, while an
                        // empty value is kept. The same name may be added more than once, giving
                        // two entries.
                        String name = ((EditText) view.findViewById(R.id.parameterLabel)).getText().toString().trim();
                        String value = ((EditText) view.findViewById(R.id.parameterValue)).getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            params.add(new Pair<String, String>(name, value));
                            save();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Stores the full current list, then notifies the adapter; since the adapter wraps the same
     * list, the rows show the change without a copy.
     */
    private void save() {
        SettingsManager.getInstance().storeAdPreviewParameters(params);
        adapter.notifyDataSetChanged();
    }
}
