/*
 * Serializable Jackson bean holding an id read from the "$id" key.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdChannelModel implements Serializable {
    public String $id;
}
