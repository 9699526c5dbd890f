/*
 * Holds a store product id and its validity read from JSON, ignoring other fields.
 */
package com.lorrilix.bollywoodfilms.payment.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleSkuidModel implements Serializable {

    public String skuid;

    public String validity;
}
