// Stand-in for the Google Play store's in-app billing, which can't be had here and takes real
// money: it knows no products and answers every purchase unpaid, unless a test's own call adds a
// product or pays for one.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayStore {

    private static final Map<String, String[]> products = new LinkedHashMap<>();
    private static final Set<String> paid = new HashSet<>();

    private PlayStore() {
    }

    /** Tests only: a product the store sells, with its price and description. */
    public static void addProductForTest(String productId, String price, String description) {
        products.put(productId, new String[]{productId, price, description});
    }

    /** Tests only: the next purchase of this product completes. */
    public static void payForTest(String productId) {
        paid.add(productId);
    }

    /** The store's id, price and description of each asked product it sells. */
    public static List<String[]> getProductDetails(List<String> productIds, String publicKey) {
        List<String[]> details = new ArrayList<>();
        for (String id : productIds)
            if (products.containsKey(id))
                details.add(products.get(id));
        return details;
    }

    /** Whether the purchase of the product completed. */
    public static boolean purchase(String productId, String publicKey) {
        return paid.remove(productId);
    }
}
