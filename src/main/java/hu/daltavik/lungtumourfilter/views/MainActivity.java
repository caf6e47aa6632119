/*
 * Entry screen: it starts services, asks for the location permission, clears earlier test answers,
 * and lets the user pick the app language, log in or out and start a test. The last known
 * location, once found, is handed to Backend, where HunchestActivity reads it to choose between
 * the nearest station and manual selection. The database helper is created here and destroyed in
 * onDestroy. Login state is read from appPreferences in onCreate and again in onResume, so
 * returning from LoginActivity refreshes the button and the uuid.
 */
package hu.daltavik.lungtumourfilter.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.database.DatabaseHelper;
import hu.daltavik.lungtumourfilter.database.LocaleStore;

import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_FINE_LOCATION = 0;

    /**
     * Set only while a user is logged in. A non-null value is what lets a language change send the
     * push token to the backend.
     */
    private String uuid;
    private LocaleStore localeStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(getApplicationContext());

        Backend.checkCampaign();

        // Without the permission, it is requested unless a rationale should be shown; in that case
        // nothing happens and no location is fetched. With the permission, the last location is
        // fetched at once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // ignore
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_FINE_LOCATION);
            }
        } else {
            checkLocation();
        }

        setContentView(R.layout.activity_main);

        // Answers from any previous test are wiped on every creation, so a new test starts with
        // empty TEST_DATA.
        cleanTestData();

        super.onCreate(savedInstanceState);

        // The instance lives until onDestroy, so its lifetime follows this activity.
        DatabaseHelper.createInstance(this);

        initLoggedInUser();

        localeStore = new LocaleStore(appPreferences);
        // The spinner holds locale ids, not names; the adapter maps each id to a display name
        // through localeStore.
        List<String> ids = localeStore.getIds();

        LangSpinnerAdapter spinnerAdapter =
                new LangSpinnerAdapter(this,
                        android.R.layout.simple_spinner_item,
                        ids.toArray(new String[]{}));

        Spinner mLangSpinner = findViewById(R.id.main_lang_spinner);
        mLangSpinner.setOnItemSelectedListener(this);
        mLangSpinner.setAdapter(spinnerAdapter);

        // A saved language is reselected by its id. Otherwise the device language is tried, then
        // English, then Hungarian, and finally the first entry. Matching is by prefix, so a device
        // language "en" selects the first id that begins with "en".
        String appLangStr = getLanguageId();
        if (appLangStr.length() != 0) {
            mLangSpinner.setSelection(ids.indexOf(appLangStr));
        } else {
            String lang = Locale.getDefault().getLanguage();

            Log.d("LungTumourFilter", "DL: " + lang);

            if (SetLanguage(ids, mLangSpinner, lang)) {
                ;
            } else if (SetLanguage(ids, mLangSpinner, "en")) {
                ;
            } else if (SetLanguage(ids, mLangSpinner, "hu")) {
                ;
            } else {
                mLangSpinner.setSelection(0);
            }
        }
    }

    /**
     * Asks the fused location provider for the last known location. The result arrives later on
     * this activity, and a null location leaves Backend unchanged.
     */
    private void checkLocation() {
        FusedLocationProviderClient fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this);

        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            Backend.setLocation(location);
                        }
                    }
                });
    }

    /**
     * Fetches the location only if the first result is a grant. A denial, or a cancelled request
     * that yields an empty array, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case REQUEST_FINE_LOCATION:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkLocation();
                }

                break;

        }
    }

    /**
     * Selects the first id that begins with the given code and reports whether one was found. For
     * example, with ids ["aa_X", "bb_Y"] and code "bb", index 1 is selected and true is returned.
     */
    private boolean SetLanguage(List<String> ids, Spinner mLangSpinner, String lang) {

        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).startsWith(lang)) {
                mLangSpinner.setSelection(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the login button label from the login state. When logged in, it also keeps the uuid and
     * starts loading stations for it.
     */
    private void initLoggedInUser() {

        Button mLoginButton = findViewById(R.id.main_button_login);

        if (isLoggedIn()) {

            uuid = getUUID();
            Backend.loadStations(this, uuid, appPreferences);
            mLoginButton.setText(GetString("logout"));

        } else {

            mLoginButton.setText(GetString("title_activity_login"));

        }
    }

    private void cleanTestData() {
        SharedPreferences testData = getSharedPreferences("TEST_DATA", MODE_PRIVATE);
        testData.edit().clear().apply();
    }

    /**
     * Logged-in users go straight to the introduction. Others see the licence first, which leads
     * on to registration.
     */
    @SuppressWarnings("UnusedParameters")
    public void step(View view) {
        if (isLoggedIn()) {
            Intent intent = new Intent(this, IntroductionPartOneActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LicenceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * When logged out, opens the login screen. When logged in, it clears the logged-in flag and,
     * for non-anonymous accounts, the stored uuid, then resets the button label. An anonymous
     * user's uuid stays stored.
     */
    @SuppressWarnings("UnusedParameters")
    public void login(View view) {
        if (!isLoggedIn()) {

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

        } else {

            SharedPreferences.Editor edit = appPreferences.edit();

            edit
                    .putBoolean("is_logged_in", false)
                    .apply();

            if (!appPreferences.getBoolean("is_anonymous", false)) {
                edit.putString("uuid", null);
            }

            edit.apply();
            uuid = null;

            Button mLoginButton = findViewById(R.id.main_button_login);

            mLoginButton.setText(GetString("title_activity_login"));

        }
    }

    /**
     * Runs again on return from other screens, so a login made in LoginActivity shows up here in
     * the button and the uuid.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initLoggedInUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DatabaseHelper.destroyInstance();
    }

    ///////////////////////
    // Spinner listeners //
    ///////////////////////

    class LangSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Loaded once from the app's assets and applied to both the closed spinner text and every
         * dropdown row.
         */
        private Typeface font;

        private Context context;

        public LangSpinnerAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.context = context;
            font = Typeface.createFromAsset(context.getAssets(), "fonts/anton.ttf");
        }

        /**
         * The closed spinner shows the locale's display name instead of the raw id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = (TextView) super.getView(position, convertView, parent);
            text.setText(localeStore.get(getItem(position)).getName());
            text.setTypeface(font);

            return text;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh rather than reusing convertView, and gets a flag icon
            // named by the part of the id after the first underscore, lower-cased. For example,
            // "xx_YY" looks up drawable "yy". An id without an underscore uses the whole id, since
            // indexOf gives -1 and the substring starts at 0. With no such drawable the id is 0
            // and the row has no icon.
            TextView v = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, null);

            String flag = getItem(position).substring(getItem(position).indexOf("_") + 1).toLowerCase();
            int resId = getResId(flag);
            Drawable drawable = null;
            if (resId != 0) {
                drawable = getContext().getResources().getDrawable(resId);
            }

            v.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            v.setText(localeStore.get(getItem(position)).getName());

            v.setTypeface(font);

            return v;
        }

        /**
         * Looks up a drawable by name in this app's package; the result is 0 when none exists.
         */
        int getResId(String drawableName) {
            return getResources().getIdentifier(drawableName , "drawable", getApplicationContext().getPackageName());
        }
    }

    /**
     * The position indexes the same id list the adapter was built from. The chosen id is saved as
     * the app language, the shown text is centred, the push token is sent with the new language
     * when a user is logged in, and the locale is applied.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String lingvoCode = localeStore.getIds().get(position);

        appPreferences.edit()
                .putString("app_lang_str", lingvoCode)
                .apply();

        // The spinner's first child is the view showing the selection; it can be null before
        // layout, hence the check.
        TextView selectedText = (TextView) parent.getChildAt(0);
        if (selectedText != null) {
            selectedText.setGravity(Gravity.CENTER);
        }

        if (uuid != null) Backend.sendToken(uuid, getFCMToken(), lingvoCode);
        setLocale(localeStore.get(lingvoCode));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
