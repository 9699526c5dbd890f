/*
 * Holds a programme reminder's time, date, title and logo as strings read from JSON.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReminderModel {
    public String progtime;
    public String progdate;
    public String title;
    public String logo;
}
