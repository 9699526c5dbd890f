/*
 * Top-level pack response: Jackson fills the pack, group and SKUID lists plus the error and
 * timestamp fields, and ignores any other keys.
 */
package com.lorrilix.bollywoodfilms.models;

import com.lorrilix.bollywoodfilms.payment.model.GoogleSkuidModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackResponseModel {

    /**
     * The lists start empty, so they are non-null when the JSON leaves them out.
     */
    public List<PackModel> result = new ArrayList<>();
    public List<GroupModel> groupPack = new ArrayList<>();
    public String country_code;
    public ArrayList<GoogleSkuidModel> SKUID = new ArrayList<>();


    public int error_code;
    public String error_message;
    public String last_updated_time;
}
