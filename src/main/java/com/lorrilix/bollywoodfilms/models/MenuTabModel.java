/*
 * Jackson bean for one menu tab, with separate image ids for its inactive and active states.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuTabModel {

    public String menu_id;

    public String menu_name;

    public String type;

    public String show_type;

    public String call_category;

    public String image_public_id_inactive;

    public String image_public_id_active;

    public String menu_fix_flag;

}
