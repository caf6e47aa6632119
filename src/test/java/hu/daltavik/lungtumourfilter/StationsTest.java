/*
 * Robolectric tests of the screening stations and the campaign branch of the questionnaire.
 * Backend.loadStations copies the backend's stations into the local database and records the time
 * in "last_query"; the nearest-station screen and the selector read from there. The backend's
 * campaign flag, read through Backend.checkCampaign and Backend.getCampaign, decides with the
 * language and the answers whether the asbestos step leads to CampaignActivity or, through an ad,
 * to the result. Most checks poll with waitFor because loading, selection events and campaign
 * checks finish later than the calls that start them.
 */
package hu.daltavik.lungtumourfilter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import hu.daltavik.lungtumourfilter.backend.AdManager;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.dao.FilterStationDao;
import hu.daltavik.lungtumourfilter.database.DatabaseHelper;
import hu.daltavik.lungtumourfilter.models.Country;
import hu.daltavik.lungtumourfilter.models.FilterStation;
import hu.daltavik.lungtumourfilter.views.AdActivity;
import hu.daltavik.lungtumourfilter.views.AsbestosActivity;
import hu.daltavik.lungtumourfilter.views.BaseActivity;
import hu.daltavik.lungtumourfilter.views.CampaignActivity;
import hu.daltavik.lungtumourfilter.views.CampaignInfoActivity;
import hu.daltavik.lungtumourfilter.views.FilterStationSelectorActivity;
import hu.daltavik.lungtumourfilter.views.HunchestActivity;
import hu.daltavik.lungtumourfilter.views.MainActivity;
import hu.daltavik.lungtumourfilter.views.NearestLungTumourFilterActivity;
import hu.daltavik.lungtumourfilter.views.ResultActivity;
import hu.daltavik.lungtumourfilter.views.SaveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StationsTest extends AppTestSupport {

    /** Spinners report a selection after layout, as on a device, not inside setSelection. */
    @Before
    public void realSpinnerSelection() {
        // Must be set before any activity builds its spinners, and it is cleared after each test
        // so that other tests keep the default selection behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static FilterStationDao stations() throws Exception {
        // The DAO comes from the process-wide DatabaseHelper, so every call sees the same local
        // database.
        return DatabaseHelper.getInstance(context()).getDao(FilterStation.class);
    }

    private static void loadStations() {
        // The load runs in the background; the "last_query" key appearing is the sign that it has
        // finished.
        Backend.loadStations(context(), "stations", prefs("APP_DATA"));
        waitFor(() -> prefs("APP_DATA").contains("last_query"));
    }

    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only the first line of each item's text is kept, so entries that show more lines,
            // such as an address, compare by their first line.
            items.add(adapter.getItem(i).toString().split("\n")[0]);
        }
        return items;
    }

    /** A smoker with 30 pack-years, answered up to the asbestos question. */
    private static AsbestosActivity answeredUpToAsbestos(int age) {
        // A man who lives in a city and smokes 20 a day for 30 years; only the age varies, and it
        // decides eligibility for the campaign: 60 is eligible, 50 is not.
        prefs("TEST_DATA").edit().putInt("sex", 1).putInt("age", age).putInt("city", 1)
                .putInt("related_lung_tumour", 0).putInt("passive_smokers", 0).putInt("smoking", 1)
                .putInt("smoking_start", 1).putInt("smoking_per_day", 20).putInt("smoking_years", 30).commit();
        AsbestosActivity asbestos = launch(AsbestosActivity.class, null);
        ((RadioGroup) asbestos.findViewById(R.id.asbestos_form_radiogroup)).check(R.id.asbestos_form_radio_no);
        // The step chooses between the ad and the result, so the ads must have arrived first.
        waitFor(() -> AdManager.getInstance().willPresentAd());
        // Called only after the ads are ready; the step then opens either the ad or the campaign
        // screen.
        asbestos.step(null);
        return asbestos;
    }

    /** With ads loaded, the result is reached through an ad. */
    private static void assertGoesToResult(Activity from) {
        // The ad screen is started first; AdActivity.next holds the intent for the screen it leads
        // to afterwards.
        assertEquals(AdActivity.class.getName(), nextStarted(from).getComponent().getClassName());
        assertEquals(ResultActivity.class.getName(), AdActivity.next.getComponent().getClassName());
    }

    @Test
    public void stationsAreWrittenIntoTheLocalDatabaseOncePerProcess() throws Exception {
        loadStations();
        // "last_query" holds the time as yyyy-MM-dd HH:mm:ss.
        assertTrue(prefs("APP_DATA").getString("last_query", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Seven stations: six in Hungary and one in Austria. A second argument of true narrows the
        // Hungarian six to three.
        assertEquals(7, stations().countOf());
        assertEquals(6, stations().queryForCountryIsoCode("hu", false).size());
        assertEquals(3, stations().queryForCountryIsoCode("hu", true).size());
        FilterStation vienna = stations().queryForCountryIsoCode("AT", false).get(0);
        assertEquals("Lungenambulanz Wien", vienna.getName());
        assertEquals("Austria", vienna.getCountry().getName());

        // Rows and the timestamp are removed, then the stations are loaded again in the same
        // process.
        stations().deleteBuilder().delete();
        prefs("APP_DATA").edit().remove("last_query").commit();
        Backend.loadStations(context(), "stations", prefs("APP_DATA"));
        // Round trips sent one after another behind it have come back; the second load sent none.
        for (boolean on : new boolean[]{true, false, true}) {
            // The flag alternates, so each wait can only pass on the answer to its own check.
            backend.setCampaign(on);
            Backend.checkCampaign();
            waitFor(() -> Backend.getCampaign() == on);
        }
        assertFalse(prefs("APP_DATA").contains("last_query"));
        // The second load wrote no timestamp and no rows.
        assertEquals(0, stations().countOf());
    }

    @Test
    public void nearestStationOfTheCountryIsShownWithItsMap() {
        // The device's location reaches the app through Main and the fused location stand-in.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // The device is placed a few kilometres from the station coordinates that the map intent
        // carries below.
        location.setLatitude(47.76);
        location.setLongitude(19.12);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Without this permission the location could not be read and no nearest station would be
        // chosen.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startApp();
        loadStations();
        NearestLungTumourFilterActivity nearest = launch(NearestLungTumourFilterActivity.class, null);
        assertEquals("The screening station nearest to you:", text(nearest, R.id.nltf_description));
        assertEquals("Váci Tüdőszűrő Állomás", text(nearest, R.id.nltf_name));
        assertEquals("Argentin utca 3.", text(nearest, R.id.nltf_address));
        assertEquals(View.VISIBLE, nearest.findViewById(R.id.nltf_button_map).getVisibility());

        nearest.showMap(null);
        Intent map = nextStarted(nearest);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map opens a geo query with the station's coordinates and address.
        assertEquals("geo:0,0?q=47.7784,19.1339 (Argentin utca 3.)", map.getData().toString());
    }

    @Test
    public void withoutStationsTheFamilyDoctorIsAdvisedAndAnotherCanBeChosen() {
        startApp();
        NearestLungTumourFilterActivity nearest = launch(NearestLungTumourFilterActivity.class, null);
        // No stations have been loaded in this test, so the screen advises the family doctor and
        // hides the map button.
        assertEquals("We know of no screening station in Hungary. Please ask your family doctor about lung screening.",
                text(nearest, R.id.nltf_description));
        assertEquals(View.GONE, nearest.findViewById(R.id.nltf_button_map).getVisibility());

        // Choosing another station opens the selector in manual mode and closes this screen.
        nearest.selectOtherFilter(null);
        Intent select = nextStarted(nearest);
        assertEquals(FilterStationSelectorActivity.class.getName(), select.getComponent().getClassName());
        assertTrue(select.getBooleanExtra(FilterStationSelectorActivity.MANUAL_SELECT_ARG, false));
        assertTrue(nearest.isFinishing());
    }

    @Test
    public void stationIsChosenByCountryAndCounty() {
        startApp();
        loadStations();
        FilterStationSelectorActivity selector = launch(FilterStationSelectorActivity.class, null);
        Spinner countries = selector.findViewById(R.id.fss_countries);
        Spinner counties = selector.findViewById(R.id.fss_counties);
        ListView list = selector.findViewById(R.id.fss_filter_stations);
        // The list begins with a prompt, followed by the countries that have stations.
        assertEquals(Arrays.asList("Choose a country", "Austria", "Hungary"), items(countries.getAdapter()));
        assertEquals("Hungary", countries.getSelectedItem().toString());
        // With real spinner selection, the counties fill only after the country's selection event,
        // so their count is polled.
        waitFor(() -> counties.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Budapest", "Csongrád-Csanád", "Hajdú-Bihar", "Pest"), items(counties.getAdapter()));
        // Before any county is chosen, the list shows the stations of the first county, Budapest.
        assertEquals(Arrays.asList("Tüdőgondozó Intézet - Budapest XIII.", "Tüdőgondozó Intézet - Budapest XI."),
                items(list.getAdapter()));

        // Index 3 is Pest; its stations replace the list once the selection event has run.
        counties.setSelection(3);
        waitFor(() -> items(list.getAdapter()).contains("Érdi Tüdőszűrő Állomás"));
        int vac = items(list.getAdapter()).indexOf("Váci Tüdőszűrő Állomás");
        // The station is clicked by its position in the list, found by name.
        list.performItemClick(null, vac, 0);
        NearestLungTumourFilterActivity nearest = follow(selector, NearestLungTumourFilterActivity.class);
        // The chosen country goes to the nearest screen as a serializable extra, and the screen
        // says the station was chosen rather than found.
        assertEquals("Hungary", ((Country) nearest.getIntent().getSerializableExtra("country")).getName());
        assertEquals("The screening station you chose:", text(nearest, R.id.nltf_description));
        assertEquals("Váci Tüdőszűrő Állomás", text(nearest, R.id.nltf_name));
    }

    @Test
    public void withNoNetworkCountryNorLocationTheSelectorPreselectsHungary() {
        startApp();
        loadStations();
        // An empty network country and no known location leave Hungary as the preselected country.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        HunchestActivity hunchest = launch(HunchestActivity.class, null);
        hunchest.step(null);
        FilterStationSelectorActivity selector = follow(hunchest, FilterStationSelectorActivity.class);
        assertEquals("Hungary", ((Spinner) selector.findViewById(R.id.fss_countries)).getSelectedItem().toString());
    }

    @Test
    public void eligibleCampaignAnswersLeadToHunchestAndFeaturedStations() {
        chooseLanguage(startApp(), "hu_HU");
        // Campaign screens need the campaign to be on as well as Hungarian chosen.
        waitFor(Backend::getCampaign);
        loadStations();
        // The uuid decides under which key the backend records the sent result.
        prefs("APP_DATA").edit().putString("uuid", "campaigner").commit();
        CampaignActivity campaign = follow(answeredUpToAsbestos(60), CampaignActivity.class);
        campaign.step(null);
        // Stepping on from the campaign screen records in "TEST_DATA" that the screening was
        // advised.
        assertTrue(prefs("TEST_DATA").getBoolean("ct_adviced", false));
        CampaignInfoActivity info = follow(campaign, CampaignInfoActivity.class);
        info.step(null);
        HunchestActivity hunchest = follow(info, HunchestActivity.class);
        waitFor(() -> backend.getTestResults().containsKey("campaigner"));
        Map<String, String> sent = backend.getTestResults().get("campaigner").get(0);
        // The campaign result is sent with location enabled and statistics disabled.
        assertEquals("true", sent.get("geoloc"));
        assertEquals("false", sent.get("statistics"));

        hunchest.saveResults(null);
        Intent save = nextStarted(hunchest);
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // Saving from the campaign path tells SaveActivity so through the "campaign" extra.
        assertTrue(save.getBooleanExtra("campaign", false));
        hunchest.step(null);
        FilterStationSelectorActivity selector = follow(hunchest, FilterStationSelectorActivity.class);
        assertTrue(selector.getIntent().getBooleanExtra("campaign", false));
        Spinner countries = selector.findViewById(R.id.fss_countries);
        Spinner counties = selector.findViewById(R.id.fss_counties);
        // In campaign mode only Hungary is offered, with a Hungarian prompt, and only the counties
        // and stations of the three campaign stations are listed.
        assertEquals(Arrays.asList("Válasszon országot", "Hungary"), items(countries.getAdapter()));
        waitFor(() -> counties.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Budapest", "Hajdú-Bihar", "Pest"), items(counties.getAdapter()));
        ListView list = selector.findViewById(R.id.fss_filter_stations);
        assertEquals(Arrays.asList("Tüdőgondozó Intézet - Budapest XIII."), items(list.getAdapter()));
    }

    @Test
    public void ineligibleCampaignAnswersLeadToTheResult() {
        chooseLanguage(startApp(), "hu_HU");
        waitFor(Backend::getCampaign);
        CampaignActivity campaign = follow(answeredUpToAsbestos(60), CampaignActivity.class);
        ((CheckBox) campaign.findViewById(R.id.hemoptysis_checkbox)).setChecked(true);
        campaign.step(null);
        // A checked hemoptysis box makes the answers ineligible, so the step goes to the result
        // through an ad.
        assertGoesToResult(campaign);

        ((CheckBox) campaign.findViewById(R.id.hemoptysis_checkbox)).setChecked(false);
        // The age is changed in the stored answers; the next step reads the stored age, so 50 is
        // also ineligible.
        prefs("TEST_DATA").edit().putInt("age", 50).commit();
        campaign.step(null);
        assertGoesToResult(campaign);
        // Neither ineligible path records that screening was advised.
        assertFalse(prefs("TEST_DATA").getBoolean("ct_adviced", false));
    }

    @Test
    public void asbestosSkipsTheCampaignInEnglishWithoutALanguageOrWhenItIsOff() throws Exception {
        startApp();
        waitFor(Backend::getCampaign);
        // In English the campaign is skipped even though it is on.
        assertGoesToResult(answeredUpToAsbestos(60));
        // The process was recreated on this screen, so no language is set.
        setStatic(BaseActivity.class, "locale", null);
        assertGoesToResult(answeredUpToAsbestos(60));

        // Turning the campaign off in the backend takes effect when MainActivity checks again; the
        // wait confirms the app has read the change before Hungarian is chosen.
        backend.setCampaign(false);
        MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> !Backend.getCampaign());
        chooseLanguage(main, "hu_HU");
        assertGoesToResult(answeredUpToAsbestos(60));
    }
}
