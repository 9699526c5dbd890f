// Part of the stand-in nexGTV server (see ApiServer): packs and subscriptions. SUBSCRIBE_PACK (the
// user's packs, behind the mobile/operator gate), GETPACKS (the packs that unlock an item),
// PURCHASE_URL (the payment page's link) and ACTIVATION_CODE, from the catalogue's "packs",
// "pack_groups" and "operators".
//
// Nothing here grants a pack: the payment page (Pages) only says the payment can't be completed, and
// ACTIVATION_CODE refuses every code. A user holds packs only through ApiServer.grantPack (tests),
// which also records when (the user map's "pack_grants", pack id -> epoch millis).
//
// Catalogue packs: pack_id, name, description, group (a pack_groups entry), price, validity (days),
// autorenew, open_date, close_date, pack_type, payment_types [{pack_type, pack_description}] (web
// payments of the pack itself), and for a store-billed pack (PK481): store, skuid and store_for (the
// pack it is the store's version of, PK100). A pack with store packs for it gets a payment type per
// store pack (packid the store pack's id, SKUID its skuid): the app routes packid PK481 to Google Play.
//
// country_code: the system property "nexgtv.country", read at each call, "IN" by default. In India the
// app shows groupPack; elsewhere it sells only through the store, from the SKUID list.
package nexgtv.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

class Packs {

    static final String GRANTS = "pack_grants";
    static final String OTHER_GROUP = "GRP_OTHER";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final JsonNode catalogue;
    private final Play play;

    Packs(JsonNode catalogue, Play play) {
        this.catalogue = catalogue;
        this.play = play;
    }

    /** The user's pack grant times (pack id -> epoch millis), made on first use. */
    @SuppressWarnings("unchecked")
    static Map<String, Long> grants(Map<String, Object> user) {
        synchronized (user) {
            return (Map<String, Long>) user.computeIfAbsent(GRANTS, key -> new ConcurrentHashMap<>());
        }
    }

    static String country() {
        String country = System.getProperty("nexgtv.country", "IN").trim().toUpperCase(Locale.ROOT);
        return country.isEmpty() ? "IN" : country;
    }

    // ---------------------------------------------------------------- SUBSCRIBE_PACK

    /**
     * SUBSCRIBE_PACK (no params): with no mobile in the profile, 214; with a mobile but no operator,
     * 221; else 200 with result (the user's packs as SubscribeModel rows, the latest first) and
     * activePack (their ids). Always mobile, selected_operator and operator (the catalogue's operators).
     */
    Map<String, Object> subscriptions(ApiServer.Call call) {
        Map<String, Object> user = call.user;
        String mobile, operator;
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> active = new TreeSet<>();
        synchronized (user) {
            mobile = text(user.get("mobile")).trim();
            operator = text(user.get(ApiServer.SELECTED_OPERATOR)).trim();
            Map<String, Long> grants = grants(user);
            for (String packId : Play.userPacks(user)) {
                long granted = grants.computeIfAbsent(packId, key -> System.currentTimeMillis());
                rows.add(subscription(packId, granted, mobile, operator));
                active.add(packId);
            }
        }
        Map<String, Object> answer;
        if (mobile.isEmpty()) {
            answer = ApiServer.answer(214, "error", "Please verify your mobile number");
        } else if (operator.isEmpty()) {
            answer = ApiServer.answer(221, "error", "Please choose your mobile operator");
        } else {
            answer = ApiServer.answer(200, null, null);
            rows.sort(Comparator.comparing((Map<String, Object> row) -> (String) row.get("purchaseTime")).reversed()
                    .thenComparing(row -> (String) row.get("packId")));
        }
        boolean ok = answer.get("error_code").equals(200);
        answer.put("mobile", mobile);
        answer.put(ApiServer.SELECTED_OPERATOR, operator);
        answer.put("operator", Account.operators(catalogue));
        answer.put("result", ok ? rows : List.of());
        answer.put("activePack", ok ? new ArrayList<>(active) : List.of());
        answer.put("last_updated_time", "");
        return answer;
    }

    /** A held pack as SubscribeModel reads it; packDescription is the pack's name (My subscription's title). */
    private Map<String, Object> subscription(String packId, long granted, String mobile, String operator) {
        JsonNode pack = pack(packId);
        LocalDateTime purchase = LocalDateTime.ofInstant(Instant.ofEpochMilli(granted), ZoneId.systemDefault());
        int days = Browse.toInt(text(pack, "validity"));
        String expiry = days > 0 ? purchase.plusDays(days).format(DATE) : "";
        return Browse.fields("packId", packId, "packName", pack == null ? packId : text(pack, "name"),
                "packDescription", pack == null ? packId : text(pack, "name"), "packDetails", text(pack, "description"),
                "packValidity", text(pack, "validity"), "purchaseTime", purchase.format(TIME), "expiryDate", expiry,
                "PM_CLOSEDATE", expiry, "mobile", mobile, "operatorId", operator);
    }

    // ---------------------------------------------------------------- GETPACKS

    /**
     * GETPACKS: code (a charge code). 213 when the code is unknown or no pack unlocks it (outside
     * India: no pack sold through the store does); 220 when the profile has no mobile (the app then
     * verifies the number: buying needs one); else 200 with groupPack (per group of the catalogue, a
     * placeholder record first, which the app turns into its "Activation Code" tile, then the packs),
     * result (the same packs, flat), country_code and SKUID (outside India: the store's products).
     */
    Map<String, Object> packsFor(ApiServer.Call call) {
        String code = call.param("code").trim(), country = country();
        JsonNode item = code.isEmpty() ? null : play.node(code);
        List<JsonNode> offered = new ArrayList<>();
        if (item != null)
            for (String packId : Play.packs(item)) {
                JsonNode pack = pack(packId);
                if (pack != null && !offered.contains(pack))
                    offered.add(pack);
            }
        List<Map<String, Object>> skus = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonNode pack : offered)
            for (JsonNode store : storeVersions(pack))
                if (seen.add(text(store, "skuid")))
                    skus.add(Browse.fields("skuid", text(store, "skuid"), "validity", text(store, "validity")));

        Map<String, Object> answer;
        if (code.isEmpty())
            answer = ApiServer.answer(213, "error", "code is required");
        else if (item == null)
            answer = ApiServer.answer(213, "error", "Unknown charge code: " + code);
        else if (offered.isEmpty())
            answer = ApiServer.answer(213, "error", "No pack is needed or available for this");
        else if (!country.equals("IN") && skus.isEmpty())
            answer = ApiServer.answer(213, "error", "No pack for this is sold in your country");
        else if (text(call.user.get("mobile")).trim().isEmpty())
            answer = ApiServer.answer(220, "error", "Please verify your mobile number to buy a pack");
        else
            answer = ApiServer.answer(200, null, null);
        boolean ok = answer.get("error_code").equals(200);

        List<Map<String, Object>> flat = new ArrayList<>();
        Map<String, List<Map<String, Object>>> byGroup = new LinkedHashMap<>();
        for (JsonNode group : catalogue.path("pack_groups"))
            byGroup.put(text(group, "group"), new ArrayList<>());
        if (ok)
            for (JsonNode pack : offered) {
                Map<String, Object> record = packModel(pack);
                flat.add(record);
                String group = byGroup.containsKey(text(pack, "group")) ? text(pack, "group") : OTHER_GROUP;
                byGroup.computeIfAbsent(group, key -> new ArrayList<>()).add(record);
            }
        List<Map<String, Object>> groups = new ArrayList<>();
        byGroup.forEach((group, records) -> {
            if (records.isEmpty())
                return;
            List<Map<String, Object>> withTile = new ArrayList<>();
            withTile.add(placeholder(group));
            withTile.addAll(records);
            groups.add(Browse.fields("GROUPING", group, "GROUP_DESCRIPTION", groupDescription(group), "record", withTile));
        });
        answer.put("country_code", country);
        answer.put("groupPack", groups);
        answer.put("result", flat);
        answer.put("SKUID", ok && !country.equals("IN") ? skus : List.of());
        answer.put("last_updated_time", "");
        return answer;
    }

    /** A pack as PackModel reads it, with its payment types (pack_type_charge, never empty). */
    private Map<String, Object> packModel(JsonNode pack) {
        List<Map<String, Object>> types = new ArrayList<>();
        String id = text(pack, "pack_id");
        if (!text(pack, "store").isEmpty()) {
            types.add(paymentType(id, text(pack, "store"), text(pack, "description"), text(pack, "skuid")));
        } else {
            for (JsonNode type : pack.path("payment_types"))
                types.add(paymentType(id, text(type, "pack_type"), text(type, "pack_description"), ""));
            for (JsonNode store : storeVersions(pack))
                if (!text(store, "pack_id").equals(id))
                    types.add(paymentType(text(store, "pack_id"), text(store, "store"), text(store, "description"), text(store, "skuid")));
        }
        return Browse.fields("GROUPING", text(pack, "group"), "PM_CHARGECODE", id, "PM_NAME", text(pack, "name"),
                "PM_PRICE", text(pack, "price"), "PM_VALIDITY", text(pack, "validity"), "PM_DESCRIPTION", text(pack, "description"),
                "PM_AUTORENEWFLAG", text(pack, "autorenew").isEmpty() ? "N" : text(pack, "autorenew"),
                "PM_OPENDATE", text(pack, "open_date"), "PM_CLOSEDATE", text(pack, "close_date"), "pack_type", text(pack, "pack_type"),
                "pack_type_charge", types);
    }

    private static Map<String, Object> paymentType(String packId, String type, String description, String sku) {
        return Browse.fields("packid", packId, "pack_type", type, "pack_description", description, "SKUID", sku);
    }

    /** The first record of a group, which the app replaces with its "Activation Code" tile. */
    private static Map<String, Object> placeholder(String group) {
        return Browse.fields("GROUPING", group, "PM_CHARGECODE", "", "PM_NAME", "Activation Code", "PM_PRICE", "", "PM_VALIDITY", "",
                "PM_DESCRIPTION", "Activation Code", "PM_AUTORENEWFLAG", "N", "PM_OPENDATE", "", "PM_CLOSEDATE", "", "pack_type", "activation_code",
                "pack_type_charge", List.of());
    }

    private String groupDescription(String group) {
        for (JsonNode node : catalogue.path("pack_groups"))
            if (text(node, "group").equals(group))
                return text(node, "description");
        return "More packs";
    }

    /** The store-billed packs for a pack: itself if it is one, else those whose store_for it is. */
    private List<JsonNode> storeVersions(JsonNode pack) {
        List<JsonNode> stores = new ArrayList<>();
        if (!text(pack, "store").isEmpty()) {
            stores.add(pack);
            return stores;
        }
        for (JsonNode other : catalogue.path("packs"))
            if (!text(other, "store").isEmpty() && text(other, "store_for").equalsIgnoreCase(text(pack, "pack_id")))
                stores.add(other);
        return stores;
    }

    /** The catalogue's pack with this id, or null. */
    JsonNode pack(String id) {
        for (JsonNode pack : catalogue.path("packs"))
            if (text(pack, "pack_id").equalsIgnoreCase(id == null ? "" : id.trim()))
                return pack;
        return null;
    }

    // ---------------------------------------------------------------- PURCHASE_URL

    /**
     * PURCHASE_URL: charge_code, pack_code (the chosen payment type's packid), amount and validity (not
     * trusted: the page shows the catalogue's). 200 with result, the server's payment page
     * <base>page/pay?pack_code=..&charge_code=.. (which grants nothing); 202 for an unknown item or pack,
     * a pack that doesn't unlock the item, or a store-billed pack (bought in the store, not here).
     */
    Map<String, Object> purchaseUrl(ApiServer.Call call) {
        String code = call.param("charge_code").trim(), packId = call.param("pack_code").trim();
        JsonNode item = code.isEmpty() ? null : play.node(code);
        if (item == null)
            return ApiServer.answer(202, "error", code.isEmpty() ? "charge_code is required" : "Unknown charge code: " + code);
        JsonNode pack = pack(packId);
        if (pack == null)
            return ApiServer.answer(202, "error", packId.isEmpty() ? "pack_code is required" : "Unknown pack: " + packId);
        if (!text(pack, "store").isEmpty())
            return ApiServer.answer(202, "error", "This pack is bought through " + text(pack, "store"));
        boolean unlocks = false;
        for (String id : Play.packs(item))
            unlocks |= id.equalsIgnoreCase(text(pack, "pack_id"));
        if (!unlocks)
            return ApiServer.answer(202, "error", "This pack doesn't include this");
        return ApiServer.answer(200, "result", Browse.base(call) + "page/pay?pack_code=" + encode(text(pack, "pack_id"))
                + "&charge_code=" + encode(code));
    }

    // ---------------------------------------------------------------- ACTIVATION_CODE

    /**
     * ACTIVATION_CODE: couponcode (and charge_code). No code is valid here: every one, an empty one
     * too, is refused with 202 and nothing changes.
     */
    Map<String, Object> activationCode(ApiServer.Call call) {
        return ApiServer.answer(202, "error", "This activation code is not valid");
    }

    // ---------------------------------------------------------------- helpers

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static String text(JsonNode node, String field) {
        return node == null ? "" : Browse.text(node, field);
    }
}
