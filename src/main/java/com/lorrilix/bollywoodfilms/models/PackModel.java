/*
 * Holds one pack entry read from JSON, with keys not declared here skipped and its nested charge
 * options kept as PackType objects.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackModel implements Serializable {
    public String GROUPING;

    public String PM_CHARGECODE;

    public String PM_AUTORENEWFLAG;

    public String PM_OPENDATE;

    public String PM_CLOSEDATE;

    public String PM_PRICE;

    public String PM_VALIDITY;

    public String PM_DESCRIPTION;
    public String pack_type;

    /**
     * Starts empty, so callers can iterate it even when the JSON omits this key.
     */
    public List<PackType> pack_type_charge = new ArrayList<>();
}
