// Stand-in for the nexGTV backend, which can't be had: a small working server on the JDK's HTTP
// server that answers the app's API calls (the README lists them) from its catalogue file
// (stubs/server/catalogue.json) and keeps each device's profile and session in memory.
// Every answer is HTTP 200 with the outcome in the JSON's error_code, as the app expects.
// Besides <base>=/api/<name> calls: <base>image/... (profile photos, blank art: Account) and
// <base>page/... (privacy, about, faq, help, coupon, pay: Pages). A multipart/form-data body's text
// parts are read as params and its file parts go to Call.files (Multipart).
package nexgtv.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ApiServer {

    /**
     * One API call: its form or query parameters, its headers, the caller's user, if any, and the file
     * parts of a multipart body by field name (text parts are among the params).
     */
    static class Call {
        final Map<String, String> params;
        final Map<String, String> headers;
        final Map<String, Object> user;
        final Map<String, Multipart.Upload> files;

        Call(Map<String, String> params, Map<String, String> headers, Map<String, Object> user) {
            this(params, headers, user, Map.of());
        }

        Call(Map<String, String> params, Map<String, String> headers, Map<String, Object> user, Map<String, Multipart.Upload> files) {
            this.params = params;
            this.headers = headers;
            this.user = user;
            this.files = files;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    interface Endpoint {
        Map<String, Object> answer(Call call);
    }

    static final String[] PROFILE_FIELDS = {"first_name", "mobile", "dob", "email", "fb_id", "g_id", "tw_id", "user_image"};
    /** Kept with the profile (NumberValidation saves it with mobile) and answered with it. */
    static final String SELECTED_OPERATOR = "selected_operator";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    public final JsonNode catalogue;
    final Map<String, Map<String, Object>> usersByDevice = new ConcurrentHashMap<>();
    final Map<String, Map<String, Object>> usersBySession = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Endpoint> openEndpoints = new HashMap<>();

    public ApiServer(int port, File catalogueFile) throws IOException {
        catalogue = mapper.readTree(catalogueFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/api/", this::handle);
        Account account = new Account(catalogue, usersByDevice);
        server.createContext("/api/image/", account::image); // <base>image/...: profile photos and blank art
        server.createContext("/api/page/", new Pages(catalogue)::page); // <base>page/...: the info and payment pages
        openEndpoints.put("sign_up", this::signUp);
        openEndpoints.put("build_version", call -> answer(200, "result", catalogue.get("build")));
        openEndpoints.put("update_device_token", this::updateDeviceToken);
        openEndpoints.put("instruction", call -> answer(200, "result", catalogue.get("instruction")));
        endpoints.put("update_profile", account::updateProfile);
        Browse browse = new Browse(mapper, catalogue);
        endpoints.put("live_tv_tabs", browse::tabs);
        endpoints.put("url", browse::content);
        endpoints.put("category", browse::categories);
        endpoints.put("live_tv_channel", browse::channels);
        Guide guide = new Guide(catalogue, browse);
        endpoints.put("browse_all_channel", guide::allChannels);
        endpoints.put("live_tv_epg", guide::epg);
        endpoints.put("reminder", guide::reminder);
        endpoints.put("language_filter", this::languages);
        endpoints.put("catlogue_filter", call -> answer(200, "result", catalogue.get("genres")));
        Play play = new Play(catalogue, browse);
        endpoints.put("getvideourl", play::videoUrl);
        endpoints.put("recommend", play::recommend);
        endpoints.put("playlist", play::playlist);
        Packs packs = new Packs(catalogue, play);
        endpoints.put("subscribe_pack", packs::subscriptions);
        endpoints.put("getpacks", packs::packsFor); // its 220 for no session is the app's "verify the mobile first" too
        endpoints.put("purchase_url", packs::purchaseUrl);
        endpoints.put("activation_code", packs::activationCode);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer(port, new File(System.getProperty("nexgtv.catalogue", "stubs/server/catalogue.json")));
        api.server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Gives the session's user a pack, as a purchase or an activation code would: GETVIDEOURL then
     * plays the premium items of that pack, and SUBSCRIBE_PACK lists it from now for the pack's
     * validity (granting a held pack again renews it from now). Only tests call it; nothing in the app
     * grants a pack here: the payment page and ACTIVATION_CODE never do.
     */
    public void grantPack(String sessionId, String packId) {
        Map<String, Object> user = usersBySession.get(sessionId);
        if (user == null)
            throw new IllegalArgumentException("Unknown session: " + sessionId);
        synchronized (user) {
            Packs.grants(user).put(packId, System.currentTimeMillis());
            Play.userPacks(user).add(packId);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("nexGTV stand-in API on http://127.0.0.1:" + api.port() + "/api/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, Multipart.Upload> files = new HashMap<>();
        String boundary = Multipart.boundary(exchange.getRequestHeaders().getFirst("Content-Type"));
        boolean readable = true;
        if (boundary != null)
            readable = Multipart.parse(body, boundary, params, files);
        else
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((key, values) -> headers.put(key.toLowerCase(), values.get(0)));

        Map<String, Object> answer;
        Endpoint open = openEndpoints.get(name), endpoint = endpoints.get(name);
        if (open != null) {
            answer = !readable ? answer(202, "error", "The form could not be read")
                    : open.answer(new Call(params, headers, usersBySession.get(String.valueOf(headers.get("authorization"))), files));
        } else if (endpoint != null) {
            Map<String, Object> user = usersBySession.get(String.valueOf(headers.get("authorization")));
            answer = user == null ? answer(220, "error", "Session expired")
                    : !readable ? answer(202, "error", "The form could not be read")
                    : endpoint.answer(new Call(params, headers, user, files));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] json = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    static Map<String, Object> answer(int code, String key, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error_code", code);
        String message = code == 200 || code == 212 ? "" : String.valueOf(value);
        answer.put("error_string", message);
        answer.put("error_message", message);
        if (key != null)
            answer.put(key, value);
        return answer;
    }

    /** SIGN_UP: the device's user (made on its first call) with a new session. */
    private Map<String, Object> signUp(Call call) {
        String device = call.param("device_id");
        if (device.isEmpty())
            return answer(201, "error", "device_id is required");
        Map<String, Object> user = usersByDevice.computeIfAbsent(device, key -> {
            Map<String, Object> created = new LinkedHashMap<>();
            for (String field : PROFILE_FIELDS)
                created.put(field, "");
            created.put(SELECTED_OPERATOR, "");
            return created;
        });
        user.put("device_token", call.param("device_token"));
        String session = UUID.randomUUID().toString();
        usersBySession.put(session, user);
        return answer(212, "result", profile(user, session, Browse.base(call)));
    }

    private Map<String, Object> updateDeviceToken(Call call) {
        if (call.params.containsKey("notification_status") && call.user == null)
            return answer(220, "error", "Session expired");
        if (call.user != null) {
            call.user.put("device_token", call.param("device_token"));
            if (call.params.containsKey("notification_status"))
                call.user.put("notification_status", call.param("notification_status"));
        }
        return answer(200, null, null);
    }

    /**
     * LANGUAGE_FILTER: the catalogue's languages, each with the user's block state; a call that names a
     * language_code sets that language's state to its isBlock first.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> languages(Call call) {
        Set<String> blocked = (Set<String>) call.user.computeIfAbsent("blocked_languages", key -> ConcurrentHashMap.newKeySet());
        if (call.params.containsKey("language_code")) {
            if (call.param("isBlock").equals("1"))
                blocked.add(call.param("language_code"));
            else
                blocked.remove(call.param("language_code"));
        }
        List<Map<String, Object>> languages = new ArrayList<>();
        for (JsonNode language : catalogue.get("languages")) {
            Map<String, Object> row = mapper.convertValue(language, Map.class);
            row.put("isBlock", blocked.contains(language.get("language_code").asText()) ? "1" : "0");
            languages.add(row);
        }
        return answer(200, "result", languages);
    }

    /**
     * The profile as SIGN_UP and UPDATE_PROFILE answer it; base (the server's as the caller sees it)
     * makes the URL of an uploaded photo.
     */
    static Map<String, Object> profile(Map<String, Object> user, String session, String base) {
        Map<String, Object> profile = new LinkedHashMap<>();
        synchronized (user) {
            profile.put("sessionId", session == null ? "" : session);
            for (String field : PROFILE_FIELDS)
                profile.put(field, user.get(field) == null ? "" : user.get(field));
            profile.put("user_image", Account.userImage(user, base));
            profile.put(SELECTED_OPERATOR, user.get(SELECTED_OPERATOR) == null ? "" : user.get(SELECTED_OPERATOR));
            // Always there, "" until one is set: the content screens' age gate reads a profile without the key
            // as "no PIN" whatever the age, and would ask an under-18 user to create one.
            profile.put("pin", user.getOrDefault("pin", ""));
        }
        return profile;
    }

    /** "yyyy-MM-dd" from that form or from "yyyy M d". */
    static String normaliseDate(String date) {
        String[] parts = date.trim().split("[ -]+");
        if (parts.length != 3)
            return "";
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** For the handlers of GET and HEAD only (images, pages): false, with a 405 sent, for any other method. */
    static boolean getOrHead(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("GET") || method.equals("HEAD"))
            return true;
        exchange.getResponseHeaders().set("Allow", "GET, HEAD");
        exchange.sendResponseHeaders(405, -1);
        return false;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
