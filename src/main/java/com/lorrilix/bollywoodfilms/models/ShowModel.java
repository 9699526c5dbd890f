/*
 * Describes one scheduled show read from JSON and derives display values from it. The start and
 * end times, progress, elapsed time and length all come from AppUtils and rest on progtime and
 * duration. getShowTime combines the start and end strings, and getPacks flattens the pack list
 * into one string.
 */
package com.lorrilix.bollywoodfilms.models;

import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowModel {
    public List<String> pack;
    public String epg_image_public_id;
    public String id;
    public String content_id;
    public String content_type;
    public String synopsis;
    public String type;
    public String logo;
    public String rating;
    public String isReminded;
    public String channel_code;
    public String image_public_id;
    public String nextTitle;
    public String image;
    /**
     * Defaults to free when the JSON has no such key; a key that is present with a null value
     * overwrites the default with null.
     */
    public String content_availability = "free";
    public String channel_logo;
    public String duration;
    public String code;
    public String progtime;
    public String hours;
    public String min;
    public String name;
    public String sec;
    public String url;
    public String _id;
    public String epg_id;
    public String end_timestamp;

    public String channel;
    public String progdate;
    public String channel_name;
    public String channel_logo_id;
    public String title;
    public String epgid;
    public List<BitFrameModel> bit_frame;


    public String channel_id;

    public String livetv_type;
    public String livetv_code;
    public String channel_image_public_id;
    public String channel_image;


    public String getStartTime() {
        // Calls the same helper as getEndTime, but with an interval of "0" instead of duration.
        return AppUtils.addTimeInterval(progtime, "0");
    }

    public String getEndTime() {
        return AppUtils.addTimeInterval(progtime, duration);
    }

    public int getShowProgress() {
        return AppUtils.getShowProgress(progtime, duration);
    }

    public String getShowPassedDuration() {
        return AppUtils.getShowPassedDuration(progtime);
    }

    public String getShowDuration() {
        return AppUtils.getShowDuration(duration);
    }

    public String getDuration() {
        return AppUtils.getDuration(hours, min);

    }

    public String getShowTime() {

        // Joins the start and end strings with a hyphen, which calls AppUtils twice.
        return getStartTime() + "-" + getEndTime();
    }

    /**
     * Uses the same comma join as the other models: [a, b] gives a,b and null gives an empty
     * string.
     */
    public String getPacks() {
        String pack_s = "";
        if (pack != null) {
            for (int i = 0; i < pack.size(); i++) {
                if (pack.size() - 1 > i) {
                    pack_s = pack_s + pack.get(i) + ",";
                } else {
                    pack_s = pack_s + pack.get(i);
                }
            }
        }
        return pack_s;

    }
}
