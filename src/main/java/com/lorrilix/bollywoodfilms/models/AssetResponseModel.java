/*
 * Jackson-bound reply wrapping one asset, with status, verification state and operator choices.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AssetResponseModel {

    public int error_code;

    public String error_message;

    public String timeStamp;

    public String result;

    /**
     * Defaults to "0" when absent.
     */
    public String isVerify = "0";

    public String mobile;

    public String selected_operator;

    public String last_video_play_id;

    public String last_updated_time;

    public AssetModel assetData;

    public List<MobileModel> operator = new ArrayList<>();

    /**
     * Has no default, so it stays null when the reply leaves it out.
     */
    public List<String> activePack;

}
