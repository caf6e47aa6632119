/*
 * Runs each backend request on a shared pool of daemon threads. executeAsync builds a query string
 * or form body from the parameter map with encode, sends it through HttpURLConnection and reads
 * the answer with read. It then parses a 2xx body with the Gson field into the requested type, or
 * wraps the status or exception in an ApiException. success and failure then post the outcome to
 * the main looper, so callbacks always run there, after executeAsync has returned.
 */
package io.swagger.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the requests of DefaultApi over HTTP and reads the JSON answers. GET parameters go in the
 * query string, POST parameters in a form body; null parameters are left out.
 */
public class ApiClient {
    /**
     * The pool is static and so shared by every ApiClient. A cached pool makes threads as requests
     * need them and reuses idle ones. Daemon threads don't keep the JVM alive while a request is
     * pending.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ApiClient");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * nullSafe makes JSON null read as Java null and writes null without calling the adapter.
     * Without it, write would fail on value.toString().
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(OffsetDateTime.class, new OffsetDateTimeAdapter().nullSafe())
            .create();

    /**
     * Read at each call, so a run or a test can point every client at its server.
     */
    public String getBasePath() {
        return System.getProperty("ltf.backend.url", "http://localhost:8080");
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Runs the request on a background thread and reports to the callback on the main thread.
     */
    public <T> void executeAsync(final String method, final String path, final Map<String, Object> params, final Type returnType, final ApiCallback<T> callback) {
        // The whole exchange, parsing included, happens on the pool thread. Only the callback goes
        // to the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // These stay 0 and null if the connection fails before a status arrives. That is
                // why an ApiException code of 0 means no answer.
                int statusCode = 0;
                Map<String, List<String>> headers = null;
                try {
                    String query = encode(params);
                    String url = getBasePath() + path;
                    // GET parameters are appended only when encode returned something. For
                    // example, {countryCode=HU, lang=hu} gives "/ads?countryCode=HU&lang=hu", and
                    // an empty map adds no "?".
                    if (method.equals("GET") && !query.isEmpty()) {
                        url += "?" + query;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Accept", "application/json");
                    // Every method other than GET sends the encoded parameters as a form body,
                    // even when that body is empty.
                    if (!method.equals("GET")) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    statusCode = connection.getResponseCode();
                    headers = connection.getHeaderFields();
                    // HttpURLConnection's getInputStream throws for statuses of 400 and above, so
                    // the error stream is read there instead. It may be null, which read turns
                    // into "".
                    String body = read(statusCode < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    // Only 2xx counts as success, so a 3xx answer also reaches onFailure, with the
                    // body in the message.
                    if (statusCode / 100 != 2) {
                        failure(callback, new ApiException(statusCode, "HTTP " + statusCode + " " + method + " " + path + ": " + body), statusCode, headers);
                        return;
                    }
                    // For a 2xx answer with an empty body, Gson returns null, and onSuccess gets
                    // null.
                    T result = gson.fromJson(body, returnType);
                    success(callback, result, statusCode, headers);
                } catch (IOException | JsonParseException e) {
                    failure(callback, new ApiException(statusCode, e), statusCode, headers);
                }
            }
        });
    }

    private <T> void success(final ApiCallback<T> callback, final T result, final int statusCode, final Map<String, List<String>> headers) {
        // A new Handler on the main looper per outcome. The callback runs only when that looper
        // next processes its queue.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result, statusCode, headers);
            }
        });
    }

    private <T> void failure(final ApiCallback<T> callback, final ApiException e, final int statusCode, final Map<String, List<String>> headers) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e, statusCode, headers);
            }
        });
    }

    private static String encode(Map<String, Object> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // A null value is skipped, and each key and value is URL-encoded as UTF-8. For example,
        // {name="Kiss Anna", email=null, lang="hu"} gives "name=Kiss+Anna&lang=hu". The order is
        // the map's own iteration order.
        for (Map.Entry<String, Object> p : params.entrySet()) {
            if (p.getValue() == null) {
                continue;
            }
            // The separator is added only before a kept entry, so skipped nulls leave no "&&" and
            // no leading "&".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream returns null when the server sent no error body.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }

    /**
     * Date-times travel as ISO-8601 text, e.g. "2099-12-31T23:59:59Z".
     */
    private static class OffsetDateTimeAdapter extends TypeAdapter<OffsetDateTime> {
        /**
         * Writing uses OffsetDateTime.toString, and reading uses OffsetDateTime.parse, so both
         * sides use the ISO-8601 offset format.
         */
        @Override
        public void write(JsonWriter out, OffsetDateTime value) throws IOException {
            out.value(value.toString());
        }

        @Override
        public OffsetDateTime read(JsonReader in) throws IOException {
            try {
                return OffsetDateTime.parse(in.nextString());
            } catch (DateTimeParseException e) {
                // Wrapping the parse error as a JsonParseException lets executeAsync's catch
                // report it through onFailure with the status code.
                throw new JsonParseException(e);
            }
        }
    }
}
