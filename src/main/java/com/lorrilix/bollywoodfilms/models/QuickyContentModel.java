/*
 * Holds a page of QuickyModel items plus status fields read from JSON. Keys with no matching
 * property go to setAdditionalProperty and are kept in a map, which the any-getter writes back out
 * as top-level keys when the object is serialized. addDataToList appends further items to the same
 * result list.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickyContentModel {

    private int error_code;
    private String last_updated_time;
    private String error_message;
    public List<QuickyModel> result = new ArrayList<>();
    public int count;
    /**
     * The annotation keeps the map from appearing as its own property named additionalProperties.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    public int getError_code() {
        return error_code;
    }

    public String getLast_updated_time() {
        return last_updated_time;
    }

    public String getError_message() {
        return error_message;
    }

    public List<QuickyModel> getResult() {
        return result;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Appends rather than replaces, so repeated calls grow the list in call order.
     */
    public void addDataToList(List<QuickyModel> quickyModelList) {
        result.addAll(quickyModelList);
    }
}
