// Stand-in for the Google Play store's in-app billing, which can't be had here and takes real
// money: it knows no products, unless a test's own call adds one, and answers every purchase unpaid.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {

    private static final Map<String, String[]> products = new LinkedHashMap<>();

    private PlayStore() {
    }

    /** Tests only: a product the store sells, with its price and description. */
    public static void addProductForTest(String productId, String price, String description) {
        products.put(productId, new String[]{productId, price, description});
    }

    /** The store's id, price and description of each asked product it sells. */
    public static List<String[]> getProductDetails(List<String> productIds, String publicKey) {
        List<String[]> details = new ArrayList<>();
        for (String id : productIds)
            if (products.containsKey(id))
                details.add(products.get(id));
        return details;
    }

    /** Whether the purchase of the product completed: never, here. */
    public static boolean purchase(String productId, String publicKey) {
        return false;
    }
}
