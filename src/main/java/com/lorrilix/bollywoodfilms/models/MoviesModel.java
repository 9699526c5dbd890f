/*
 * Jackson bean for one movie or programme.
 */
package com.lorrilix.bollywoodfilms.models;

import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoviesModel {

    public String code;

    public String no;

    public String type;

    public String name;

    public String image;

    public String url;

    public String duration;

    public String synopsis;

    public String title;

    public String sec;

    public String min;

    public String hours;

    public String rating;

    public String is_adult;

    public String international_rights;

    public String download_rights;

    public String content_type;

    public String channel_name;

    public String channel_logo;

    public String _id;

    public String content_id;

    public String noOfView;

    /**
     * Starts empty, but an explicit JSON null can still replace it, hence the null check in
     * getPacks.
     */
    public List<String> pack = new ArrayList<>();

    public String content_availability;

    public String image_public_id;

    public String trailor;

    public String getDuration() {
        // A type of "livetv" in any case formats the single duration string; every other type
        // formats hours and min. A null type throws NullPointerException.
        if (type.equalsIgnoreCase("livetv")) {
            return AppUtils.getShowDuration(duration);
        } else {
            return AppUtils.getDuration(hours, min);
        }
    }

    public String getPacks() {
        // ["a","b"] becomes "a,b"; null or empty gives "".
        String pack = "";
        if (this.pack != null) {
            for (int i = 0; i < this.pack.size(); i++) {
                if (this.pack.size() - 1 > i) {
                    pack = pack + this.pack.get(i) + ",";
                } else {
                    pack = pack + this.pack.get(i);
                }

            }
        }
        return pack;
    }
}
