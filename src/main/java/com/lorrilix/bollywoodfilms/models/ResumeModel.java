/*
 * Holds a resumable item's details as plain strings read from JSON, with unknown keys skipped. It
 * is Serializable, and because every field is a String, Java serialization needs no further types.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResumeModel implements Serializable {
    public String synopsis;
    public String image;
    public String image_public_id;
    public String channel_image;
    public String _id;
    public String total_minutes;
    public String progtime;
    public String code;
    public String duration;
    public String asset_type;
    public String hours;
    public String min;
    public String name;
    public String sec;

}
