/*
 * Shows a radar or traffic map whose server, centre and zoom come from a query parsed by
 * WsiRadarParameters. Opacity and legend visibility are kept per mode in SettingsManager. The
 * traffic flag arrives through instance and the query through setUriQuery, and both are kept in
 * the arguments so a recreated fragment can parse the query again. A missing or invalid query
 * shows the error layout instead.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data.ImageLoader;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;

/**
 * The radar or traffic map of a link's parameters, seen through the transparency kept in the
 * settings, with its legend when the settings show it.
 */
public class WsiRadarFragment extends VerveFragment {

    private static final String ARG_TRAFFIC = "WsiRadarFragment.traffic";
    private static final String ARG_QUERY = "WsiRadarFragment.query";

    private WsiRadarParameters parameters;

    public static WsiRadarFragment instance(boolean traffic) {
        WsiRadarFragment fragment = new WsiRadarFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_TRAFFIC, traffic);
        fragment.setArguments(args);
        return fragment;
    }

    /** The link's query; a bad one is refused. */
    public void setUriQuery(String query) throws WsiRadarParameters.WsiRadarParametersException {
        parameters = new WsiRadarParameters(query);
        // Requires a fragment made by instance, since that is what sets the arguments. The query
        // is stored only after it parses, because the constructor throws first.
        getArguments().putString(ARG_QUERY, query);
    }

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final boolean traffic = getArguments().getBoolean(ARG_TRAFFIC);
        View view = inflater.inflate(R.layout.wsi_radar_fragment, null);
        try {
            // After recreation the field is null and the saved query is parsed again. A null or
            // bad query throws, and the error layout is returned.
            if (parameters == null) {
                parameters = new WsiRadarParameters(getArguments().getString(ARG_QUERY));
            }
        } catch (WsiRadarParameters.WsiRadarParametersException e) {
            return inflater.inflate(R.layout.wsi_radar_fragment_error, null);
        }
        ImageView map = (ImageView) view.findViewById(R.id.map_view);
        // The stored percentage becomes the map's alpha; for example, 30 gives 1 - 0.3 = 0.7.
        map.setAlpha(1f - SettingsManager.getInstance().getWsiRadarTransparency(traffic) / 100f);
        ImageLoader.getInstance(getActivity()).setImage(map, parameters.getMapUrl(traffic));

        final TextView legend = (TextView) view.findViewById(R.id.current_layer_legend);
        legend.setText(traffic ? R.string.wsi_traffic_overlays : R.string.wsi_map_legend);
        legend.setVisibility(SettingsManager.getInstance().isWsiRadarLegendEnabled(traffic) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.key_settings_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the current visibility and is saved, so the next view
                // of the same mode starts with the legend shown or hidden the same way.
                boolean show = legend.getVisibility() != View.VISIBLE;
                SettingsManager.getInstance().setWsiRadarLegendEnabled(show, traffic);
                legend.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        return view;
    }
}
