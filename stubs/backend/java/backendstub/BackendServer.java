/*
 * Stands in for the app's backend server: a small HTTP server on this machine that answers the
 * calls of io.swagger.client.api.DefaultApi from its own in-memory state (accounts, test results,
 * FCM tokens, the campaign setting) and from the data files languages.json, stations.json and
 * ads.json. Mails are not sent: they go to the outbox and to System.out.
 */
package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each request goes through handle, which merges the query parameters with the form-encoded body,
 * so a body value wins over a query value of the same key. It then dispatches on "METHOD /path" in
 * answer while holding the server's lock, the same lock the public getters take, so a test can
 * read the outbox, results and tokens while requests are served. A RuntimeException while
 * answering becomes a 500 with an error object. A path with no match gives 404, except GET /ads/
 * followed by an id, which serves that ad as an HTML page.
 */
public class BackendServer {

    /**
     * A mail the server has "sent".
     */
    public static class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nSubject: " + subject + "\n\n" + body;
        }
    }

    private static class Account {
        String uuid = UUID.randomUUID().toString();
        String name;
        String email;
        String password;
        String locale;
        String country;
        boolean activated;
        String activationCode;
    }

    private static class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Station dates and the date the client sends back, e.g. "2016-09-30 0:00:00". */
    private static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm:ss");
    private static final DateTimeFormatter DATE_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The server's own mail wording; the result itself uses the language's texts. */
    private static final Map<String, Map<String, String>> MAIL = new HashMap<>();

    static {
        Map<String, String> en = new HashMap<>();
        en.put("greeting", "Dear %s,");
        en.put("hello", "Hello,");
        en.put("activation_subject", "Activate your account");
        en.put("activation_body", "open this link to activate your account:");
        en.put("result_subject", "Lung tumour risk test result");
        en.put("result_body", "the result of the lung tumour risk test:");
        en.put("score", "Score: %s");
        MAIL.put("en_GB", en);
        Map<String, String> hu = new HashMap<>();
        hu.put("greeting", "Kedves %s!");
        hu.put("hello", "Kedves Felhasználó!");
        hu.put("activation_subject", "Fiók aktiválása");
        hu.put("activation_body", "A fiókod aktiválásához nyisd meg ezt a linket:");
        hu.put("result_subject", "Tüdődaganat-kockázati teszt eredménye");
        hu.put("result_body", "A tüdődaganat-kockázati teszt eredménye:");
        hu.put("score", "Pontszám: %s");
        MAIL.put("hu_HU", hu);
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<JsonObject> languages;
    private final List<JsonObject> stations;
    private final List<JsonObject> ads;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByFacebookToken = new HashMap<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> testResults = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> tokens = new LinkedHashMap<>();
    private boolean campaign = true;

    /**
     * Binds to 127.0.0.1 on any free port.
     */
    public BackendServer(File dataDir) throws IOException {
        this(dataDir, 0);
    }

    public BackendServer(File dataDir, int port) throws IOException {
        languages = readList(new File(dataDir, "languages.json"), "languages");
        stations = readList(new File(dataDir, "stations.json"), "stations");
        ads = readList(new File(dataDir, "ads.json"), "ads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Mail> getOutbox() {
        return new ArrayList<>(outbox);
    }

    /**
     * The results sent for each uuid, each as the parameters it came with.
     */
    public synchronized Map<String, List<Map<String, String>>> getTestResults() {
        Map<String, List<Map<String, String>>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<Map<String, String>>> e : testResults.entrySet()) {
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return copy;
    }

    /**
     * The last updateFCMToken of each uuid, as its parameters (token, lang).
     */
    public synchronized Map<String, Map<String, String>> getTokens() {
        return new LinkedHashMap<>(tokens);
    }

    public synchronized void setCampaign(boolean campaign) {
        this.campaign = campaign;
    }

    private static List<JsonObject> readList(File file, String member) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonObject root = new Gson().fromJson(reader, JsonObject.class);
            for (JsonElement e : root.getAsJsonArray(member)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        Reply reply;
        synchronized (this) {
            try {
                reply = answer(method + " " + path, params);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "application/json", error(e.toString()));
            }
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply answer(String request, Map<String, String> params) {
        switch (request) {
            case "GET /ads":
                return json(ads(params.get("countryCode"), params.get("lang")));
            case "POST /register":
                return json(register(params));
            case "POST /registerFacebook":
                return json(registerFacebook(params));
            case "POST /registerAnonymous":
                return json(registerAnonymous(params));
            case "POST /authenticate":
                return json(authenticate(params.get("email"), params.get("password")));
            case "POST /resendActivationCode":
                return resendActivationCode(params.get("email"));
            case "GET /activate":
                return activate(params.get("code"));
            case "POST /sendTestResult":
                testResults.computeIfAbsent(params.get("uuid"), k -> new ArrayList<>()).add(params);
                return json(new JsonObject());
            case "POST /shareResult":
                shareResult(params);
                return json(new JsonObject());
            case "GET /filterStations":
                return json(filterStations(params.get("date")));
            case "POST /updateFCMToken":
                tokens.put(params.get("uuid"), params);
                return json(new JsonObject());
            case "GET /language":
                return json(languageList());
            case "POST /language":
                return texts(params.get("id"));
            case "GET /campaign":
                JsonObject value = new JsonObject();
                value.addProperty("value", campaign);
                return json(value);
            default:
                if (request.startsWith("GET /ads/")) {
                    return adPage(request.substring("GET /ads/".length()));
                }
                return new Reply(404, "application/json", error("not_found"));
        }
    }

    private JsonArray ads(String countryCode, String lang) {
        JsonArray list = new JsonArray();
        for (JsonObject ad : ads) {
            if (ad.get("country").getAsString().equalsIgnoreCase(countryCode) && ad.get("lang").getAsString().equals(lang)) {
                list.add(ad);
            }
        }
        return list;
    }

    private Reply adPage(String id) {
        for (JsonObject ad : ads) {
            if (ad.get("id").getAsString().equals(id)) {
                String title = html(ad.get("title").getAsString());
                return new Reply(200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head>\n<body><h1>" + title + "</h1>\n<p>" + html(ad.get("text").getAsString())
                        + "</p></body></html>\n");
            }
        }
        return new Reply(404, "text/html", "<!DOCTYPE html>\n<html><body><p>No such ad.</p></body></html>\n");
    }

    private JsonObject register(Map<String, String> params) {
        if (accountsByEmail.containsKey(params.get("email"))) {
            return errorObject("email_not_unique");
        }
        Account account = new Account();
        account.name = params.get("name");
        account.email = params.get("email");
        account.password = params.get("password");
        account.locale = params.get("locale");
        account.country = params.get("country");
        account.activationCode = UUID.randomUUID().toString().replace("-", "");
        accounts.put(account.uuid, account);
        accountsByEmail.put(account.email, account);
        sendActivationMail(account);
        return uuidData(account);
    }

    /**
     * The account is keyed by the token it is sent: the same token gives the same account.
     */
    private JsonObject registerFacebook(Map<String, String> params) {
        Account account = accountsByFacebookToken.get(params.get("token"));
        if (account == null) {
            account = new Account();
            account.name = params.get("name");
            account.email = params.get("email");
            account.locale = params.get("locale");
            account.activated = true;
            accounts.put(account.uuid, account);
            accountsByFacebookToken.put(params.get("token"), account);
        }
        return uuidData(account);
    }

    private JsonObject registerAnonymous(Map<String, String> params) {
        Account account = new Account();
        account.country = params.get("country");
        account.locale = params.get("locale");
        account.activated = true;
        accounts.put(account.uuid, account);
        return uuidData(account);
    }

    private JsonObject authenticate(String email, String password) {
        Account account = accountsByEmail.get(email);
        if (account == null || !account.password.equals(password)) {
            return errorObject("invalid_email_or_password");
        }
        JsonObject data = new JsonObject();
        if (account.activated) {
            data.addProperty("uuid", account.uuid);
            data.addProperty("status", "ACTIVE");
        } else {
            data.addProperty("status", "INACTIVE");
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }

    private Reply resendActivationCode(String email) {
        Account account = accountsByEmail.get(email);
        if (account == null) {
            return new Reply(404, "application/json", error("unknown_email"));
        }
        sendActivationMail(account);
        return json(new JsonObject());
    }

    private Reply activate(String code) {
        for (Account account : accounts.values()) {
            if (account.activationCode != null && account.activationCode.equals(code)) {
                account.activated = true;
                return new Reply(200, "text/html", "<!DOCTYPE html>\n<html><body><p>" + html(account.email)
                        + ": account activated.</p></body></html>\n");
            }
        }
        return new Reply(404, "text/html", "<!DOCTYPE html>\n<html><body><p>Unknown activation code.</p></body></html>\n");
    }

    private void sendActivationMail(Account account) {
        Map<String, String> words = mailWords(account.locale);
        String body = greeting(words, account.name) + "\n\n" + words.get("activation_body") + "\n"
                + getUrl() + "/activate?code=" + account.activationCode + "\n";
        send(new Mail(account.email, words.get("activation_subject"), body));
    }

    /**
     * Mails the result to the address given, in the language given, greeting the name given. An
     * unknown language gets the English wording and texts.
     */
    private void shareResult(Map<String, String> params) {
        String lang = params.get("lang");
        Map<String, String> words = mailWords(lang);
        JsonObject texts = languageTexts(MAIL.containsKey(lang) ? lang : "en_GB");
        String colour = new String[]{"green", "yellow", "red"}[Integer.parseInt(params.get("risk"))];
        StringBuilder body = new StringBuilder();
        body.append(greeting(words, params.get("name"))).append("\n\n");
        body.append(words.get("result_body")).append("\n\n");
        appendText(body, texts, "advice_" + colour + "_title");
        body.append(String.format(words.get("score"), params.get("result"))).append("\n\n");
        appendText(body, texts, "advice_" + colour);
        send(new Mail(params.get("email"), words.get("result_subject"), body.toString()));
    }

    private static void appendText(StringBuilder body, JsonObject texts, String key) {
        if (texts != null && texts.has(key)) {
            body.append(texts.get(key).getAsString()).append("\n\n");
        }
    }

    private static Map<String, String> mailWords(String lang) {
        return MAIL.containsKey(lang) ? MAIL.get(lang) : MAIL.get("en_GB");
    }

    private static String greeting(Map<String, String> words, String name) {
        return name == null || name.isEmpty() ? words.get("hello") : String.format(words.get("greeting"), name);
    }

    private void send(Mail mail) {
        outbox.add(mail);
        System.out.println("[BackendServer] mail sent\n" + mail + "\n[BackendServer] end of mail");
    }

    /**
     * The stations modified after date, and the server's date to send next time.
     */
    private JsonObject filterStations(String date) {
        LocalDateTime since = LocalDateTime.parse(date, DATE_IN);
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        JsonArray data = new JsonArray();
        for (JsonObject station : stations) {
            if (LocalDateTime.parse(station.get("modified").getAsString(), DATE_IN).isAfter(since)) {
                data.add(station);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("date", now.format(DATE_OUT));
        response.add("data", data);
        return response;
    }

    private JsonObject languageList() {
        JsonArray data = new JsonArray();
        for (JsonObject language : languages) {
            JsonObject item = new JsonObject();
            item.add("code", language.get("code"));
            item.add("name", language.get("name"));
            item.add("version", language.get("version"));
            data.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }

    private JsonObject languageTexts(String code) {
        for (JsonObject language : languages) {
            if (language.get("code").getAsString().equals(code)) {
                return language.getAsJsonObject("texts");
            }
        }
        return null;
    }

    private Reply texts(String code) {
        JsonObject texts = languageTexts(code);
        if (texts == null) {
            return new Reply(404, "application/json", error("unknown_language"));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> t : texts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", t.getKey());
            item.add("text", t.getValue());
            list.add(item);
        }
        return json(list);
    }

    private static JsonObject uuidData(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("uuid", account.uuid);
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }

    private static JsonObject errorObject(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.add("error", error);
        return response;
    }

    private String error(String message) {
        return gson.toJson(errorObject(message));
    }

    private Reply json(JsonElement body) {
        return new Reply(200, "application/json", gson.toJson(body));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * Runs the server by hand: java backendstub.BackendServer [port], from the project folder.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = new BackendServer(new File("stubs/backend/data"), port);
        server.start();
        System.out.println("Backend stand-in at " + server.getUrl());
        Thread.currentThread().join();
    }
}
