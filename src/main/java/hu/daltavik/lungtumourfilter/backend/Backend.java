/*
 * Static front over the generated DefaultApi client, where each public method starts one
 * asynchronous request. Each request's outcome is turned into calls on a small listener interface.
 * When a request cannot be started and throws ApiException at once, the listener-taking methods
 * report it as a network error. Class-wide state is shared by all callers: the last location sent
 * with test results, a guard so the filter-station download starts only once, and the campaign
 * flag. Station data flows from loadStations through updateFilterStations, which maps API models
 * to local database models, into persistFilterStations. Language texts flow from getLocales, which
 * compares versions, through getLocale for each outdated language.
 */
package hu.daltavik.lungtumourfilter.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import hu.daltavik.lungtumourfilter.MCrypt;
import hu.daltavik.lungtumourfilter.dao.CountryDao;
import hu.daltavik.lungtumourfilter.dao.FilterStationDao;
import hu.daltavik.lungtumourfilter.database.DatabaseHelper;
import hu.daltavik.lungtumourfilter.database.LocaleStore;
import hu.daltavik.lungtumourfilter.models.Country;
import hu.daltavik.lungtumourfilter.models.MyLocale;
import hu.daltavik.lungtumourfilter.models.TestData;

import io.swagger.client.ApiException;
import io.swagger.client.api.DefaultApi;
import io.swagger.client.model.BooleanResponse;
import io.swagger.client.model.FilterStation;
import io.swagger.client.model.FilterStationQueryResponse;
import io.swagger.client.model.LanguageData;
import io.swagger.client.model.LanguageQueryResponse;
import io.swagger.client.model.LoginResponse;
import io.swagger.client.model.LoginResponseData;
import io.swagger.client.model.Response;
import io.swagger.client.model.TextItem;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class Backend {
    /**
     * One client instance is shared by every request in this class.
     */
    private static DefaultApi api = new DefaultApi();
    /**
     * Set before the station request starts and never reset in this class, so loadStations does
     * its work at most once while the class stays loaded.
     */
    static private boolean stationsLoaded = false;
    /* Folyamatban van a FilterStation-ök betöltése a szerverről.
    Addig nem indítunk másikat, amíg ez le van tiltva.
    Hogy ne fusson bele egymásba a két folyamat.
     */

    private static Location location;
    /**
     * False until checkCampaign gets an answer; it is also set to false when that request fails.
     */
    private static boolean campaign;

    public static void setLocation(Location location) {
        Backend.location = location;
    }

    public static Location getLocation() {
        return location;
    }

    /**
     * Plain holder for form input; uuid is read only by registerFacebook.
     */
    public static class RegData {
        public String email;
        public String name;
        public String password;
        public String password2;
        public String uuid;
    }

    public interface RegistrationListener {
        void onRegisterSuccess(String uuid);

        void onAlreadyRegistered();

        void onNetworkError();
    }

    public static void register(RegData data, String locale, String country, RegistrationListener listener) {
        try {
            // Only a failure to start the request is handled here; the server's answer goes
            // through RegistrationCallback.
            api.registerAsync(data.name, data.email, data.password, locale, country, new RegistrationCallback(listener));
        } catch (ApiException e) {
            e.printStackTrace();
            listener.onNetworkError();
        }
    }

    public static void registerFacebook(RegData data, String token, String facebookId, String locale, RegistrationListener listener) {
        try {
            MCrypt m = new MCrypt();
            // The token is encrypted with MCrypt and hex-encoded before sending. The broad catch
            // also sends encryption failures to onNetworkError.
            String encryptedToken = MCrypt.bytesToHex(m.encrypt(token));
            api.registerFacebookAsync(data.name, encryptedToken, facebookId, data.email, data.uuid, locale, new RegistrationCallback(listener));
        } catch (Exception e) {
            e.printStackTrace();
            listener.onNetworkError();
        }
    }

    public static void registerAnonymous(String country, String locale, RegistrationListener listener) {
        try {
            api.registerAnonymousAsync(country, locale, new RegistrationCallback(listener));
        } catch (ApiException e) {
            e.printStackTrace();
            listener.onNetworkError();
        }
    }

    public interface LoginListener {
        void onLoginSuccess(String uuid);

        void onInactive();

        void onLoginError();

        void onNetworkError();
    }

    public static void login(String email, String password, final LoginListener listener) {

        try {
            api.authenticateAsync(email, password, new BaseCallback<LoginResponse>() {
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    e.printStackTrace();
                    listener.onNetworkError();
                }

                @Override
                public void onSuccess(LoginResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // Order matters: any error wins even if data is present, then an INACTIVE
                    // status, and only then success with the uuid.
                    if (result.getError() != null) {
                        listener.onLoginError();
                    } else if (result.getData().getStatus() == LoginResponseData.StatusEnum.INACTIVE) {
                        listener.onInactive();
                    } else {
                        listener.onLoginSuccess(result.getData().getUuid());
                    }
                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
            listener.onNetworkError();
        }
    }

    public static void sendTestData(TestData data, String uuid, String signature, Boolean statistics, Boolean geoloc) {
        try {
            // Fire-and-forget: the timestamp is in epoch seconds, and latitude and longitude go as
            // strings, empty when setLocation was never given a location. The outcome is only
            // logged, and no listener is told.
            api.sendTestResultAsync(uuid, BigDecimal.valueOf(data.passiveSmokers), BigDecimal.valueOf(data.age), BigDecimal.valueOf(data.asbestos), BigDecimal.valueOf(data.smoking), BigDecimal.valueOf(data.city), BigDecimal.valueOf(data.sex), BigDecimal.valueOf(data.relatedLungTumour), BigDecimal.valueOf(data.result), BigDecimal.valueOf(data.getRiskInt()), data.weightLoss, data.hemoptysis, data.tumorIn5Years, data.chestCtIn2Years, data.previousLungOperation, BigDecimal.valueOf(System.currentTimeMillis() / 1000), statistics, BigDecimal.valueOf(data.smokingPerDay), BigDecimal.valueOf(data.smokingStart), BigDecimal.valueOf(data.smokingYears), BigDecimal.valueOf(data.smokingQuit),
                    location == null ? "" : String.valueOf(location.getLatitude()), location == null ? "" : String.valueOf(location.getLongitude()),
                    signature, geoloc, new BaseCallback<Response>() {
                        @Override
                        public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                            e.printStackTrace();
                        }


                        @Override
                        public void onSuccess(Response result, int statusCode, Map<String, List<String>> responseHeaders) {
                            System.out.println(result);
                        }
                    });
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface SendEmailListener {
        void onEmailSuccess();

        void onNetworkError();
    }

    public static void sendEmail(TestData data, String uuid, String name, String email, String lang, final SendEmailListener listener) {
        try {
            // Sends the same answers as sendTestData, but with language, recipient email and name
            // instead of the statistics, location and signature fields.
            api.shareResultAsync(uuid, BigDecimal.valueOf(data.passiveSmokers), BigDecimal.valueOf(data.age), BigDecimal.valueOf(data.asbestos), BigDecimal.valueOf(data.smoking), BigDecimal.valueOf(data.city), BigDecimal.valueOf(data.sex), BigDecimal.valueOf(data.relatedLungTumour), BigDecimal.valueOf(data.result), BigDecimal.valueOf(data.getRiskInt()), data.weightLoss, data.hemoptysis, data.tumorIn5Years, data.chestCtIn2Years, data.previousLungOperation, BigDecimal.valueOf(System.currentTimeMillis() / 1000), lang, email, name, BigDecimal.valueOf(data.smokingPerDay), BigDecimal.valueOf(data.smokingStart), BigDecimal.valueOf(data.smokingYears), BigDecimal.valueOf(data.smokingQuit),
                    new BaseCallback<Response>() {
                        @Override
                        public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                            // Unlike the other failure handlers, this one only tells the listener
                            // and prints nothing.
                            listener.onNetworkError();
                        }

                        @Override
                        public void onSuccess(Response result, int statusCode, Map<String, List<String>> responseHeaders) {
                            listener.onEmailSuccess();
                        }
                    });
        } catch (ApiException e) {
            e.printStackTrace();
            listener.onNetworkError();
        }
    }

    public static void loadStations(Context context, String uuid, SharedPreferences appPreferences) {
        if (stationsLoaded) {
            return;
        }
        // The flag is raised before the request so a second call made while it runs returns at the
        // guard above.
        stationsLoaded = true;
        try {
            // Asks only for stations changed since last_query; the default timestamp is used until
            // the first success.
            api.getFilterStationsAsync(uuid, appPreferences.getString("last_query", "2016-09-30 0:00:00"), new BaseCallback<FilterStationQueryResponse>() {
                @Override
                public void onSuccess(FilterStationQueryResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // Saves the server's answer date so the next query is incremental from that
                    // point.
                    appPreferences.edit().putString("last_query", result.getDate()).apply();
                    updateFilterStations(result.getData(), context);
                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    public static void sendToken(String uuid, String token, String lang) {
        try {
            // No callback methods are overridden here, so nothing in this class reacts to the
            // result.
            api.updateFCMTokenAsync(uuid, token, lang, new BaseCallback<>());
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    public static void resendVerificationEmail(String email) {
        try {
            api.resendActivationCodeAsync(email, new BaseCallback<>());
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    private static void updateFilterStations(List<io.swagger.client.model.FilterStation> data, Context context) {
        // If either DAO cannot be obtained, the whole update is abandoned and nothing is written.
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        CountryDao countryDao;
        FilterStationDao filterStationDao;
        try {
            countryDao = helper.getDao(Country.class);
            filterStationDao = helper.getDao(hu.daltavik.lungtumourfilter.models.FilterStation.class);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        List<hu.daltavik.lungtumourfilter.models.FilterStation> list = new ArrayList<>();
        for (io.swagger.client.model.FilterStation f : data) {
            try {
                hu.daltavik.lungtumourfilter.models.FilterStation station = new hu.daltavik.lungtumourfilter.models.FilterStation();
                // Links each station to a local country by its ID column; stations whose country
                // is not stored locally are skipped.
                List<Country> countries = countryDao.queryForEq("ID", f.getCountryId());
                if (countries.isEmpty()) {
                    continue;
                }
                Country country = countries.get(0);
                station.setAddress(f.getAddress());
                station.setCountry(country);
                station.setCounty(f.getCounty());
                // The server id becomes the local primary key, so persistStation can match it
                // against an existing row.
                station.setId(f.getId().toBigInteger().longValue());
                try {
                    // A coordinate that does not parse is left unset rather than dropping the
                    // station.
                    station.setLatitude(Double.parseDouble(f.getLatitude()));
                } catch (NumberFormatException e) {
                }
                try {
                    station.setLongitude(Double.parseDouble(f.getLongitude()));
                } catch (NumberFormatException e) {
                }
                station.setName(f.getName());
                station.setAltName(f.getAltName());
                station.setPhone(f.getPhone());
                station.setSettlement(f.getSettlement());
                station.setFeatured(f.isFeatured());
                list.add(station);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        persistFilterStations(helper, filterStationDao, list, context);
    }

    private static void persistFilterStations(DatabaseHelper helper, final FilterStationDao stationDao, final List<hu.daltavik.lungtumourfilter.models.FilterStation> stations, Context context) {
        // All stations are written in one transaction instead of one commit each.
        helper.callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (hu.daltavik.lungtumourfilter.models.FilterStation s : stations) {
                    persistStation(stationDao, s);
                }
                return null;
            }
        });
        // Runs only after callInTransaction returns, so the helper is rebuilt once every station
        // has been written.
        DatabaseHelper.destroyInstance();
        DatabaseHelper.createInstance(context);
    }

    private static void persistStation(FilterStationDao stationDao, hu.daltavik.lungtumourfilter.models.FilterStation s) {
        try {
            // Upsert by id: a station with a new id is created, and one with a known id overwrites
            // the stored row.
            hu.daltavik.lungtumourfilter.models.FilterStation oldStation = stationDao.queryForSameId(s);
            if (oldStation == null) {
                stationDao.create(s);
            } else {
                stationDao.update(s);
            }
        } catch (SQLException e) {
            // A failed write is logged and the loop goes on with the next station.
            e.printStackTrace();
        }
    }

    public interface GetLocaleListener {
        void onSuccess(MyLocale locale);

        void onError();
    }

    private static void getLocale(final String id, final String name, final int version, final GetLocaleListener listener) {
        try {
            api.languagePostAsync(id, new BaseCallback<List<TextItem>>() {
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    listener.onError();
                }

                @Override
                public void onSuccess(List<TextItem> result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // The id, name and version come from the language list, so the stored version
                    // matches what getLocales compared against.
                    MyLocale myLocale = new MyLocale(id, name, version);
                    for (TextItem t : result) {
                        // Items missing a name or a text are skipped instead of stored.
                        if (t.getName() != null && t.getText() != null) {
                            myLocale.putValue(t.getName(), t.getText());
                        }
                    }
                    listener.onSuccess(myLocale);
                }
            });
        } catch (ApiException e) {
            listener.onError();
            e.printStackTrace();
        }
    }

    public interface GetLocalesListener {
        void onSuccess();

        void onError();
    }

    public static void getLocales(final GetLocalesListener listener, final LocaleStore localeStore) {
        try {
            api.languageGetAsync(new BaseCallback<LanguageQueryResponse>() {
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    e.printStackTrace();
                    listener.onError();
                }

                // Counts languages already handled, whether up to date, loaded, or failed, and is
                // shared by all the per-language listeners below.
                int ready = 0;

                @Override
                public void onSuccess(LanguageQueryResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                    final int all = result.getData().size();
                    for (final LanguageData l : result.getData()) {
                        MyLocale locale = localeStore.get(l.getCode());
                        // A language is fetched when it is not stored or its stored version is
                        // lower than the server's.
                        if (locale == null || locale.getVersion() < l.getVersion().intValue()) {
                            getLocale(l.getCode(), l.getName(), l.getVersion().intValue(), new GetLocaleListener() {
                                @Override
                                public void onSuccess(MyLocale locale) {
                                    Log.d("Locale", locale.getId() + " " + locale.getVersion() + " loaded");
                                    localeStore.save(locale);
                                    ++ready;
                                    // Example: three languages, one current and two outdated.
                                    // ready is 1 after the loop, and the two downloads raise it to
                                    // 2 and 3, so onSuccess fires once, after the last one. With
                                    // an empty list, all is 0 and no listener call is made.
                                    if (ready == all) {
                                        listener.onSuccess();
                                    }
                                }

                                @Override
                                public void onError() {
                                    // A failed download still counts toward completion, so
                                    // onSuccess also fires when some languages kept their old
                                    // texts; onError is used only when the list itself fails.
                                    ++ready;
                                    if (ready == all) {
                                        listener.onSuccess();
                                    }
                                    Log.d("Locale", "loading error");
                                }
                            });
                        } else {
                            ++ready;
                            if (ready == all) {
                                listener.onSuccess();
                            }
                        }
                    }
                }

            });
        } catch (ApiException e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    public static void checkCampaign() {
        try {
            api.campaignAsync(new BaseCallback<BooleanResponse>() {
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    e.printStackTrace();
                    campaign = false;
                }

                @Override
                public void onSuccess(BooleanResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // Holds the server's answer until the next checkCampaign; getCampaign reads it
                    // without asking the server.
                    campaign = result.isValue();
                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
            campaign = false;
        }
    }

    public static boolean getCampaign() {
        return campaign;
    }
}
