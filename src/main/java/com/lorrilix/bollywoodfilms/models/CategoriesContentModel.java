/*
 * Serializable Jackson bean for one category tile, with counts kept as strings.
 */
package com.lorrilix.bollywoodfilms.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoriesContentModel implements Serializable {

    public String category_code;

    public String category_image;

    public String category_name;

    public String image_public_id;

    public String subcategory_count;

    public String videoCount;
}
