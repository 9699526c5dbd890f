// Part of the stand-in nexGTV server (see ApiServer): the user's own account. UPDATE_PROFILE (the
// profile forms, the mobile number and operator, the profile photo) and the images under <base>image/.
//
// UPDATE_PROFILE is a partial update: what is sent replaces what is kept, what isn't stays. Params:
// - first_name, email, dob ("yyyy-MM-dd" or "yyyy M d", kept as "yyyy-MM-dd"), fb_id, g_id, tw_id: as sent;
// - pin: a new parental PIN; "" (sent with every form save) leaves it as it is;
// - mobile: the verified number (NumberValidation): 10 digits, spaces or dashes are dropped; "" clears it.
//   A new number clears the operator unless selected_operator comes with it;
// - selected_operator: the operator's name from the catalogue's "operators" (case does not matter);
//   "" clears it;
// - the photo: a multipart body's file part "user_image" (any bytes; at most 10 MB) becomes the user's
//   photo, kept in memory and served at <base>image/user/<id>, a new id for each upload; the profile's
//   user_image is that URL;
// - isRemoveImage=1 (MyProfileActivity, after the photo's remove "x"): no photo, user_image "";
// - social_image_url: a social profile's picture URL; user_image unless the user has uploaded a photo.
// A bad mobile, operator or photo changes nothing: 202 with the message, and the profile as it is
// (the content screens keep whatever UPDATE_PROFILE answers as the stored profile).
//
// <base>image/user/<id> is an uploaded photo (404 once replaced or removed); any other <base>image/...
// (the art's public ids, e.g. image/h_240,w_320/mov_dil_ki_baat) is a blank grey PNG of the size the
// URL asks for, made here: the art is not part of this build.
package nexgtv.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Account {

    static final String PHOTO = "photo"; // user map: the uploaded Photo
    static final int MAX_PHOTO_BYTES = 10 * 1024 * 1024;
    static final String[] TEXT_FIELDS = {"first_name", "dob", "email", "fb_id", "g_id", "tw_id"};
    static final int MAX_BLANK_SIDE = 1024;

    /** An uploaded profile photo. */
    static class Photo {
        final String id;
        final String contentType;
        final byte[] bytes;

        Photo(String id, String contentType, byte[] bytes) {
            this.id = id;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final JsonNode catalogue;
    private final Map<String, Map<String, Object>> usersByDevice;
    private final Map<String, byte[]> blanks = new ConcurrentHashMap<>();

    Account(JsonNode catalogue, Map<String, Map<String, Object>> usersByDevice) {
        this.catalogue = catalogue;
        this.usersByDevice = usersByDevice;
    }

    // ---------------------------------------------------------------- UPDATE_PROFILE

    Map<String, Object> updateProfile(ApiServer.Call call) {
        Map<String, Object> user = call.user;
        String base = Browse.base(call), session = call.headers.get("authorization");
        synchronized (user) {
            // Everything is checked first, so a refused call changes nothing.
            String mobile = null, operator = null;
            if (call.params.containsKey("mobile")) {
                mobile = mobile(call.param("mobile"));
                if (mobile == null)
                    return refused("Please enter a valid 10-digit mobile number", user, session, base);
            }
            if (call.params.containsKey(ApiServer.SELECTED_OPERATOR)) {
                String sent = call.param(ApiServer.SELECTED_OPERATOR).trim();
                operator = sent.isEmpty() ? "" : operatorName(catalogue, sent);
                if (operator == null)
                    return refused("Unknown operator: " + sent, user, session, base);
            }
            Multipart.Upload upload = call.files.get(Multipart.FILE_FIELD);
            if (upload != null && upload.bytes.length == 0 && upload.filename.isEmpty())
                upload = null; // a form's empty file field: no file chosen
            if (upload != null && upload.bytes.length == 0)
                return refused("The photo is empty", user, session, base);
            if (upload != null && upload.bytes.length > MAX_PHOTO_BYTES)
                return refused("The photo is too large: 10 MB at most", user, session, base);

            for (String field : TEXT_FIELDS)
                if (call.params.containsKey(field))
                    user.put(field, field.equals("dob") ? ApiServer.normaliseDate(call.param(field)) : call.param(field).trim());
            // pin: a new parental PIN. The sign-up and profile forms send pin="" with every save: that leaves
            // the PIN as it is (else editing the profile would drop the PIN the adult gate asks for).
            if (!call.param("pin").trim().isEmpty())
                user.put("pin", call.param("pin").trim());
            if (mobile != null) {
                if (!mobile.equals(text(user.get("mobile"))) && operator == null)
                    user.put(ApiServer.SELECTED_OPERATOR, ""); // another number: its operator is to be chosen again
                user.put("mobile", mobile);
            }
            if (operator != null)
                user.put(ApiServer.SELECTED_OPERATOR, operator);
            if (call.param("isRemoveImage").trim().equals("1") || call.param("isRemoveImage").trim().equalsIgnoreCase("true")) {
                user.remove(PHOTO);
                user.put("user_image", "");
            }
            if (upload != null) {
                user.put(PHOTO, new Photo(UUID.randomUUID().toString().replace("-", ""), contentType(upload), upload.bytes));
                user.put("user_image", "");
            }
            String social = call.param("social_image_url").trim();
            if (!social.isEmpty() && !user.containsKey(PHOTO))
                user.put("user_image", social);
        }
        return ApiServer.answer(200, "result", ApiServer.profile(user, session, base));
    }

    private static Map<String, Object> refused(String message, Map<String, Object> user, String session, String base) {
        Map<String, Object> answer = ApiServer.answer(202, "error", message);
        answer.put("result", ApiServer.profile(user, session, base));
        return answer;
    }

    /** The profile's user_image: the uploaded photo's URL, else the social picture's, else "". Call with the user locked. */
    static String userImage(Map<String, Object> user, String base) {
        Object photo = user.get(PHOTO);
        if (photo instanceof Photo)
            return base + "image/user/" + ((Photo) photo).id;
        return text(user.get("user_image"));
    }

    /** A mobile number as kept: its 10 digits; "" for ""; null if not one. */
    static String mobile(String sent) {
        String digits = sent.trim().replaceAll("[\\s-]", "");
        if (digits.isEmpty())
            return "";
        return digits.matches("\\d{10}") ? digits : null;
    }

    /** The catalogue's operators as MobileModel reads them: name (what selected_operator holds) and full_name. */
    static List<Map<String, Object>> operators(JsonNode catalogue) {
        List<Map<String, Object>> operators = new ArrayList<>();
        for (JsonNode operator : catalogue.path("operators"))
            operators.add(Browse.fields("name", Browse.text(operator, "name"), "full_name", Browse.text(operator, "full_name")));
        return operators;
    }

    /** The catalogue's name of an operator given by name or full name, any case; null if unknown. */
    static String operatorName(JsonNode catalogue, String sent) {
        for (JsonNode operator : catalogue.path("operators"))
            if (Browse.text(operator, "name").equalsIgnoreCase(sent.trim()) || Browse.text(operator, "full_name").equalsIgnoreCase(sent.trim()))
                return Browse.text(operator, "name");
        return null;
    }

    /** The type the photo was sent with, if an image's; else octet-stream. */
    static String contentType(Multipart.Upload upload) {
        String declared = upload.contentType.trim().toLowerCase();
        return declared.matches("image/[a-z0-9.+-]+") ? declared : "application/octet-stream";
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    // ---------------------------------------------------------------- <base>image/...

    void image(HttpExchange exchange) throws IOException {
        try {
            if (!ApiServer.getOrHead(exchange))
                return;
            String path = exchange.getRequestURI().getPath().substring("/api/image/".length());
            if (path.startsWith("user/")) {
                Photo photo = photo(path.substring("user/".length()));
                if (photo == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Cache-Control", "private, max-age=3600");
                send(exchange, photo.contentType, photo.bytes);
                return;
            }
            exchange.getResponseHeaders().set("Cache-Control", "public, max-age=86400");
            send(exchange, "image/png", blank(path));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The uploaded photo with this id, among all users' current photos; null if none. */
    private Photo photo(String id) {
        if (id.isEmpty())
            return null;
        for (Map<String, Object> user : usersByDevice.values()) {
            synchronized (user) {
                Object photo = user.get(PHOTO);
                if (photo instanceof Photo && ((Photo) photo).id.equals(id))
                    return (Photo) photo;
            }
        }
        return null;
    }

    private static final Pattern WIDTH = Pattern.compile("(?:^|[,/])w_(\\d{1,5})(?=[,/]|$)");
    private static final Pattern HEIGHT = Pattern.compile("(?:^|[,/])h_(\\d{1,5})(?=[,/]|$)");

    /** A blank PNG the size of the URL's w_ and h_ (1 to 1024 pixels each; 1 when absent). */
    private byte[] blank(String path) {
        int width = side(WIDTH.matcher(path)), height = side(HEIGHT.matcher(path));
        String key = width + "x" + height;
        byte[] png = blanks.get(key);
        if (png == null) {
            png = png(width, height);
            if (blanks.size() < 64)
                blanks.put(key, png);
        }
        return png;
    }

    private static int side(Matcher matcher) {
        return matcher.find() ? Math.max(1, Math.min(MAX_BLANK_SIDE, Integer.parseInt(matcher.group(1)))) : 1;
    }

    /** An 8-bit greyscale PNG of one light grey. */
    static byte[] png(int width, int height) {
        byte[] raw = new byte[height * (width + 1)];
        for (int y = 0; y < height; y++) {
            int row = y * (width + 1);
            raw[row] = 0; // filter: none
            for (int x = 1; x <= width; x++)
                raw[row + x] = (byte) 0xE6;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished())
            compressed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A});
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8;  // bit depth
        header[9] = 0;  // colour type: greyscale
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] length = new byte[4], crc = new byte[4], name = type.getBytes(StandardCharsets.US_ASCII);
        putInt(length, 0, data.length);
        CRC32 check = new CRC32();
        check.update(name);
        check.update(data);
        putInt(crc, 0, (int) check.getValue());
        png.writeBytes(length);
        png.writeBytes(name);
        png.writeBytes(data);
        png.writeBytes(crc);
    }

    private static void putInt(byte[] into, int at, int value) {
        into[at] = (byte) (value >>> 24);
        into[at + 1] = (byte) (value >>> 16);
        into[at + 2] = (byte) (value >>> 8);
        into[at + 3] = (byte) value;
    }
}
