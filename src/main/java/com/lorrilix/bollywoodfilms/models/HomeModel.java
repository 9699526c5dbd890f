/*
 * Jackson bean for one home item.
 */
package com.lorrilix.bollywoodfilms.models;

import com.lorrilix.bollywoodfilms.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeModel {

    public String code;

    public String type;

    public String name;

    public String image;

    public String synopsis;

    public String trailor;

    public String url;

    public String duration;

    public String content_id;

    public String _id;

    public String min;

    public String hours;

    public List<String> pack;

    public String title;

    public String rating;

    public String isQuicky;

    public String is_adult;

    public String international_rights;

    public String download_rights;

    public String content_type;

    public String logo;

    public String channel_logo_id;

    public String sec;

    public String content_availability;

    public String image_public_id;

    public String viewsCount;

    public List<BitFrameModel> bit_frame;


    public String getDuration() {
        // Uses hours and min, not duration.
        return AppUtils.getDuration(hours, min);
    }

    public String getShowDuration() {
        // Uses the duration string instead of hours and min.
        return AppUtils.getShowDuration(duration);
    }

    public String getPacks() {
        // Comma-joins entries without a trailing comma, so ["x","y","z"] gives "x,y,z"; a null
        // list gives "".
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
