// Part of the stand-in nexGTV server (see ApiServer): the browse endpoints. They answer from the
// catalogue's menus, categories, channels and assets, with real filtering and paging.
//
// Catalogue shapes used here:
// - menus.home: the home menu; each entry's "tabs" are its section's tabs, which take menu_name,
//   menu_fix_flag and "filter" from their home menu. menus.livetv / movie / vod: the tab lists.
//   A tab's "filter" ({field: id}) says what it lists; header_tab_filter names a tab by menu_id.
// - categories: a flat tree (type, parent "" = top level); content sits in any category below.
// - channels: live TV, each with a daily "schedule" of {progtime "HH:mm", title}; a programme runs
//   until the next one starts. Live rows are the programme on air now (server clock).
// - assets: movies and videos (type movie|vod), duration in minutes.
// language, genre and pack are lists of ids; a filter on them matches any of the ids given.
package nexgtv.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Browse {

    static final String[] MENU_FIELDS = {"menu_id", "menu_name", "type", "show_type", "call_category",
            "image_public_id_active", "image_public_id_inactive", "menu_fix_flag"};

    private final ObjectMapper mapper;
    private final JsonNode catalogue;
    private final Map<String, JsonNode> tabs = new HashMap<>();
    private final Map<String, List<JsonNode>> sections = new HashMap<>();
    private final Map<String, String> parents = new HashMap<>();

    Browse(ObjectMapper mapper, JsonNode catalogue) {
        this.mapper = mapper;
        this.catalogue = catalogue;
        for (JsonNode menu : catalogue.path("menus").path("home")) {
            List<JsonNode> section = new ArrayList<>();
            for (JsonNode tab : menu.path("tabs")) {
                ObjectNode resolved = tab.deepCopy();
                for (String field : new String[]{"menu_name", "menu_fix_flag", "filter"})
                    if (!resolved.has(field) && menu.has(field))
                        resolved.set(field, menu.get(field));
                section.add(resolved);
                tabs.put(key(text(tab, "menu_id")), resolved);
            }
            sections.put(text(menu, "menu_id"), section);
        }
        for (String type : new String[]{"livetv", "movie", "vod"})
            for (JsonNode tab : catalogue.path("menus").path(type))
                tabs.put(key(text(tab, "menu_id")), tab);
        for (JsonNode category : catalogue.path("categories"))
            parents.put(text(category, "category_code"), text(category, "parent"));
    }

    // ---------------------------------------------------------------- endpoints

    /** LIVE_TV_TABS: a home section's tabs (content_type), the home menu (home=1) or a tab list (type). */
    Map<String, Object> tabs(ApiServer.Call call) {
        List<Object> result = new ArrayList<>();
        String contentType = call.param("content_type"), type = kind(call.param("type"));
        if (!contentType.isEmpty()) {
            for (JsonNode menu : catalogue.path("menus").path("home"))
                if (contentType.equalsIgnoreCase(text(menu, "menu_fix_flag")) || contentType.equalsIgnoreCase(text(menu, "menu_name"))
                        || contentType.equalsIgnoreCase(text(menu, "menu_id")))
                    for (JsonNode tab : sections.get(text(menu, "menu_id")))
                        result.add(menuEntry(tab, ""));
        } else if (call.param("home").equals("1")) {
            for (JsonNode menu : catalogue.path("menus").path("home"))
                result.add(menuEntry(menu, ""));
        } else if (call.param("type").isEmpty()) {
            return ApiServer.answer(202, "error", "type, content_type or home is required");
        } else if (!type.isEmpty()) {
            for (JsonNode tab : catalogue.path("menus").path(type))
                result.add(menuEntry(tab, type));
        }
        return list(result, result.size());
    }

    /**
     * URL: content rows. quicky=N (movies and videos of N minutes or less), else type=livetv|movie|vod,
     * else (home=1) all three interleaved. Filtered by header_tab_filter, category_code, language,
     * genre and search_text; paged by limit and page_no (from 1) when limit is given.
     */
    Map<String, Object> content(ApiServer.Call call) {
        Predicate<JsonNode> filter = filter(call, true);
        String base = base(call), type = call.param("type");
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> rows = new ArrayList<>();
        if (!call.param("quicky").isEmpty()) {
            int minutes = toInt(call.param("quicky"));
            for (JsonNode asset : catalogue.path("assets"))
                if (filter.test(asset) && toInt(text(asset, "duration")) <= minutes)
                    rows.add(assetRow(asset, base));
        } else if (!type.isEmpty()) {
            rows = rows(kind(type), filter, base, now);
        } else {
            rows = interleave(rows("livetv", filter, base, now), rows("movie", filter, base, now), rows("vod", filter, base, now));
        }
        String search = call.param("search_text").trim().toLowerCase(Locale.ROOT);
        if (!search.isEmpty())
            rows.removeIf(row -> !(row.get("name") + "\n" + row.get("title")).toLowerCase(Locale.ROOT).contains(search));
        int count = rows.size(), limit = toInt(call.param("limit")), page = Math.max(1, toInt(call.param("page_no")));
        if (limit > 0)
            rows = rows.subList((int) Math.min(count, (long) (page - 1) * limit), (int) Math.min(count, (long) page * limit));
        return list(rows, count);
    }

    /**
     * CATEGORY: the categories of a type (livetv|movie|vod) under category_code (top level when absent)
     * that hold content passing header_tab_filter, language and genre; videoCount counts that content.
     */
    Map<String, Object> categories(ApiServer.Call call) {
        String type = kind(call.param("type")), parent = call.param("category_code"), base = base(call);
        List<JsonNode> content = pool(type, filter(call, false));
        List<Object> result = new ArrayList<>();
        for (JsonNode category : catalogue.path("categories")) {
            String code = text(category, "category_code");
            if (!kind(text(category, "type")).equals(type) || !text(category, "parent").equals(parent))
                continue;
            int videos = count(code, content);
            if (videos == 0)
                continue;
            int children = 0;
            for (JsonNode child : catalogue.path("categories"))
                if (text(child, "parent").equals(code) && count(text(child, "category_code"), content) > 0)
                    children++;
            result.add(fields("category_code", code, "category_name", text(category, "category_name"),
                    "category_image", image(base, text(category, "image_public_id")), "image_public_id", text(category, "image_public_id"),
                    "subcategory_count", String.valueOf(children), "videoCount", String.valueOf(videos)));
        }
        return list(result, result.size());
    }

    /** LIVE_TV_CHANNEL: the channels A to Z, optionally by type, category_code, language and genre. */
    Map<String, Object> channels(ApiServer.Call call) {
        String type = call.param("type"), base = base(call);
        List<JsonNode> channels = type.isEmpty() || kind(type).equals("livetv") ? pool("livetv", filter(call, true)) : new ArrayList<>();
        channels.sort(Comparator.comparing(channel -> text(channel, "channel_name").toLowerCase(Locale.ROOT)));
        List<Object> result = new ArrayList<>();
        for (JsonNode channel : channels)
            result.add(fields("_id", Map.of("$id", text(channel, "channel_code")), "code", text(channel, "code"),
                    "channel_code", text(channel, "channel_code"), "channel_name", text(channel, "channel_name"),
                    "channel_image", image(base, text(channel, "image_public_id")), "image_public_id", text(channel, "image_public_id"),
                    "epg_id", text(channel, "channel_code"), "pack", channel.path("pack"), "type", "livetv",
                    "livetv_content_availability", text(channel, "content_availability"), "livetv_type", text(channel, "content_type")));
        return list(result, result.size());
    }

    // ---------------------------------------------------------------- rows

    private List<Map<String, Object>> rows(String type, Predicate<JsonNode> filter, String base, LocalDateTime now) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonNode node : pool(type, filter))
            rows.add(type.equals("livetv") ? onAir(node, now, base) : assetRow(node, base));
        return rows;
    }

    /** A movie or video as HomeModel / MoviesModel / VodModel read it. */
    Map<String, Object> assetRow(JsonNode asset, String base) {
        @SuppressWarnings("unchecked")
        Map<String, Object> row = mapper.convertValue(asset, LinkedHashMap.class);
        int minutes = toInt(text(asset, "duration"));
        row.putAll(fields("title", text(asset, "name"), "_id", text(asset, "code"), "content_id", text(asset, "code"),
                "hours", two(minutes / 60), "min", two(minutes % 60), "sec", two(toInt(text(asset, "sec"))),
                "image", image(base, text(asset, "image_public_id"))));
        fields("url", "", "trailor", "", "noOfView", "0", "viewsCount", "0", "isQuicky", "0", "international_rights", "yes",
                "download_rights", "no", "channel_name", "", "channel_logo", "", "channel_logo_id", "", "logo", "",
                "bit_frame", List.of()).forEach(row::putIfAbsent);
        return row;
    }

    /** A channel's day: its programmes by start time, each running until the next one starts. */
    static List<Map<String, Object>> schedule(JsonNode channel) {
        List<JsonNode> entries = new ArrayList<>();
        channel.path("schedule").forEach(entries::add);
        if (entries.isEmpty())
            entries.add(JsonNodeFactory.instance.objectNode().put("progtime", "00:00").put("title", text(channel, "channel_name")));
        entries.sort(Comparator.comparingInt(entry -> minutes(text(entry, "progtime"))));
        List<Map<String, Object>> day = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            JsonNode entry = entries.get(i);
            int start = minutes(text(entry, "progtime")), end = minutes(text(entries.get((i + 1) % entries.size()), "progtime"));
            String image = text(entry, "image_public_id").isEmpty() ? text(channel, "image_public_id") : text(entry, "image_public_id");
            String time = String.format("%02d:%02d", start / 60, start % 60);
            day.add(fields("_id", text(channel, "channel_code") + "-" + time.replace(":", ""),
                    "progtime", time, "duration", String.valueOf(Math.floorMod(end - start - 1, 24 * 60) + 1),
                    "title", text(entry, "title"), "synopsis", text(entry, "synopsis"), "image_public_id", image));
        }
        return day;
    }

    /** The row of what a channel shows at the given time. */
    Map<String, Object> onAir(JsonNode channel, LocalDateTime now, String base) {
        List<Map<String, Object>> day = schedule(channel);
        int minute = now.getHour() * 60 + now.getMinute(), current = day.size() - 1;
        for (int i = 0; i < day.size(); i++)
            if (minutes((String) day.get(i).get("progtime")) <= minute)
                current = i;
        LocalDate date = minutes((String) day.get(current).get("progtime")) <= minute ? now.toLocalDate() : now.toLocalDate().minusDays(1);
        return show(channel, day.get(current), date, (String) day.get((current + 1) % day.size()).get("title"), base);
    }

    /** One programme of a channel on a date, as ShowModel (and HomeModel for home rows) reads it. */
    Map<String, Object> show(JsonNode channel, Map<String, Object> programme, LocalDate date, String nextTitle, String base) {
        int duration = toInt((String) programme.get("duration"));
        LocalDateTime end = date.atStartOfDay().plusMinutes(minutes((String) programme.get("progtime")) + duration);
        String code = text(channel, "code"), channelCode = text(channel, "channel_code"), logo = text(channel, "image_public_id");
        String picture = (String) programme.get("image_public_id");
        return fields("_id", programme.get("_id"), "id", programme.get("_id"), "code", code, "type", "livetv",
                "name", text(channel, "channel_name"), "title", programme.get("title"), "synopsis", programme.get("synopsis"),
                "content_id", code, "content_type", text(channel, "content_type"), "content_availability", text(channel, "content_availability"),
                "is_adult", text(channel, "is_adult"), "rating", text(channel, "rating"),
                "progtime", programme.get("progtime"), "progdate", date.toString(), "duration", String.valueOf(duration),
                "end_timestamp", String.valueOf(end.atZone(ZoneId.systemDefault()).toEpochSecond()),
                "hours", two(duration / 60), "min", two(duration % 60), "sec", "00",
                "image_public_id", picture, "epg_image_public_id", picture, "image", image(base, picture), "logo", image(base, picture),
                "channel", text(channel, "channel_name"), "channel_id", channelCode, "channel_code", channelCode,
                "channel_name", text(channel, "channel_name"), "channel_logo_id", logo, "channel_image_public_id", logo,
                "channel_logo", image(base, logo), "channel_image", image(base, logo),
                "epg_id", channelCode, "epgid", channelCode, "livetv_type", text(channel, "content_type"), "livetv_code", code,
                "isReminded", "0", "nextTitle", nextTitle, "url", "", "trailor", "", "viewsCount", "0",
                "pack", channel.path("pack"), "bit_frame", List.of());
    }

    // ---------------------------------------------------------------- filtering

    /** The channels (livetv) or assets of a type that pass the filter; nothing for other types. */
    List<JsonNode> pool(String type, Predicate<JsonNode> filter) {
        List<JsonNode> pool = new ArrayList<>();
        if (!type.isEmpty())
            for (JsonNode node : catalogue.path(type.equals("livetv") ? "channels" : "assets"))
                if ((type.equals("livetv") || kind(text(node, "type")).equals(type)) && filter.test(node))
                    pool.add(node);
        return pool;
    }

    /**
     * The call's header_tab_filter (an unknown tab matches nothing), language, genre and, if asked,
     * category_code; leaving out what is only in languages the user has blocked (LANGUAGE_FILTER).
     */
    Predicate<JsonNode> filter(ApiServer.Call call, boolean byCategory) {
        Set<String> blocked = new HashSet<>();
        Object codes = call.user == null ? null : call.user.get("blocked_languages");
        for (JsonNode language : catalogue.path("languages"))
            if (codes instanceof Set && ((Set<?>) codes).contains(text(language, "language_code")))
                blocked.add(text(language, "language_id"));
        Predicate<JsonNode> filter = node -> blocked.isEmpty() || node.path("language").size() == 0
                || !blocked.containsAll(mapper.convertValue(node.path("language"), List.class));
        String tabId = call.param("header_tab_filter");
        if (!tabId.isEmpty()) {
            JsonNode tab = tabs.get(key(tabId));
            if (tab == null)
                return node -> false;
            for (Map.Entry<String, JsonNode> rule : tab.path("filter").properties())
                filter = filter.and(node -> matches(node, rule.getKey(), rule.getValue().asText()));
        }
        for (String field : byCategory ? new String[]{"category_code", "language", "genre"} : new String[]{"language", "genre"})
            if (!call.param(field).trim().isEmpty())
                filter = filter.and(node -> matches(node, field, call.param(field)));
        return filter;
    }

    /** Whether a catalogue node's field holds any of the comma-separated ids (categories: or one below). */
    private boolean matches(JsonNode node, String field, String wanted) {
        for (String id : wanted.split(",")) {
            id = id.trim();
            if (id.isEmpty())
                continue;
            if (field.equals("category_code") ? within(text(node, field), id) : node.path(field).isArray() ? contains(node.path(field), id)
                    : text(node, field).equalsIgnoreCase(id))
                return true;
        }
        return false;
    }

    private boolean within(String category, String ancestor) {
        for (int depth = 0; category != null && !category.isEmpty() && depth < 20; depth++, category = parents.get(category))
            if (category.equalsIgnoreCase(ancestor))
                return true;
        return false;
    }

    private int count(String category, List<JsonNode> content) {
        int count = 0;
        for (JsonNode node : content)
            if (within(text(node, "category_code"), category))
                count++;
        return count;
    }

    private static boolean contains(JsonNode array, String id) {
        for (JsonNode element : array)
            if (element.asText().equalsIgnoreCase(id))
                return true;
        return false;
    }

    // ---------------------------------------------------------------- helpers

    /** livetv, movie or vod for the spellings the app uses; "" for anything else. */
    static String kind(String type) {
        switch (type.trim().toLowerCase(Locale.ROOT)) {
            case "livetv": case "live tv": case "live": return "livetv";
            case "movie": case "movies": return "movie";
            case "vod": return "vod";
            default: return "";
        }
    }

    private Map<String, Object> menuEntry(JsonNode tab, String type) {
        Map<String, Object> entry = new LinkedHashMap<>();
        for (String field : MENU_FIELDS)
            entry.put(field, text(tab, field));
        entry.put("type", text(tab, "type").isEmpty() ? type : text(tab, "type"));
        entry.put("show_type", text(tab, "show_type").isEmpty() ? text(tab, "menu_name") : text(tab, "show_type"));
        entry.put("call_category", text(tab, "call_category").isEmpty() ? "0" : text(tab, "call_category"));
        return entry;
    }

    static Map<String, Object> list(List<?> rows, int count) {
        Map<String, Object> answer = ApiServer.answer(200, null, null);
        answer.put("count", count);
        answer.put("last_updated_time", "");
        answer.put("result", rows);
        return answer;
    }

    static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @SafeVarargs
    private static List<Map<String, Object>> interleave(List<Map<String, Object>>... lists) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0, left = 1; left > 0; i++) {
            left = 0;
            for (List<Map<String, Object>> list : lists)
                if (i < list.size()) {
                    out.add(list.get(i));
                    left++;
                }
        }
        return out;
    }

    /** The server's base as the app sees it, e.g. "http://10.0.2.2:8080/api/". */
    static String base(ApiServer.Call call) {
        String host = call.headers.get("host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:8080" : host) + "/api/";
    }

    /** A full image URL for the fields the app loads as they are, in AppUtils.makeCloudinaryImageUrl's form. */
    static String image(String base, String publicId) {
        return publicId.isEmpty() ? "" : base + "image/h_240,w_320/" + publicId;
    }

    static String text(JsonNode node, String field) {
        return node.path(field).asText("");
    }

    private static String key(String id) {
        return id.trim().toLowerCase(Locale.ROOT);
    }

    private static String two(int value) {
        return String.format("%02d", value);
    }

    static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return toInt(parts[0]) * 60 + (parts.length > 1 ? toInt(parts[1]) : 0);
    }

    static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
