// Part of the stand-in nexGTV server (see ApiServer): playing and what goes with it. GETVIDEOURL (the
// entitlement check that gives the stream), RECOMMEND (the player's "recommended" list) and PLAYLIST
// (the user's playlists), from the catalogue's assets and channels.
//
// Entitlement (GETVIDEOURL), in this order:
// - an item the catalogue marks "verify_mobile": true needs the profile's mobile: 214 while it is empty.
//   It comes before 219 because the app sends 214 to NumberValidation, and the purchase flow behind 219
//   (operator billing, SUBSCRIBE_PACK) wants a verified number first: verify, then buy;
// - a premium item (content_availability other than "free") needs one of its packs among the user's
//   (the user map's "packs", a Set of pack ids), or a store-billed pack for one of them (a catalogue
//   pack's "store_for": PK481 is PK100 bought through Google Play): 219 otherwise. Nothing in the app
//   grants a pack; tests do, through ApiServer.grantPack.
// The age gate of adult items (is_adult "yes") is the app's own, from the profile's dob and pin.
// Nothing here changes state on GETVIDEOURL: the home screen's Resume card asks it for the last played
// item's data too.
//
// Item ids: assets go by their code (MOV001, VOD001), which is also their rows' _id. Channels go by
// their code (LIV001), their channel_code (CHN001) or a programme _id of their rows ("CHN001-0600"),
// which is what live rows carry as _id.
//
// Playlists are kept in the user map under "playlists": ids PL1, PL2... per user, PL1 being "default",
// made on the first playlist call. They hold catalogue codes, in the order added, each once.
package nexgtv.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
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

class Play {

    static final String DEFAULT_PLAYLIST = "default";

    private final JsonNode catalogue;
    private final Browse browse;

    Play(JsonNode catalogue, Browse browse) {
        this.catalogue = catalogue;
        this.browse = browse;
    }

    /** A movie, a video or a channel of the catalogue. */
    private static class Item {
        final JsonNode node;
        final boolean live;

        Item(JsonNode node, boolean live) {
            this.node = node;
            this.live = live;
        }

        String code() {
            return Browse.text(node, "code");
        }

        /** livetv, movie or vod. */
        String kind() {
            return live ? "livetv" : Browse.kind(Browse.text(node, "type"));
        }
    }

    // ---------------------------------------------------------------- GETVIDEOURL

    /**
     * GETVIDEOURL: charge_code (an asset's or a channel's code). 200 with the stream URL as result, the
     * AssetModel as assetData and the quality choices as bit_frame; 214 / 219 as above; 202 for an
     * unknown code.
     */
    Map<String, Object> videoUrl(ApiServer.Call call) {
        String code = call.param("charge_code").trim();
        if (code.isEmpty())
            return ApiServer.answer(202, "error", "charge_code is required");
        Item item = find(code);
        if (item == null)
            return ApiServer.answer(202, "error", "Unknown charge code: " + code);
        boolean free = Browse.text(item.node, "content_availability").equalsIgnoreCase("free");
        if (item.node.path("verify_mobile").asBoolean(false) && mobile(call.user).isEmpty())
            return ApiServer.answer(214, "error", "Please verify your mobile number to watch this");
        if (!free && !entitled(call.user, item)) {
            Map<String, Object> answer = ApiServer.answer(219, "error", "Subscribe to a pack to watch this");
            answer.put("pack", packs(item.node));
            return answer;
        }

        String base = Browse.base(call), stream = base + "stream/" + item.code() + "/";
        Map<String, Object> answer = ApiServer.answer(200, null, null);
        answer.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        answer.put("result", stream + "auto");
        answer.put("assetData", assetData(item, stream + "auto", base));
        List<Object> qualities = new ArrayList<>();
        for (JsonNode quality : catalogue.path("qualities"))
            qualities.add(Browse.fields("bit_frame", quality.asText(), "url", stream + quality.asText().toLowerCase(Locale.ROOT),
                    "code", item.code(), "livetv_code", item.live ? item.code() : ""));
        answer.put("bit_frame", qualities);
        answer.put("isVerify", mobile(call.user).isEmpty() ? "0" : "1");
        answer.put("mobile", mobile(call.user));
        answer.put("selected_operator", selectedOperator(call.user));
        answer.put("last_video_play_id", "");
        answer.put("last_updated_time", "");
        answer.put("operator", Account.operators(catalogue));
        answer.put("activePack", new ArrayList<>(new TreeSet<>(userPacks(call.user))));
        return answer;
    }

    /** The AssetModel of an item: for a channel, the programme on air now. */
    private Map<String, Object> assetData(Item item, String url, String base) {
        JsonNode node = item.node;
        String code = item.code(), synopsis, title, name, image, publicId, id, nextTitle, hours, min, sec;
        if (item.live) {
            Map<String, Object> onAir = browse.onAir(node, LocalDateTime.now(), base);
            title = (String) onAir.get("title");
            name = Browse.text(node, "channel_name");
            synopsis = (String) onAir.get("synopsis");
            publicId = (String) onAir.get("image_public_id");
            image = (String) onAir.get("image");
            id = (String) onAir.get("_id");
            nextTitle = (String) onAir.get("nextTitle");
            hours = (String) onAir.get("hours");
            min = (String) onAir.get("min");
            sec = (String) onAir.get("sec");
        } else {
            Map<String, Object> row = browse.assetRow(node, base);
            title = name = Browse.text(node, "name");
            synopsis = Browse.text(node, "synopsis");
            publicId = Browse.text(node, "image_public_id");
            image = Browse.image(base, publicId);
            id = code;
            nextTitle = "";
            hours = (String) row.get("hours");
            min = (String) row.get("min");
            sec = (String) row.get("sec");
        }
        return Browse.fields("code", code, "charge_code", code, "content_id", code, "_id", id,
                "type", item.live ? "livetv" : Browse.text(node, "type"), "title", title, "name", name,
                "image", image, "image_public_id", publicId, "synopsis", synopsis, "trailor", Browse.text(node, "trailor"),
                "url", url, "noOfView", "0", "languages", languages(node), "hours", hours, "min", min, "sec", sec,
                "release_date", Browse.text(node, "release_date"), "nextTitle", nextTitle,
                "banner_url", "", "bnr_status", "0", "advertisement_url", "", "ad_status", "0",
                "is_adult", Browse.text(node, "is_adult"), "content_availability", Browse.text(node, "content_availability"),
                "pack", packs(node));
    }

    /** The names of an item's languages, e.g. "Hindi, English". */
    private String languages(JsonNode node) {
        List<String> names = new ArrayList<>();
        for (JsonNode id : node.path("language"))
            for (JsonNode language : catalogue.path("languages"))
                if (Browse.text(language, "language_id").equalsIgnoreCase(id.asText()))
                    names.add(Browse.text(language, "language_name"));
        return String.join(", ", names);
    }

    /** One of the item's packs held, or a store-billed pack held for one of them (PK481 for PK100). */
    private boolean entitled(Map<String, Object> user, Item item) {
        Set<String> held = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        held.addAll(userPacks(user));
        for (JsonNode pack : catalogue.path("packs"))
            if (held.contains(Browse.text(pack, "pack_id")) && !Browse.text(pack, "store_for").isEmpty())
                held.add(Browse.text(pack, "store_for"));
        for (String pack : packs(item.node))
            if (held.contains(pack))
                return true;
        return false;
    }

    private static String mobile(Map<String, Object> user) {
        Object mobile = user.get("mobile");
        return mobile == null ? "" : mobile.toString().trim();
    }

    private static String selectedOperator(Map<String, Object> user) {
        Object operator = user.get(ApiServer.SELECTED_OPERATOR);
        return operator == null ? "" : operator.toString().trim();
    }

    /** The user's packs (user map "packs"), made on first use. */
    @SuppressWarnings("unchecked")
    static Set<String> userPacks(Map<String, Object> user) {
        synchronized (user) {
            return (Set<String>) user.computeIfAbsent("packs", key -> ConcurrentHashMap.newKeySet());
        }
    }

    /** An item's pack ids (its "pack"). */
    static List<String> packs(JsonNode node) {
        List<String> packs = new ArrayList<>();
        for (JsonNode pack : node.path("pack"))
            packs.add(pack.asText());
        return packs;
    }

    // ---------------------------------------------------------------- RECOMMEND

    /**
     * RECOMMEND: code (the playing item) and search_text (may be absent). Without search_text: the items
     * of the same kind (movies, videos or channels) related to code, those of its category first, then
     * those sharing one of its languages (within each, those of its category's branch first), without the
     * item itself. With search_text: every item whose name or title holds it, the related ones first.
     * As MoviesModel rows (live ones are the programme on air).
     */
    Map<String, Object> recommend(ApiServer.Call call) {
        String code = call.param("code").trim(), search = call.param("search_text").trim().toLowerCase(Locale.ROOT);
        Item playing = code.isEmpty() ? null : find(code);
        if (search.isEmpty() && playing == null) {
            Map<String, Object> answer = ApiServer.answer(202, "error", code.isEmpty() ? "code or search_text is required" : "Unknown code: " + code);
            answer.put("count", 0);
            answer.put("result", List.of());
            return answer;
        }
        List<Item> candidates = new ArrayList<>();
        for (Item item : items())
            if (playing == null || !item.code().equalsIgnoreCase(playing.code()))
                if (!search.isEmpty() || (item.kind().equals(playing.kind()) && relation(playing, item) < 4))
                    candidates.add(item);
        if (playing != null)
            candidates.sort(Comparator.comparingInt(item -> relation(playing, item))); // stable: catalogue order within

        String base = Browse.base(call);
        LocalDateTime now = LocalDateTime.now();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Item item : candidates) {
            Map<String, Object> row = row(item, base, now);
            if (search.isEmpty() || (row.get("name") + "\n" + row.get("title")).toLowerCase(Locale.ROOT).contains(search))
                rows.add(row);
        }
        return Browse.list(rows, rows.size());
    }

    /**
     * How an item relates to the playing one: 0 same category, 1 shares a language, 2 neither; each
     * split in two, the items of the same category branch (top-level category) first. So 0..1, 2..3, 4..5
     * and "related" is below 4.
     */
    private int relation(Item playing, Item item) {
        String category = Browse.text(playing.node, "category_code");
        int rank;
        if (!category.isEmpty() && category.equalsIgnoreCase(Browse.text(item.node, "category_code")))
            rank = 0;
        else if (sharesLanguage(playing.node, item.node))
            rank = 2;
        else
            rank = 4;
        return rank + (branch(Browse.text(playing.node, "category_code")).equalsIgnoreCase(branch(Browse.text(item.node, "category_code"))) ? 0 : 1);
    }

    private static boolean sharesLanguage(JsonNode a, JsonNode b) {
        for (JsonNode x : a.path("language"))
            for (JsonNode y : b.path("language"))
                if (x.asText().equalsIgnoreCase(y.asText()))
                    return true;
        return false;
    }

    /** The top-level category above a category (itself if it is one). */
    private String branch(String category) {
        for (int depth = 0; depth < 20; depth++) {
            String parent = "";
            for (JsonNode node : catalogue.path("categories"))
                if (Browse.text(node, "category_code").equalsIgnoreCase(category))
                    parent = Browse.text(node, "parent");
            if (parent.isEmpty())
                return category;
            category = parent;
        }
        return category;
    }

    // ---------------------------------------------------------------- PLAYLIST

    private static class Playlist {
        final String id;
        final String name;
        final Set<String> codes = new LinkedHashSet<>();

        Playlist(String id, String name) {
            this.id = id;
            this.name = name;
        }

        Map<String, Object> summary() {
            return Browse.fields("_id", id, "name", name, "count", String.valueOf(codes.size()));
        }
    }

    /**
     * PLAYLIST (GET or POST), by action:
     * getplaylist: the user's playlists {_id, name}, "default" first;
     * getPlayListAsset + playlistid: its items as LiveTvContentModel rows;
     * add + asset_id + playlistid or playlist_name (made if the user has none by that name): adds the item once;
     * deleteplaylist + playlistid: deletes it, but not "default" (203);
     * deleteasset + asset_id + playlistid: removes the item.
     * Unknown playlists, items and actions: 202.
     */
    Map<String, Object> playlist(ApiServer.Call call) {
        String action = call.param("action").trim().toLowerCase(Locale.ROOT);
        synchronized (call.user) {
            Map<String, Playlist> playlists = playlists(call.user);
            switch (action) {
                case "getplaylist": {
                    List<Object> result = new ArrayList<>();
                    for (Playlist playlist : playlists.values())
                        result.add(playlist.summary());
                    return Browse.list(result, result.size());
                }
                case "getplaylistasset": {
                    Playlist playlist = playlists.get(call.param("playlistid").trim());
                    if (playlist == null)
                        return emptyList(ApiServer.answer(202, "error", "Unknown playlist"));
                    String base = Browse.base(call);
                    LocalDateTime now = LocalDateTime.now();
                    List<Object> rows = new ArrayList<>();
                    for (String code : playlist.codes) {
                        Item item = find(code);
                        if (item != null)
                            rows.add(row(item, base, now));
                    }
                    return Browse.list(rows, rows.size());
                }
                case "add": case "addtoplaylist": {
                    Item item = find(call.param("asset_id"));
                    if (item == null)
                        return ApiServer.answer(202, "error", "Unknown asset: " + call.param("asset_id"));
                    Playlist playlist;
                    if (!call.param("playlistid").trim().isEmpty()) {
                        playlist = playlists.get(call.param("playlistid").trim());
                        if (playlist == null)
                            return ApiServer.answer(202, "error", "Unknown playlist");
                    } else {
                        String name = call.param("playlist_name").trim();
                        if (name.isEmpty())
                            return ApiServer.answer(202, "error", "playlistid or playlist_name is required");
                        playlist = byName(playlists, name);
                        if (playlist == null)
                            playlist = create(call.user, playlists, name);
                    }
                    playlist.codes.add(item.code());
                    return ApiServer.answer(200, "result", playlist.summary());
                }
                case "deleteplaylist": {
                    Playlist playlist = playlists.get(call.param("playlistid").trim());
                    if (playlist == null)
                        return ApiServer.answer(202, "error", "Unknown playlist");
                    if (playlist.name.equalsIgnoreCase(DEFAULT_PLAYLIST))
                        return ApiServer.answer(203, "error", "The default playlist can't be deleted");
                    playlists.remove(playlist.id);
                    return ApiServer.answer(200, "result", playlist.summary());
                }
                case "deleteasset": {
                    Playlist playlist = playlists.get(call.param("playlistid").trim());
                    if (playlist == null)
                        return ApiServer.answer(202, "error", "Unknown playlist");
                    Item item = find(call.param("asset_id"));
                    if (item == null)
                        return ApiServer.answer(202, "error", "Unknown asset: " + call.param("asset_id"));
                    if (!playlist.codes.remove(item.code()))
                        return ApiServer.answer(202, "error", "This item is not in the playlist");
                    return ApiServer.answer(200, "result", playlist.summary());
                }
                default:
                    return ApiServer.answer(202, "error", "action must be getplaylist, getPlayListAsset, add, deleteplaylist or deleteasset");
            }
        }
    }

    /** The user's playlists by id, with "default" made on first use. Call with the user locked. */
    @SuppressWarnings("unchecked")
    private static Map<String, Playlist> playlists(Map<String, Object> user) {
        Map<String, Playlist> playlists = (Map<String, Playlist>) user.computeIfAbsent("playlists", key -> new LinkedHashMap<>());
        if (byName(playlists, DEFAULT_PLAYLIST) == null)
            create(user, playlists, DEFAULT_PLAYLIST);
        return playlists;
    }

    private static Playlist create(Map<String, Object> user, Map<String, Playlist> playlists, String name) {
        int number = (Integer) user.getOrDefault("playlist_seq", 0) + 1;
        user.put("playlist_seq", number);
        Playlist playlist = new Playlist("PL" + number, name);
        playlists.put(playlist.id, playlist);
        return playlist;
    }

    private static Playlist byName(Map<String, Playlist> playlists, String name) {
        for (Playlist playlist : playlists.values())
            if (playlist.name.equalsIgnoreCase(name.trim()))
                return playlist;
        return null;
    }

    private static Map<String, Object> emptyList(Map<String, Object> answer) {
        answer.put("count", 0);
        answer.put("result", List.of());
        return answer;
    }

    // ---------------------------------------------------------------- lookups

    /** Every channel and asset, channels first, in catalogue order. */
    private List<Item> items() {
        List<Item> items = new ArrayList<>();
        for (JsonNode channel : catalogue.path("channels"))
            items.add(new Item(channel, true));
        for (JsonNode asset : catalogue.path("assets"))
            items.add(new Item(asset, false));
        return items;
    }

    /** The item with this id (see the file's comment), or null. */
    private Item find(String id) {
        id = id == null ? "" : id.trim();
        if (id.isEmpty())
            return null;
        String channelId = id.matches(".+-\\d{4}") ? id.substring(0, id.lastIndexOf('-')) : id;
        for (Item item : items()) {
            if (item.code().equalsIgnoreCase(id))
                return item;
            if (item.live && Browse.text(item.node, "channel_code").equalsIgnoreCase(channelId))
                return item;
        }
        return null;
    }

    /** The catalogue node of the item with this id (see the file's comment), or null. */
    JsonNode node(String id) {
        Item item = find(id);
        return item == null ? null : item.node;
    }

    /** An item as the lists show it: an asset's row, or a channel's programme on air. */
    private Map<String, Object> row(Item item, String base, LocalDateTime now) {
        return item.live ? browse.onAir(item.node, now, base) : browse.assetRow(item.node, base);
    }
}
