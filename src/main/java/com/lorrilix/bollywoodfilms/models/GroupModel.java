/*
 * Jackson bean grouping pack records under a description.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupModel {

    /**
     * The field name is the JSON key.
     */
    public String GROUP_DESCRIPTION;

    public List<PackModel> record = new ArrayList<>();
}
