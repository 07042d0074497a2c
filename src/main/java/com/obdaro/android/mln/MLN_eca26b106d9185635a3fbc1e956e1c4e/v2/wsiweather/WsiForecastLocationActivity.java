/*
 * Sets the forecast location either to the device's location or to a city found by postal code. A
 * search shows a progress dialog, runs through WsiForecastLoader, lists "City, state" names and
 * keeps the matching city objects so a tapped position maps back to its city. Both choices write
 * SettingsManager and finish with CODE_UPDATE_WSI_WEATHER_DATA, which the forecast screen treats
 * as the signal to reload. The back button finishes without setting a result.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings → weather location for the WSI forecast: finds cities by postal code; the chosen one
 * (or the device's location) becomes the forecast's city.
 */
public class WsiForecastLocationActivity extends VerveFragmentActivity {

    private ListView list;

    public static Intent createIntent(Context context) {
        return new Intent(context, WsiForecastLocationActivity.class);
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.settings_weather_location_activity);
        ((TextView) findViewById(R.id.textLeft)).setText(R.string.settings_weather_location);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.button_my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns on the device-location fallback and leaves the stored last city as it was.
                SettingsManager.getInstance().setWsiWeatherLocationFallback(true);
                setResult(SettingsActivity.CODE_UPDATE_WSI_WEATHER_DATA);
                finish();
            }
        });
        final EditText query = (EditText) findViewById(R.id.locationQuery);
        findViewById(R.id.locationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim matters because the loader compares postal codes exactly; " 72201 "
                // would otherwise match nothing.
                search(query.getText().toString().trim());
            }
        });
        list = (ListView) findViewById(R.id.listContainer);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cities, which was replaced by the same list the adapter's names
                // were built from, so the indices line up.
                SettingsManager.getInstance().setWsiWeatherLastCity(cities.get(position), false);
                // Clearing the fallback makes the picked city, not the device location, the
                // forecast's city.
                SettingsManager.getInstance().setWsiWeatherLocationFallback(false);
                setResult(SettingsActivity.CODE_UPDATE_WSI_WEATHER_DATA);
                finish();
            }
        });
    }

    /**
     * Starts empty; the list has no adapter until the first search returns, so no item can be
     * tapped before then.
     */
    private List<WsiForecastCity> cities = new ArrayList<WsiForecastCity>();

    private void search(String zipcode) {
        VerveUtils.showProgressDialog(getString(R.string.loading_), "", this);
        new WsiForecastLoader().searchCities(zipcode, new WsiForecastLoadListener() {
            @Override
            public void retrievedCities(List<WsiForecastCity> found) {
                VerveUtils.closeProgressDialog();
                // Replaced before the adapter is set, so taps always index the list that is
                // currently shown.
                cities = found;
                List<String> names = new ArrayList<String>();
                for (WsiForecastCity city : found) {
                    names.add(city.getCityName() + ", " + city.getStateAbbr());
                }
                list.setAdapter(new ArrayAdapter<String>(WsiForecastLocationActivity.this, android.R.layout.simple_list_item_1, names));
                // emptyView is shown only when the search returned no cities.
                findViewById(R.id.emptyView).setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
            }

            // Left empty because the loader's city searches call only retrievedCities or failed.
            @Override
            public void finished(WsiForecast forecast) {
            }

            @Override
            public void failed(Exception ex) {
                VerveUtils.closeProgressDialog();
                // A failure leaves the previous results and adapter in place.
                VerveUtils.showDialogOK(getString(R.string.error_title), getString(R.string.no_locations_found), WsiForecastLocationActivity.this);
            }
        });
    }
}
