/*
 * Wraps a playlist response: an error code and a list of PlayListModel entries that Jackson fills
 * through setResult.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayListArrayListModel {
    public int error_code;
    /**
     * Starts as an empty list; setResult replaces it outright.
     */
    private List<PlayListModel> result = new ArrayList<>();

    public List<PlayListModel> getResult() {
        return result;
    }

    public void setResult(List<PlayListModel> result) {
        this.result = result;
    }
}
