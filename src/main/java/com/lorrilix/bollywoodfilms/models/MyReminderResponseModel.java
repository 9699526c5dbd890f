/*
 * Jackson-bound reply carrying a status code, a message and the list of reminders.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyReminderResponseModel {

    public String last_updated_time;

    public int error_code;

    public String error_message;

    /**
     * Starts empty.
     */
    public List<ReminderModel> result = new ArrayList<>();
}
