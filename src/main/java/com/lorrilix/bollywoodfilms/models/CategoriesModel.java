/*
 * Jackson-bound, pageable category list: result holds the items, and addDataToList appends later
 * pages onto it.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoriesModel implements Serializable {


    public String error_message;

    public int error_code;

    private String last_updated_time;

    /**
     * Starts empty.
     */
    private List<CategoriesContentModel> result = new ArrayList<>();

    public int count;

    /**
     * Kept out of normal property mapping.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    public List<CategoriesContentModel> getResult() {
        return result;
    }

    public int getError_code() {
        return error_code;
    }

    public String getLast_updated_time() {
        return last_updated_time;
    }

    public String getError_message() {
        return error_message;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * A repeated key overwrites the earlier value, because this is a HashMap put.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    /**
     * this is to add more data on scroll if available
     *
     * @param result list
     */
    public void addDataToList(List<CategoriesContentModel> result) {
        // Adds the new page after the items already held, so order follows load order. A null
        // argument throws NullPointerException.
        this.result.addAll(result);
    }


}
