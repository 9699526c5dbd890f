/*
 * Jackson bean for one stream variant, exposing its URL, frame setting and channel code through
 * getters.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BitFrameModel {

    public String code;
    public String url;
    public String bit_frame;
    public String livetv_code;

    public String getBit_frame() {
        return bit_frame;
    }


    public String getLivetv_code() {
        return livetv_code;
    }

    public String getUrl() {
        return url;
    }
}
