/*
 * Serializable Jackson bean for a language entry.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LanguageModel implements Serializable {

    public String language_name;

    public String language_code;

    public String language_id;

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String isBlock;
}
