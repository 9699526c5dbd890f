/*
 * Serializable Jackson-bound reply carrying a status code, a message and a list of channels.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelResponseModel implements Serializable {

    public String last_updated_time;

    public int error_code;

    public String error_message;

    /**
     * Starts empty.
     */
    public List<ChannelModel> result = new ArrayList<>();
}
