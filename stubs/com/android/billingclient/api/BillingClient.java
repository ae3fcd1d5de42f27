// Stand-in for the Play billing library (see README.md): only what GameSelector calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Connects at once, holds no purchases, answers each product query with details of the product
 * asked for and every SKU query with an empty list, and reports every billing flow as cancelled
 * by the user: nobody pays. Callbacks run synchronously.
 */
public class BillingClient {
    private static final List<Purchase> records = new ArrayList<Purchase>();
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchase records every client holds from now on. */
    public static void setPurchaseRecordsForTest(Purchase... purchases) {
        records.clear();
        records.addAll(Arrays.asList(purchases));
    }

    /**
     * The context is ignored here, while the library's client uses it to bind to the Play Store
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(0, ""));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The product type is ignored and every held record is returned, while the library returns
     * only purchases of the type asked for.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener responses) {
        responses.onQueryPurchasesResponse(new BillingResult(0, ""),
                new ArrayList<Purchase>(records));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params,
            PurchasesResponseListener responses) {
        queryPurchasesAsync("", responses);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener responses) {
        List<ProductDetails> details = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.products)
            details.add(new ProductDetails(product.productId));
        responses.onProductDetailsResponse(new BillingResult(0, ""), details);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responses) {
        responses.onSkuDetailsResponse(new BillingResult(0, ""), new ArrayList<SkuDetails>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult cancelled = new BillingResult(1, "cancelled by the user");
        listener.onPurchasesUpdated(cancelled, null);
        return cancelled;
    }

    /** A held record is acknowledged; any other token is not owned (code 8). */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener responses) {
        int code = 8;
        for (Purchase purchase : records)
            if (purchase.getPurchaseToken().equals(params.purchaseToken))
                code = 0;
        responses.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
