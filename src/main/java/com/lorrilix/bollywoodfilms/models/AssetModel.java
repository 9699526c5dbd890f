/*
 * Serializable Jackson bean for one playable asset's details; because of the annotation, unknown
 * JSON keys are skipped.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetModel implements Serializable {
    public String code;
    public String title;
    public String type;
    public String image;
    public String synopsis;
    public String trailor;
    public String url;
    public String content_id;
    public String charge_code;
    public String noOfView;
    public String _id;
    public String languages;
    public String hours;
    public String name;
    public String sec;
    public String banner_url;
    public String bnr_status;
    public String advertisement_url;
    /**
     * Defaults to "0" when the reply omits the key, so readers never see null here, unlike every
     * other field.
     */
    public String ad_status = "0";
    public String min;
    public String image_public_id;
    public String nextTitle;
    public String release_date;

}
