/*
 * Lets the user pick the AccuWeather city. A typed query is searched through the downloader on a
 * background thread behind a progress dialog. The results fill the list and are also cached in the
 * content API, so a recreated activity, e.g. after rotation, shows them again without a new
 * search. Choosing a city saves it, while the my-location button clears the saved city; both set
 * the same update result code before finishing.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather;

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
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;

import java.util.List;

/**
 * Settings → weather location for AccuWeather: finds cities by name or postal code; the chosen one
 * (or the device's location) becomes the weather location.
 */
public class AccuWeatherLocationActivity extends VerveFragmentActivity {

    private ListView list;

    public static Intent createIntent(Context context) {
        return new Intent(context, AccuWeatherLocationActivity.class);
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
                // Clearing the saved city and setting location mode 0 makes the downloader skip
                // the saved-city and postal rules and pick the city nearest the last known
                // location, or the first city when there is none.
                SettingsManager.getInstance().clearAccuWeatherLocation();
                SettingsManager.getInstance().setLocationMode(0);
                setResult(SettingsActivity.CODE_UPDATE_ACCUWEATHER_DATA);
                finish();
            }
        });
        final EditText query = (EditText) findViewById(R.id.locationQuery);
        findViewById(R.id.locationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(query.getText().toString());
            }
        });
        list = (ListView) findViewById(R.id.listContainer);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list items are the AccuWeatherCity objects from the adapter; the saved city
                // is later matched only by its locationId.
                SettingsManager.getInstance().setAccuWeatherLocation((AccuWeatherCity) parent.getItemAtPosition(position));
                setResult(SettingsActivity.CODE_UPDATE_ACCUWEATHER_DATA);
                finish();
            }
        });
        // Restores the results of a search from before the activity was recreated; null means no
        // search has run yet or the cache was cleared.
        List<AccuWeatherCity> cached = VerveApplication.getInstance().getCAPI().getCachedAccuWeatherCitiesOnOrientation();
        if (cached != null) {
            showCities(cached);
        }
    }

    private void search(String query) {
        // The dialog is closed on both outcomes before anything else is shown.
        VerveUtils.showProgressDialog(getString(R.string.loading_), "", this);
        final ContentApiManager capi = VerveApplication.getInstance().getCAPI();
        new AccuWeatherDownloader().searchCities(capi.getAccuWeatherBlock(), query, new AccuWeatherDownloader.CitiesListener() {
            @Override
            public void onCitiesRecieved(List<AccuWeatherCity> cities) {
                VerveUtils.closeProgressDialog();
                // Results are cached before display so they survive recreation; onVDestroy decides
                // when they are dropped.
                capi.setCachedAccuWeatherCitiesOnOrientation(cities);
                showCities(cities);
            }

            @Override
            public void onCitiesFailed(Exception ex) {
                VerveUtils.closeProgressDialog();
                VerveUtils.showDialogOK(getString(R.string.error_title), getString(R.string.no_locations_found), AccuWeatherLocationActivity.this);
            }
        });
    }

    private void showCities(List<AccuWeatherCity> cities) {
        list.setAdapter(new ArrayAdapter<AccuWeatherCity>(this, android.R.layout.simple_list_item_1, cities));
        // An empty result shows the empty view instead of a blank list.
        findViewById(R.id.emptyView).setVisibility(cities.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onVDestroy() {
        super.onVDestroy();
        // Only a real finish clears the cache; a destroy for recreation keeps it for the next
        // onVCreate.
        if (isFinishing()) {
            VerveApplication.getInstance().getCAPI().setCachedAccuWeatherCitiesOnOrientation(null);
        }
    }
}
