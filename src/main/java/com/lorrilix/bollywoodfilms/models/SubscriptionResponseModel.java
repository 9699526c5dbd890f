/*
 * Subscription response carrying a mobile number, operator choices, subscription records, active
 * pack ids, an asset and status fields; addDataToList appends more records to result.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionResponseModel {


    public String mobile;

    public String selected_operator;

    public List<MobileModel> operator = new ArrayList<>();
    public List<SubscribeModel> result = new ArrayList<>();


    /**
     * Has no default, so it stays null when the JSON omits it.
     */
    public List<String> activePack;
    public AssetModel assetData;
    public int error_code;
    public String error_message;
    public String last_updated_time;

    public void addDataToList(List<SubscribeModel> subscribeModels) {
        result.addAll(subscribeModels);
    }

}
