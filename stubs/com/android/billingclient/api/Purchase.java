// Stand-in for the Play billing library (see README.md): only what GameSelector calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase record; only a test makes one (BillingClient.setPurchaseRecordsForTest). */
public class Purchase {
    private final String product;
    private final int purchaseState;
    private final String originalJson;
    private final String signature;
    private final String purchaseToken;
    private final boolean acknowledged;

    /**
     * Each getter returns its own constructor argument, while the library's Purchase reads these
     * fields from the original JSON.
     */
    public Purchase(String product, int purchaseState, String originalJson, String signature,
            String purchaseToken, boolean acknowledged) {
        this.product = product;
        this.purchaseState = purchaseState;
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
