/*
 * Jackson bean for an operator's short and full name.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MobileModel {

    public String name;

    public String full_name;

}
