/*
 * Jackson bean for an instruction reply.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstructionModel {

    public String error_code;
    private List<InstructionContentModel> result = new ArrayList<>();
    public List<InstructionContentModel> getResult() {
        return result;
    }
    public void setResult(List<InstructionContentModel> result) {
        // Replaces the list outright.
        this.result = result;
    }

}
