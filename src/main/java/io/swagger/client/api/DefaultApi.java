/*
 * Builds the calls of the backend. Each method puts its arguments into a LinkedHashMap under fixed
 * names, in the order listed, and hands the HTTP method, path, expected answer type and callback
 * to ApiClient.executeAsync. Null arguments are dropped by the encoding, so they never reach the
 * server. The declared ApiException is never thrown by these bodies; every failure arrives through
 * onFailure.
 */
package io.swagger.client.api;

import com.google.gson.reflect.TypeToken;

import io.swagger.client.ApiCallback;
import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.model.AdInfo;
import io.swagger.client.model.BooleanResponse;
import io.swagger.client.model.FilterStationQueryResponse;
import io.swagger.client.model.LanguageQueryResponse;
import io.swagger.client.model.LoginResponse;
import io.swagger.client.model.RegistrationResponse;
import io.swagger.client.model.Response;
import io.swagger.client.model.TextItem;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's calls. Each one returns at once; the answer comes to the callback on the main
 * thread. Parameters are sent under the names they have here.
 */
public class DefaultApi {
    /**
     * Each DefaultApi owns one ApiClient, and with it its own Gson. Only the thread pool behind
     * them is shared.
     */
    private ApiClient apiClient;

    public DefaultApi() {
        apiClient = new ApiClient();
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * The ads of one country and language. Their pages are at getBasePath() + "/ads/" + id.
     */
    public void adsGetAsync(String countryCode, String lang, ApiCallback<List<AdInfo>> callback) throws ApiException {
        // The LinkedHashMap keeps insertion order, so the query reads countryCode before lang.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("countryCode", countryCode);
        params.put("lang", lang);
        // The anonymous TypeToken subclass keeps the generic type List<AdInfo>, so Gson builds
        // AdInfo elements instead of generic maps.
        apiClient.executeAsync("GET", "/ads", params, new TypeToken<List<AdInfo>>() {}.getType(), callback);
    }

    /**
     * A POST, so all five values travel as form fields in the request body. The answer carries
     * either error or data.
     */
    public void registerAsync(String name, String email, String password, String locale, String country, ApiCallback<RegistrationResponse> callback) throws ApiException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("password", password);
        params.put("locale", locale);
        params.put("country", country);
        apiClient.executeAsync("POST", "/register", params, RegistrationResponse.class, callback);
    }

    /**
     * Sends the name, token, Facebook id, email, uuid and locale as form fields. A null uuid or
     * email is simply left out.
     */
    public void registerFacebookAsync(String name, String token, String facebookId, String email, String uuid, String locale, ApiCallback<RegistrationResponse> callback) throws ApiException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", name);
        params.put("token", token);
        params.put("facebookId", facebookId);
        params.put("email", email);
        params.put("uuid", uuid);
        params.put("locale", locale);
        apiClient.executeAsync("POST", "/registerFacebook", params, RegistrationResponse.class, callback);
    }

    /**
     * Only country and locale are sent, and the account's uuid comes back in the
     * RegistrationResponse data.
     */
    public void registerAnonymousAsync(String country, String locale, ApiCallback<RegistrationResponse> callback) throws ApiException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("country", country);
        params.put("locale", locale);
        apiClient.executeAsync("POST", "/registerAnonymous", params, RegistrationResponse.class, callback);
    }

    /**
     * Email and password go in the form body. A LoginResponse arrives only on a 2xx status;
     * otherwise the callback gets onFailure.
     */
    public void authenticateAsync(String email, String password, ApiCallback<LoginResponse> callback) throws ApiException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("email", email);
        params.put("password", password);
        apiClient.executeAsync("POST", "/authenticate", params, LoginResponse.class, callback);
    }

    /**
     * Sends 25 fields. BigDecimals go as their toString text and Booleans as "true" or "false",
     * while latitude, longitude and signature are already strings. Any null among them is omitted
     * from the body, not sent empty.
     */
    public void sendTestResultAsync(String uuid, BigDecimal passiveSmokers, BigDecimal age, BigDecimal asbestos, BigDecimal smoking, BigDecimal city, BigDecimal sex, BigDecimal relatedLungTumour, BigDecimal result, BigDecimal risk, Boolean weightLoss, Boolean hemoptysis, Boolean tumorIn5Years, Boolean chestCtIn2Years, Boolean previousLungOperation, BigDecimal timestamp, Boolean statistics, BigDecimal smokingPerDay, BigDecimal smokingStart, BigDecimal smokingYears, BigDecimal smokingQuit, String latitude, String longitude, String signature, Boolean geoloc, ApiCallback<Response> callback) throws ApiException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("uuid", uuid);
        params.put("passiveSmokers", passiveSmokers);
        params.put("age", age);
        params.put("asbestos", asbestos);
        params.put("smoking", smoking);
        params.put("city", city);
        params.put("sex", sex);
        params.put("relatedLungTumour", relatedLungTumour);
        params.put("result", result);
        params.put("risk", risk);
        params.put("weightLoss", weightLoss);
        params.put("hemoptysis", hemoptysis);
        params.put("tumorIn5Years", tumorIn5Years);
        params.put("chestCtIn2Years", chestCtIn2Years);
        params.put("previousLungOperation", previousLungOperation);
        params.put("timestamp", timestamp);
        params.put("statistics", statistics);
        params.put("smokingPerDay", smokingPerDay);
        params.put("smokingStart", smokingStart);
        params.put("smokingYears", smokingYears);
        params.put("smokingQuit", smokingQuit);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("signature", signature);
        params.put("geoloc", geoloc);
        // The answer type is the empty Response, so success carries no data beyond onSuccess being
        // called.
        apiClient.executeAsync("POST", "/sendTestResult", params, Response.class, callback);
    }

    /**
     * Has the backend mail the result to email, in the language lang, greeting name.
     */
    public void shareResultAsync(String uuid, BigDecimal passiveSmokers, BigDecimal age, BigDecimal asbestos, BigDecimal smoking, BigDecimal city, BigDecimal sex, BigDecimal relatedLungTumour, BigDecimal result, BigDecimal risk, Boolean weightLoss, Boolean hemoptysis, Boolean tumorIn5Years, Boolean chestCtIn2Years, Boolean previousLungOperation, BigDecimal timestamp, String lang, String email, String name, BigDecimal smokingPerDay, BigDecimal smokingStart, BigDecimal smokingYears, BigDecimal smokingQuit, ApiCallback<Response> callback) throws ApiException {
        // The first 16 fields match sendTestResult. statistics, latitude, longitude, signature and
        // geoloc are not sent; lang, email and name are added instead.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("uuid", uuid);
        params.put("passiveSmokers", passiveSmokers);
        params.put("age", age);
        params.put("asbestos", asbestos);
        params.put("smoking", smoking);
        params.put("city", city);
        params.put("sex", sex);
        params.put("relatedLungTumour", relatedLungTumour);
        params.put("result", result);
        params.put("risk", risk);
        params.put("weightLoss", weightLoss);
        params.put("hemoptysis", hemoptysis);
        params.put("tumorIn5Years", tumorIn5Years);
        params.put("chestCtIn2Years", chestCtIn2Years);
        params.put("previousLungOperation", previousLungOperation);
        params.put("timestamp", timestamp);
        params.put("lang", lang);
        params.put("email", email);
        params.put("name", name);
        params.put("smokingPerDay", smokingPerDay);
        params.put("smokingStart", smokingStart);
        params.put("smokingYears", smokingYears);
        params.put("smokingQuit", smokingQuit);
        apiClient.executeAsync("POST", "/shareResult", params, Response.class, callback);
    }

    /**
     * The stations changed since date ("yyyy-MM-dd HH:mm:ss"); the answer holds the date to send
     * next time.
     */
    public void getFilterStationsAsync(String uuid, String date, ApiCallback<FilterStationQueryResponse> callback) throws ApiException {
        // A GET, so uuid and date go into the query string. A null date is omitted from the query
        // rather than sent empty.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("uuid", uuid);
        params.put("date", date);
        apiClient.executeAsync("GET", "/filterStations", params, FilterStationQueryResponse.class, callback);
    }

    /**
     * Sends the uuid, the token and the language as form fields of a POST.
     */
    public void updateFCMTokenAsync(String uuid, String token, String lang, ApiCallback<Response> callback) throws ApiException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("uuid", uuid);
        params.put("token", token);
        params.put("lang", lang);
        apiClient.executeAsync("POST", "/updateFCMToken", params, Response.class, callback);
    }

    /**
     * A POST whose form body holds only the email.
     */
    public void resendActivationCodeAsync(String email, ApiCallback<Response> callback) throws ApiException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("email", email);
        apiClient.executeAsync("POST", "/resendActivationCode", params, Response.class, callback);
    }

    /**
     * The languages, each with its version, without texts.
     */
    public void languageGetAsync(ApiCallback<LanguageQueryResponse> callback) throws ApiException {
        // An empty map, so the GET has no query string.
        apiClient.executeAsync("GET", "/language", new LinkedHashMap<String, Object>(), LanguageQueryResponse.class, callback);
    }

    /**
     * All texts of the language whose code is id.
     */
    public void languagePostAsync(String id, ApiCallback<List<TextItem>> callback) throws ApiException {
        // The same path as languageGetAsync; only the POST method and the id in the form body tell
        // the two apart.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", id);
        apiClient.executeAsync("POST", "/language", params, new TypeToken<List<TextItem>>() {}.getType(), callback);
    }

    /**
     * A GET with no parameters. The answer's value may be null if the server leaves it out.
     */
    public void campaignAsync(ApiCallback<BooleanResponse> callback) throws ApiException {
        apiClient.executeAsync("GET", "/campaign", new LinkedHashMap<String, Object>(), BooleanResponse.class, callback);
    }
}
