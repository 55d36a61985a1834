/*
 * Stand-in for the billing helper's inventory: the purchases owned, by sku. The stand-in's store
 * sells nothing, so it stays empty.
 */
package com.zenvavex.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
