/*
 * Wraps a schedule response as a list of ShowModel entries, empty until filled, plus error and
 * timestamp fields.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeeklyScheduleResponseModel {

    public List<ShowModel> result = new ArrayList<>();
    public int error_code;
    public String last_updated_time;
    public String error_message;
}
