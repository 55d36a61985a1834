/*
 * Stand-in for the billing helper's purchase record: the sku that was bought.
 */
package com.zenvavex.util;

public class Purchase {
    String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String toString() {
        return "Purchase: " + sku;
    }
}
