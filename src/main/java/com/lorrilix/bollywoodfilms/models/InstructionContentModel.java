/*
 * Jackson bean holding one instruction image identifier.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstructionContentModel {

    public String image_public_id;
}
