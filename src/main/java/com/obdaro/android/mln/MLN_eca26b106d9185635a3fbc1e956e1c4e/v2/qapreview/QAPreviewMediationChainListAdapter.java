/*
 * Supplies one row per entry of a fixed network list and stores no switch state itself: each row
 * reads its state from SettingsManager when drawn and writes it back when toggled. The constructor
 * decides once whether the rows edit the global chain or the chain of one ad unit and size.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;

/**
 * One row per ad network of the mediation chain, with a switch that takes the network in or out of
 * the chain: of one ad unit and size, or of every unit (the global chain) when none is given.
 */
class QAPreviewMediationChainListAdapter extends BaseAdapter {

    /**
     * The order here is the row order, and getItemId returns the index into this array.
     */
    private static final String[] NETWORKS = {"verve", "dfp", "adx"};

    private final String adUnit;
    private final String adUnitSize;
    private final boolean isGlobal;

    QAPreviewMediationChainListAdapter(String adUnit, String adUnitSize) {
        this.adUnit = adUnit;
        this.adUnitSize = adUnitSize;
        // The chain is global only when both unit and size are null or empty; if just one of them
        // is given, the per-unit settings are used.
        this.isGlobal = TextUtils.isEmpty(adUnit) && TextUtils.isEmpty(adUnitSize);
    }

    @Override
    public int getCount() {
        return NETWORKS.length;
    }

    @Override
    public Object getItem(int position) {
        return NETWORKS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its previous views and listener, so everything below is set again
        // for this position.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.qa_preview_mediation_chain_item, parent, false);
        final String network = NETWORKS[position];
        final SettingsManager settings = SettingsManager.getInstance();
        ((TextView) row.findViewById(R.id.adnetwork_textview)).setText(network);
        Switch onOff = (Switch) row.findViewById(R.id.adnetwork_switch_button);
        // Removing the old listener first stops setChecked from firing it and writing this state
        // under the network of the row's previous position.
        onOff.setOnCheckedChangeListener(null);
        onOff.setChecked(isGlobal ? settings.isQAPreviewGlobalAdNetworkEnabledInChain(network)
                : settings.isQAPreviewAdNetworkEnabledInChain(adUnit, adUnitSize, network));
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isGlobal) {
                    settings.setQAPreviewGlobalEnabledInChain(network, isChecked);
                } else {
                    settings.setQAPreviewEnabledInChain(adUnit, adUnitSize, network, isChecked);
                }
            }
        });
        return row;
    }
}
