// Part of the stand-in nexGTV server (see ApiServer): the TV guide endpoints, BROWSE_ALL_CHANNEL,
// LIVE_TV_EPG and REMINDER, computed from the catalogue's channels and their daily schedules.
//
// A channel's schedule (Browse.schedule) is the same every day: each programme runs until the next one
// starts and the day's last one until the first one of the next day, past midnight if that one starts
// after 00:00. "Now" is the server's clock: the app sends no time or date of its own with these calls
// (LIVE_TV_EPG's from_date is the day asked for, not the time).
// Reminders are kept in the session's user map under "reminders", one per channel, date and start time.
package nexgtv.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Guide {

    /** Days LIVE_TV_EPG answers in one call at most (the app asks for one: no_of_days=1). */
    static final int MAX_DAYS = 7;

    private final JsonNode catalogue;
    private final Browse browse;

    Guide(JsonNode catalogue, Browse browse) {
        this.catalogue = catalogue;
        this.browse = browse;
    }

    /** One showing of a programme: a row of its channel's day (Browse.schedule) on a date. */
    private static class Airing {
        final JsonNode channel;
        final Map<String, Object> programme;
        final LocalDate date;
        final LocalDateTime start, end;

        Airing(JsonNode channel, Map<String, Object> programme, LocalDate date) {
            this.channel = channel;
            this.programme = programme;
            this.date = date;
            start = date.atStartOfDay().plusMinutes(Browse.minutes((String) programme.get("progtime")));
            end = start.plusMinutes(Browse.toInt((String) programme.get("duration")));
        }

        String title() {
            return (String) programme.get("title");
        }

        String progtime() {
            return (String) programme.get("progtime");
        }
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * BROWSE_ALL_CHANNEL: every channel passing header_tab_filter, category_code, language and genre,
     * A to Z, each as [on air now, next]. Other params (type=epg, plateform, catlogue) are ignored.
     */
    Map<String, Object> allChannels(ApiServer.Call call) {
        LocalDateTime now = LocalDateTime.now();
        String base = Browse.base(call);
        List<JsonNode> channels = browse.pool("livetv", browse.filter(call, true));
        channels.sort(Comparator.comparing(channel -> Browse.text(channel, "channel_name").toLowerCase(Locale.ROOT)));
        List<Object> result = new ArrayList<>();
        for (JsonNode channel : channels) {
            List<Airing> airings = airings(channel, now.toLocalDate().minusDays(1), now.toLocalDate().plusDays(2));
            int current = onAir(airings, now);
            List<Object> pair = new ArrayList<>();
            for (int i = current; i <= current + 1; i++) {
                Map<String, Object> row = row(airings.get(i), airings.get(i + 1), base, call.user);
                row.put("image_public_id", Browse.text(channel, "image_public_id")); // the section's channel logo
                pair.add(row);
            }
            result.add(pair);
        }
        return Browse.list(result, result.size());
    }

    /**
     * LIVE_TV_EPG: a channel's programmes (channel_code, else epg_id or code) for no_of_days days
     * (1 when absent, at most MAX_DAYS) from from_date (yyyy-MM-dd; today when absent). For today the
     * list starts with the programme on air now, which may have started the day before, and leaves out
     * the ones that have ended; other days list the programmes that start on them.
     */
    Map<String, Object> epg(ApiServer.Call call) {
        JsonNode channel = channel(call.param("channel_code"), call.param("epg_id"), call.param("code"));
        if (channel == null)
            return ApiServer.answer(202, "error", "Unknown channel");
        LocalDateTime now = LocalDateTime.now();
        LocalDate from = call.param("from_date").trim().isEmpty() ? now.toLocalDate() : date(call.param("from_date"));
        if (from == null)
            return ApiServer.answer(202, "error", "from_date must be yyyy-MM-dd");
        int days = Math.min(MAX_DAYS, Math.max(1, Browse.toInt(call.param("no_of_days"))));
        LocalDate last = from.plusDays(days - 1);
        boolean today = from.equals(now.toLocalDate());
        String base = Browse.base(call);
        List<Airing> airings = airings(channel, from.minusDays(1), last.plusDays(1));
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < airings.size() - 1; i++) {
            Airing airing = airings.get(i);
            boolean inRange = !airing.date.isBefore(from) && !airing.date.isAfter(last);
            boolean runningIntoToday = today && airing.date.isBefore(from) && airing.end.isAfter(now);
            if ((inRange || runningIntoToday) && !(today && !airing.end.isAfter(now)))
                result.add(row(airing, airings.get(i + 1), base, call.user));
        }
        return Browse.list(result, result.size());
    }

    /**
     * REMINDER (POST): action = add (or absent), delete or list.
     * add / delete: the programme is epg_id (a programme _id of LIVE_TV_EPG) or else channel_code and
     * time (HH:mm), on date (yyyy-MM-dd). Adding one that has already started is refused (203).
     * list: the session's reminders of programmes not yet over, by start time.
     */
    Map<String, Object> reminder(ApiServer.Call call) {
        String action = call.param("action").trim().toLowerCase(Locale.ROOT);
        if (action.equals("list"))
            return listReminders(call);
        if (!action.isEmpty() && !action.equals("add") && !action.equals("delete"))
            return ApiServer.answer(202, "error", "action must be add, delete or list");

        JsonNode channel = channel(programmeChannel(call.param("epg_id")), call.param("channel_code"));
        if (channel == null)
            return ApiServer.answer(202, "error", "Unknown channel: send epg_id or channel_code");
        LocalDate date = date(call.param("date"));
        if (date == null)
            return ApiServer.answer(202, "error", "date must be yyyy-MM-dd");
        Map<String, Object> programme = programme(channel, call.param("epg_id"), call.param("time"));
        if (programme == null)
            return ApiServer.answer(202, "error", "Unknown programme: send epg_id or time (HH:mm)");
        Airing airing = new Airing(channel, programme, date);
        Map<String, Map<String, String>> reminders = reminders(call.user);
        String key = key(channel, date, airing.progtime());

        if (action.equals("delete")) {
            reminders.remove(key);
        } else {
            LocalDateTime now = LocalDateTime.now();
            if (!airing.start.isAfter(now))
                return ApiServer.answer(203, "error", airing.end.isAfter(now)
                        ? "This programme has already started" : "This programme is over");
            reminders.put(key, Map.of("channel_code", Browse.text(channel, "channel_code"), "date", date.toString(),
                    "progtime", airing.progtime()));
        }
        return ApiServer.answer(200, "result", row(airing, next(airing), Browse.base(call), call.user));
    }

    private Map<String, Object> listReminders(ApiServer.Call call) {
        LocalDateTime now = LocalDateTime.now();
        String base = Browse.base(call);
        List<Airing> airings = new ArrayList<>();
        for (Map<String, String> reminder : reminders(call.user).values()) {
            JsonNode channel = channel(reminder.get("channel_code"));
            Map<String, Object> programme = channel == null ? null : programme(channel, "", reminder.get("progtime"));
            if (programme != null) {
                Airing airing = new Airing(channel, programme, LocalDate.parse(reminder.get("date")));
                if (airing.end.isAfter(now))
                    airings.add(airing);
            }
        }
        airings.sort(Comparator.comparing((Airing airing) -> airing.start)
                .thenComparing(airing -> Browse.text(airing.channel, "channel_name")));
        List<Object> result = new ArrayList<>();
        for (Airing airing : airings)
            result.add(row(airing, next(airing), base, call.user));
        return Browse.list(result, result.size());
    }

    // ---------------------------------------------------------------- schedule

    /** A channel's showings from one date to another (both included), in time order. */
    private static List<Airing> airings(JsonNode channel, LocalDate from, LocalDate to) {
        List<Map<String, Object>> day = Browse.schedule(channel);
        List<Airing> airings = new ArrayList<>();
        for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1))
            for (Map<String, Object> programme : day)
                airings.add(new Airing(channel, programme, date));
        return airings;
    }

    /** The index of the showing on air at the given time (the last one started by then). */
    private static int onAir(List<Airing> airings, LocalDateTime now) {
        int current = 0;
        for (int i = 0; i < airings.size(); i++)
            if (!airings.get(i).start.isAfter(now))
                current = i;
        return current;
    }

    /** The showing after this one: the next programme of its day, or the first of the next day. */
    private static Airing next(Airing airing) {
        List<Airing> around = airings(airing.channel, airing.date, airing.date.plusDays(1));
        for (int i = 0; i < around.size() - 1; i++)
            if (around.get(i).start.equals(airing.start))
                return around.get(i + 1);
        return around.get(around.size() - 1);
    }

    /** A showing as a ShowModel row, with its next programme's title and the session's reminder flag. */
    private Map<String, Object> row(Airing airing, Airing next, String base, Map<String, Object> user) {
        Map<String, Object> row = browse.show(airing.channel, airing.programme, airing.date, next.title(), base);
        row.put("isReminded", reminders(user).containsKey(key(airing.channel, airing.date, airing.progtime())) ? "1" : "0");
        return row;
    }

    // ---------------------------------------------------------------- lookups

    /** The first channel whose channel_code or charge code is one of the ids given (empty ones skipped). */
    private JsonNode channel(String... ids) {
        for (String id : ids) {
            if (id == null || id.trim().isEmpty())
                continue;
            for (JsonNode channel : catalogue.path("channels"))
                if (id.trim().equalsIgnoreCase(Browse.text(channel, "channel_code")) || id.trim().equalsIgnoreCase(Browse.text(channel, "code")))
                    return channel;
        }
        return null;
    }

    /** The channel part of a programme _id ("CHN001-0600"), or "" when it is not one. */
    private static String programmeChannel(String programmeId) {
        int dash = programmeId.lastIndexOf('-');
        return dash > 0 ? programmeId.substring(0, dash) : "";
    }

    /** A channel's programme by its _id, else by its start time ("H:mm" or "HH:mm"); null if none. */
    private static Map<String, Object> programme(JsonNode channel, String programmeId, String time) {
        List<Map<String, Object>> day = Browse.schedule(channel);
        for (Map<String, Object> programme : day)
            if (programme.get("_id").equals(programmeId.trim()))
                return programme;
        if (!time.trim().matches("\\d{1,2}:\\d{2}(:\\d{2})?"))
            return null;
        int minutes = Browse.minutes(time);
        for (Map<String, Object> programme : day)
            if (Browse.minutes((String) programme.get("progtime")) == minutes)
                return programme;
        return null;
    }

    /** A yyyy-MM-dd date (or "yyyy M d"), null if it is not one. */
    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(ApiServer.normaliseDate(text));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The session user's reminders by key(channel, date, progtime), made on first use. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> reminders(Map<String, Object> user) {
        synchronized (user) {
            return (Map<String, Map<String, String>>) user.computeIfAbsent("reminders", name -> new ConcurrentHashMap<>());
        }
    }

    private static String key(JsonNode channel, LocalDate date, String progtime) {
        return Browse.text(channel, "channel_code") + " " + date + " " + progtime;
    }
}
