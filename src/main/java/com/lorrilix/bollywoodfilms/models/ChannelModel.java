/*
 * Serializable Jackson bean for a live channel.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelModel implements Serializable {
    public IdChannelModel _id;

    public String channel_code;

    public String channel_name;

    public String channel_image;

    public String epg_id;

    public List<String> pack;

    public String image_public_id;

    public String livetv_content_availability;

    public String livetv_type;

    public String code;


    public String getChannelSection() {
        // Trims, takes the first character and upper-cases it, so " zee" gives "Z". A null name
        // throws; a blank one throws StringIndexOutOfBoundsException.
        return channel_name.trim().substring(0, 1).toUpperCase();
    }

    public String getPacks() {
        // Joins entries with commas and no trailing comma, so ["a","b"] gives "a,b"; a null or
        // empty list gives "".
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
