// Stand-in for the Play Billing library's BillingClient: a local store that answers unpaid.
// Connection and PRODUCT_DETAILS support answer OK; queries answer OK with the products and owned
// purchases held in StubStore (none unless a test added them); launchBillingFlow returns OK and
// then reports USER_CANCELED, unless a test called StubStore.payNextFlow(): then it reports one
// PURCHASED purchase, held as owned until consumeAsync. Every listener is posted on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * No service is bound and no connected state is kept, so every other call answers as connected
     * even without this call, whereas the Play Billing library answers SERVICE_DISCONNECTED before
     * setup has finished.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public BillingResult isFeatureSupported(String feature) {
        if (FeatureType.PRODUCT_DETAILS.equals(feature)) return result(BillingResponseCode.OK);
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = StubStore.find(product.productId, product.productType);
            if (details != null) found.add(details);
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = StubStore.owned(skuType);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            if (StubStore.find(sku, params.skuType) != null) found.add(new SkuDetails(sku, params.skuType));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId;
        String productType;
        if (!params.productDetailsParamsList.isEmpty()
                && params.productDetailsParamsList.get(0).productDetails != null) {
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            productId = details.getProductId();
            productType = details.getProductType();
        } else if (params.skuDetails != null) {
            productId = params.skuDetails.sku;
            productType = params.skuDetails.type;
        } else {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        if (StubStore.takePayNextFlow()) {
            Purchase purchase = StubStore.addOwnedPurchase(productId, productType);
            List<Purchase> purchases = new ArrayList<>(Collections.singletonList(purchase));
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        } else {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        StubStore.removeOwned(params.purchaseToken);
        mainHandler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }

    private void post(Runnable toPurchasesUpdatedListener) {
        if (purchasesUpdatedListener != null) mainHandler.post(toPurchasesUpdatedListener);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener is accepted here, and post() then drops purchase updates; the
         * library's build() throws IllegalArgumentException when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
