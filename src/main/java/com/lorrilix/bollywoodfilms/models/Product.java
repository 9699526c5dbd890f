package com.lorrilix.bollywoodfilms.models;

import java.io.Serializable;

/**
 * A pack sold in the app store, as the store describes it.
 */
public class Product implements Serializable {

    /**
     * Each value is kept as the text the store returned, in the order id, price, description.
     */
    private String productId, price, description;
    public boolean isSelect;

    public Product(String productId, String price, String description) {
        this.productId = productId;
        this.price = price;
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
