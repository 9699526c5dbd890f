/*
 * One chargeable option inside a pack, read from JSON with unknown keys ignored.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackType {

    public String packid;

    public String pack_description;

    public String pack_type;
    /**
     * Starts false until set.
     */
    public Boolean isSelect = false;

    public String SKUID;


}
