/*
 * Lets the user narrow a country spinner down to a county spinner and then a list of filter
 * stations, and hands the choice on to NearestLungTumourFilterActivity. onCreate builds the
 * country list from countries that have stations for the intent's campaign flag, puts a
 * placeholder at index 0 and may preselect a country. onItemSelected then fills the counties and
 * the stations, and onItemClick forwards the country, the station and the campaign flag. The
 * layout and adapters are set up before super.onCreate runs.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.j256.ormlite.dao.Dao;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.dao.FilterStationDao;
import hu.daltavik.lungtumourfilter.database.DatabaseHelper;
import hu.daltavik.lungtumourfilter.models.Country;
import hu.daltavik.lungtumourfilter.models.FilterStation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FilterStationSelectorActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Read once from the "campaign" extra in onCreate. It is passed to every station query, so
     * only matching stations are counted or listed, and it is forwarded to the next screen.
     */
    private boolean campaign;
    private Spinner countriesSpinner;

    private ArrayAdapter<Country> countrySpinnerAdapter;
    private ArrayAdapter<String> countySpinnerAdapter;
    private ArrayAdapter<FilterStation> listViewAdapter;

    private FilterStationDao filterStationDao;

    /**
     * Backs the country spinner, so a spinner position indexes this list directly. Index 0 is the
     * placeholder with id -1, and every later entry is a country with at least one matching
     * station.
     */
    private List<Country> countries;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_filter_station_selector);

        Intent intent = getIntent();
        campaign = intent.getBooleanExtra("campaign", false);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);

        try {
            Dao<Country, Long> countriesDao = databaseHelper.getDao(Country.class);
            filterStationDao = databaseHelper.getDao(FilterStation.class);

            countries = new ArrayList<>();
            // A country is kept only if at least one station with its alpha-2 code matches the
            // campaign flag. Countries with none never reach the spinner.
            for (Country country : countriesDao.queryForAll()) {
                if (filterStationDao.queryForCountryIsoCode(
                        country.getAlpha2code(), campaign).size() > 0) {

                    countries.add(country);
                }
            }

            // The placeholder prompt goes first, so the spinner has an entry even when no country
            // qualifies. onItemSelected recognises it by the id -1 and ignores it.
            Country select = new Country();
            select.setId(-1L);
            select.setName(GetString("nltf_dialog_list_button"));

            countries.add(0, select);

            countrySpinnerAdapter = new ArrayAdapter(
                    this,
                    R.layout.spinner_item,
                    countries);
            countrySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            countriesSpinner = findViewById(R.id.fss_countries);
            countriesSpinner.setAdapter(countrySpinnerAdapter);
            countriesSpinner.setOnItemSelectedListener(this);

            // Unless manual selection was requested, the country matching the network's ISO code
            // is preselected, or Hungary when the network gives none. The code is upper-cased to
            // match alpha-2 codes, and the placeholder is skipped. With no match, the selection
            // stays on the placeholder.
            if (!getIntent().getBooleanExtra(MANUAL_SELECT_ARG, false)) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String countryCode = tm.getNetworkCountryIso().toUpperCase();
                if ("".equals(countryCode)) {
                    countryCode = "HU";
                }
                for (int i = 0; i < countries.size(); i++) {
                    Country c = countries.get(i);
                    if (c != null && c.getId() != -1
                            && c.getAlpha2code() != null
                            && c.getAlpha2code().equals(countryCode)) {

                        countriesSpinner.setSelection(i);
                        break;
                    }
                }
            }

            // Starts empty and is filled only once a real country is selected.
            countySpinnerAdapter = new ArrayAdapter(
                    this,
                    R.layout.spinner_item,
                    new ArrayList<String>());
            countySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner countiesSpinner = findViewById(R.id.fss_counties);
            countiesSpinner.setAdapter(countySpinnerAdapter);
            countiesSpinner.setOnItemSelectedListener(this);

            // No list is passed, so the adapter holds its own empty list that clear and add can
            // change.
            listViewAdapter = new ArrayAdapter<>(
                    this,
                    R.layout.filter_station_selector_item);

            ListView listView = findViewById(R.id.fss_filter_stations);
            listView.setAdapter(listViewAdapter);
            listView.setOnItemClickListener(this);

        } catch (SQLException e) {
            Log.e("LungTumourFilter", e.getMessage(), e);
        }

        // If a database error was logged above, the activity still finishes creating with whatever
        // was set up before the failure.
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles both spinners, told apart by the view id. Selecting a country loads its counties.
     * With none, the country goes straight to NearestLungTumourFilterActivity and this screen
     * closes. Otherwise the county spinner is refilled and the list shows the first county's
     * stations.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch(parent.getId()) {
                case R.id.fss_countries:

                    // Selecting the placeholder leaves the counties and stations as they are,
                    // including when the spinner first shows it.
                    if (countries.get(position).getId() == -1) {
                        return;
                    }

                    List<String> counties = filterStationDao.queryCounties(countries.get(position).getId());

                    if (counties.size() == 0) {
                        Country country = countrySpinnerAdapter.getItem(position);
                        Intent intent = new Intent(this, NearestLungTumourFilterActivity.class);
                        intent.putExtra("country", country);
                        startActivity(intent);
                        finish();
                        break;
                    }

                    countySpinnerAdapter.clear();

                    // Only counties with at least one station for the campaign flag are added, so
                    // a county returned by queryCounties can still be left out here.
                    for (String county : counties) {
                        if (filterStationDao.queryForCounty(county, campaign).size() > 0) {
                            countySpinnerAdapter.add(county);
                        }
                    }

                    countySpinnerAdapter.notifyDataSetChanged();

                    listViewAdapter.clear();

                    // The station list is filled for the first kept county straight away. For
                    // example, with counties A and B kept, A's stations are shown until B is
                    // picked.
                    for (FilterStation filterStation : filterStationDao.queryForCounty(countySpinnerAdapter.getItem(0), campaign)) {
                        listViewAdapter.add(filterStation);
                    }

                    listViewAdapter.notifyDataSetChanged();

                    break;
                // The county position indexes the county adapter, and that county's stations
                // replace the list's contents.
                case R.id.fss_counties:
                    listViewAdapter.clear();

                    for (FilterStation filterStation : filterStationDao.queryForCounty(countySpinnerAdapter.getItem(position), campaign)) {
                        listViewAdapter.add(filterStation);
                    }

                    listViewAdapter.notifyDataSetChanged();

                    break;
            }
        } catch (SQLException e) {
            Log.e("LungTumourFilter", e.getMessage(), e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends the tapped station, the country shown in the country spinner and the campaign flag to
     * NearestLungTumourFilterActivity. It then finishes, so going back does not return here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FilterStation filterStation = listViewAdapter.getItem(position);
        Country country = (Country) countriesSpinner.getSelectedItem();

        Intent intent = new Intent(this, NearestLungTumourFilterActivity.class);
        intent.putExtra("country", country);
        intent.putExtra("filter_station", filterStation);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
        finish();
    }

    /**
     * Intent extra key. When true, onCreate skips the network-based country preselection.
     */
    public static final String MANUAL_SELECT_ARG = "MANUAL_SELECT_ARG";
}
