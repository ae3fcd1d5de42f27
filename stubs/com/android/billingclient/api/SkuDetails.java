// Stand-in for the Play billing library (see README.md): only what GameSelector calls.
package com.android.billingclient.api;

/** The stand-in answers every SKU query with an empty list, so none is ever made. */
public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
