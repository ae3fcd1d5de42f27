// Stand-in for the Play billing library (see README.md): only what GameSelector calls.
package com.android.billingclient.api;

/** The details of one product; nothing in the app reads them. */
public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
