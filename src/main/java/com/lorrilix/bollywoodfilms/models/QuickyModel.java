/*
 * One short-content item read from JSON; besides its raw fields it formats a duration through
 * AppUtils and joins its pack list into one string.
 */
package com.lorrilix.bollywoodfilms.models;

import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickyModel {
    public String image;
    public String url;
    public String synopsis;
    public String image_public_id;
    public String is_adult;
    public String content_id;
    public String download_rights;
    public String trailor;
    public String international_rights;
    public String content_type;
    public String type;
    public String code;
    public List<String> pack;
    public String _id;
    public String hours;
    public String min;
    public String name;
    public String sec;

    public List<BitFrameModel> bit_frame;

    public String noOfView;
    public String content_availability;


    /**
     * Passes the raw hours and min strings to AppUtils.getDuration; sec plays no part.
     */
    public String getDuration() {
        return AppUtils.getDuration(hours, min);

    }


    /**
     * Joins pack entries with commas and no trailing comma: [a, b, c] gives a,b,c, a single entry
     * gives just that entry, and a null or empty list gives an empty string.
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
