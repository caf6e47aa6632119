/*
 * Keeps the list of server ads that have not yet ended, saves it in the app's APP_DATA preferences
 * so it survives restarts, and hands out ad URLs in turn. A single shared instance reads the saved
 * list when it is created. init asks the server for the current list and drops ended ads. It then
 * preloads pages changed since the last update into a hidden WebView with its app cache on, and
 * saves the list and the update time. getAdURL cycles through the list with a stored index, so
 * willPresentAd must be true before it is called.
 */
package hu.daltavik.lungtumourfilter.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookSdk;

import io.swagger.client.ApiCallback;
import io.swagger.client.ApiException;
import io.swagger.client.api.DefaultApi;
import io.swagger.client.model.AdInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.threeten.bp.OffsetDateTime;

public class AdManager {
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static AdManager instance;
    private DefaultApi api;
    private List<AdInfo> ads;
    /**
     * Time of the last finished preload, in milliseconds; 0 means every ad counts as changed.
     */
    private Date lastUpdate;
    /**
     * Country code joined with language; when it changes, lastUpdate is reset so all ads are
     * preloaded again.
     */
    private String countryLocale;
    private SharedPreferences appPreferences;

    private AdManager() {
        api = new DefaultApi();
        appPreferences = FacebookSdk.getApplicationContext().getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        // On first run the saved keys are absent and the defaults apply.
        lastUpdate = new Date(appPreferences.getLong("last_update", 0));
        countryLocale = appPreferences.getString("ad_country_locale", "");
        loadSavedAds();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private String toString(AdInfo a) {
        // Stores an ad as id, last-modified time and end time joined by commas, the times in
        // OffsetDateTime's ISO-8601 text. fromString reads this back, and only these three fields
        // survive a restart.
        return a.getId().toBigInteger() + "," + a.getLastModified().toString() + "," + a.getEndDate().toString();
    }

    private AdInfo fromString(String s) {
        // Expects exactly the three fields written by toString, and the id must fit in a long.
        String t[] = s.split(",");
        AdInfo a = new AdInfo();
        a.setId(BigDecimal.valueOf(Long.parseLong(t[0])));
        a.setLastModified(OffsetDateTime.parse(t[1]));
        a.setEndDate(OffsetDateTime.parse(t[2]));
        return a;
    }

    public void init(String countryCode, String lang) {
        // Example: country HU and language hu give HUhu. A pair other than the saved one zeroes
        // lastUpdate and saves both values before the request is sent.
        String cl = countryCode + lang;
        if (!countryLocale.equals(cl)) {
            countryLocale = cl;
            lastUpdate = new Date(0);
            appPreferences.edit().putString("ad_country_locale", countryLocale).putLong("last_update", 0).apply();
        }
        try {
            api.adsGetAsync(countryCode, lang, new ApiCallback<List<AdInfo>>() {
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    // On failure the ads loaded from preferences stay in use unchanged.
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(List<AdInfo> result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // The fresh list replaces the saved one before loadAds decides which ads are
                    // new.
                    setAds(result);
                    loadAds();
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    private void setAds(List<AdInfo> ads) {
        this.ads = new ArrayList<>();
        // Both sides are compared in whole seconds, milliseconds divided by 1000 against the end
        // date's epoch seconds, so an ad ending in the current second is dropped.
        long now = Calendar.getInstance().getTime().getTime() / 1000;
        for (AdInfo a : ads) {
            if (a.getEndDate().toEpochSecond() > now) {
                this.ads.add(a);
            }
        }
    }

    private void saveAds() {
        SharedPreferences.Editor editor = appPreferences.edit();
        // Writes ad_count and the keys ad_info0 to ad_info(n-1). Older keys past n may remain, but
        // loadSavedAds reads only up to the count.
        editor.putInt("ad_count", ads.size());
        int i = 0;
        for (AdInfo a : ads) {
            editor.putString("ad_info" + i, toString(a));
            ++i;
        }
        editor.apply();
    }

    private void loadSavedAds() {
        ads = new ArrayList<>();
        long now = Calendar.getInstance().getTime().getTime() / 1000;
        int count = appPreferences.getInt("ad_count", 0);
        for (int i = 0; i < count; ++i) {
            String t = appPreferences.getString("ad_info" + i, "");
            // Missing keys read as empty and are skipped; ended ads are dropped here just as in
            // setAds.
            if (!t.isEmpty()) {
                AdInfo a = fromString(t);
                if (a.getEndDate().toEpochSecond() > now) {
                    ads.add(a);
                }
            }
        }
    }

    private void setLastUpdate() {
        lastUpdate = Calendar.getInstance().getTime();
        appPreferences.edit().putLong("last_update", lastUpdate.getTime()).apply();
    }

    private void loadAds() {
        final List<AdInfo> toLoad = new ArrayList<>();
        for (AdInfo a : ads) {
            // lastModified is in seconds and lastUpdate in milliseconds, hence the factor 1000;
            // with lastUpdate at 0, every ad is selected.
            if (a.getLastModified().toEpochSecond() * 1000 > lastUpdate.getTime()) {
                toLoad.add(a);
            }
        }
        // With nothing to fetch, the list is saved at once, so removed ads are not kept, and no
        // WebView is made.
        if (toLoad.isEmpty()) {
            saveAds();
            return;
        }
        final WebView webView = new WebView(FacebookSdk.getApplicationContext());
        webView.getSettings().setAppCachePath(FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The first page is requested here, so the client's counter starts at 1. Example with
        // three ads: each finished page loads the next one, and the third finish records the
        // update time, saves the list and destroys the WebView.
        webView.loadUrl(getAdURL(toLoad.get(0)));
        webView.setWebViewClient(new WebViewClient() {
            int idx = 1;

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("AD", "Page loaded: " + idx);
                if (idx < toLoad.size()) {
                    AdInfo a = toLoad.get(idx);
                    webView.loadUrl(getAdURL(a));
                    ++idx;
                } else {
                    // The update time is set only after the last page finishes, so a preload cut
                    // short is done again in full next time.
                    setLastUpdate();
                    saveAds();
                    webView.destroy();
                }
            }
        });
    }

    public String getAdURL() {
        // Taking the modulo on read keeps a stored index valid after the list shrinks. Example:
        // with three ads and a stored 5, idx is 2, 0 is stored and ad 2 is returned. The list must
        // not be empty.
        int idx = appPreferences.getInt("ad_index", 0) % ads.size();
        appPreferences.edit().putInt("ad_index", (idx + 1) % ads.size()).apply();
        return getAdURL(ads.get(idx));
    }

    private String getAdURL(AdInfo a) {
        // The URL is the API base path plus /ads/ and the ad's integer id.
        return api.getApiClient().getBasePath() + "/ads/" + a.getId().toBigInteger().toString();
    }

    public boolean willPresentAd() {
        return ads.size() > 0;
    }
}
