/*
 * Shows one filter station, either passed in by the caller or picked from the stations of the
 * mobile network's country using the current location, and falls back to a message naming the
 * country when no station is found. onCreate reads the intent extras and the network country, then
 * either runs onLocationChanged once with the location Backend holds or goes straight to initUI.
 * Both paths end in initUI, which fills the text views from selectedFilterStation and country. The
 * button handlers then open a map, restart the test flow, show help or hand over to manual station
 * selection.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.dao.CountryDao;
import hu.daltavik.lungtumourfilter.dao.FilterStationDao;
import hu.daltavik.lungtumourfilter.database.DatabaseHelper;
import hu.daltavik.lungtumourfilter.models.Country;
import hu.daltavik.lungtumourfilter.models.FilterStation;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class NearestLungTumourFilterActivity extends BaseActivity implements LocationListener {

    /**
     * Extra keys a caller uses to pass a chosen FilterStation or Country; if either one is
     * present, the automatic lookup is skipped.
     */
    public static final String FIELD_FILTER_STATION = "filter_station";
    public static final String FIELD_COUNTRY = "country";

    private DatabaseHelper dbHelper;

    private TextView name;
    private TextView altName;
    private TextView description;
    private TextView county;
    private TextView settlement;
    private TextView address;
    private TextView phone;
    private Button showMapBtn;

    /**
     * Upper-case ISO code of the mobile network's country, for example "hu" becomes "HU"; it stays
     * null when no TelephonyManager is available.
     */
    private String countryIso;
    private FilterStation selectedFilterStation;
    private Country country;

    /**
     * True when the station or country came from the intent; initUI uses it to pick the manual or
     * GPS description text.
     */
    private boolean manualSelected;
    private boolean campaign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The campaign flag filters the station query and is passed on to
        // FilterStationSelectorActivity.
        campaign = intent.getBooleanExtra("campaign", false);

        setContentView(R.layout.activity_nearest_lung_tumour_filter);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            countryIso = tm.getNetworkCountryIso();
        }

        if (countryIso != null)
            countryIso = countryIso.toUpperCase();

        dbHelper = DatabaseHelper.getInstance(this);

        name = (TextView) findViewById(R.id.nltf_name);
        altName = (TextView) findViewById(R.id.nltf_alt_name);
        description = (TextView) findViewById(R.id.nltf_description);
        county = (TextView) findViewById(R.id.nltf_county);
        settlement = (TextView) findViewById(R.id.nltf_settlement);
        address = (TextView) findViewById(R.id.nltf_address);
        phone = (TextView) findViewById(R.id.nltf_phone);
        showMapBtn = (Button) findViewById(R.id.nltf_button_map);

        selectedFilterStation = (FilterStation) getIntent().getSerializableExtra(FIELD_FILTER_STATION);
        country = (Country) getIntent().getSerializableExtra(FIELD_COUNTRY);

        manualSelected = country != null || selectedFilterStation != null;

        // Without a preselection, the location Backend already holds is fed through the listener
        // method once, so the screen is filled without waiting for a new fix.
        if (!manualSelected) {
            onLocationChanged(Backend.getLocation());
        } else {
            initUI();
        }

        // BaseActivity's onCreate runs only after the layout, the views and the first fill of the
        // screen are in place.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!manualSelected && !"".equals(countryIso)) {
            try {
                // Only stations of the network country are queried, filtered by the campaign flag.
                List<FilterStation> filterStations = ((FilterStationDao) dbHelper.getDao(FilterStation.class)).queryForCountryIsoCode(countryIso, campaign);
                // With an empty result selectedFilterStation is left as it was, so initUI falls
                // back to the country message.
                if (filterStations.size() > 0) {
                    // Each station's distance to this location is set before the sort, so
                    // FilterStation's natural ordering can use it; the first element after sorting
                    // becomes the shown station.
                    for (FilterStation filterStation : filterStations) {
                        filterStation.calculateDistance(location);
                    }
                    Collections.sort(filterStations);
                    selectedFilterStation = filterStations.get(0);
                    manualSelected = false;
                }
                initUI();
            } catch (SQLException e) {
                // A database error is only logged, and the views keep whatever they showed before.
                Log.e("LungTumourFilter", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Fills the screen in one of two modes: station details with the map button shown, or a
     * message naming the country with the map button hidden.
     */
    private void initUI() {
        if (selectedFilterStation != null) {
            description.setText(GetString(manualSelected ? "nltf_description_manual_select" : "nltf_description_gps_select"));
            name.setText(selectedFilterStation.getName());
            altName.setText(selectedFilterStation.getAltName());
            county.setText(selectedFilterStation.getCounty());
            settlement.setText(selectedFilterStation.getSettlement());
            address.setText(selectedFilterStation.getAddress());
            phone.setText(selectedFilterStation.getPhone());
            showMapBtn.setVisibility(View.VISIBLE);
        } else {
            if (country == null) {
                try {
                    // An unknown code gives an empty list, so get(0) throws; the catch logs it and
                    // country stays null, which selects the unknown-country text below.
                    country = ((CountryDao) dbHelper.getDao(Country.class)).queryForEq("ALPHA_2_CODE", countryIso).get(0);
                } catch (Exception e) {
                    Log.e("LungTumourFilter", e.getMessage(), e);
                }
            }
            if (country != null) {
                // The country name, or the unknown-country text, is formatted into the
                // nltf_gp_message template.
                description.setText(String.format(GetString("nltf_gp_message"), country.getName()));
            } else {
                description.setText(String.format(GetString("nltf_gp_message"), GetString("nltf_unknown_country")));
            }
            showMapBtn.setVisibility(View.GONE);
        }
    }

    public void showMap(View view) {
        if (selectedFilterStation == null)
            return;

        // Puts the station's coordinates and its address as a label into a geo URI, for example
        // latitude 47.5, longitude 19.04 and address "X" give "geo:0,0?q=47.5,19.04 (X)".
        String uri = String.format("geo:0,0?q=%s,%s (%s)",
                selectedFilterStation.getLatitude(),
                selectedFilterStation.getLongitude(),
                selectedFilterStation.getAddress());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        try {
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // When no installed app handles the geo intent, a toast is shown instead.
            Toast.makeText(this, GetString("nltf_route_planning_error"), Toast.LENGTH_LONG).show();
        }
    }

    public void startNewTest(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the back stack, and
        // finish() removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void showHelpDialog(View view) {
        Intent intent = new Intent(this, HelpDialogActivity.class);
        // The help dialog is opened with an empty content string.
        intent.putExtra("CONTENT", "");
        startActivity(intent);
    }

    public void selectOtherFilter(View view) {
        Intent intent = new Intent(this, FilterStationSelectorActivity.class);
        // The selector is opened in manual mode with the same campaign flag, and this screen is
        // finished.
        intent.putExtra("MANUAL_SELECT_ARG", true);
        intent.putExtra("campaign", campaign);
        startActivity(intent);
        finish();
    }

}
