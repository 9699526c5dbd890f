/*
 * One content item read from JSON, with a formatted duration and a comma-joined pack string
 * derived from its fields.
 */
package com.lorrilix.bollywoodfilms.models;

import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VodModel {

    public String synopsis;
    public String image_public_id;
    public String url;
    public String image;
    public String is_adult;
    public String content_availability;
    public String download_rights;
    public String code;
    public String international_rights;
    public String content_type;
    public List<String> pack;
    public String _id;

    public String min;
    public String name;

    public List<BitFrameModel> bit_frame;

    public String hours;
    public String content_id;
    public String rating;
    public String sec;


    /**
     * Delegates to AppUtils.getDuration with hours and min; sec plays no part.
     */
    public String getDuration() {
        return AppUtils.getDuration(hours, min);

    }


    /**
     * Puts a comma between each pair of entries: for [x, y, z] the loop adds x, then y, then z
     * with no separator because it is last, giving x,y,z. A null list gives an empty string.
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
