/*
 * Holds one subscription record read from JSON, such as pack id, dates, validity and operator. Its
 * fields are all Strings, so Java serialization of it needs no further types.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscribeModel implements Serializable {
    public String packId;
    public String expiryDate;
    public String mobile;
    public String packDescription;
    public String purchaseTime;
    public String PM_CLOSEDATE;
    public String packValidity;
    public String operatorId;
}
