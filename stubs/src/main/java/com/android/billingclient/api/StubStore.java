// Stand-in only (no such class in the Play Billing library): the state of the fake Play store
// behind the BillingClient stand-in, and the hooks that only tests call.
// The store starts with no products, no purchases and unpaid flows; a test may add products,
// arm the next billing flow to pay, and reset everything.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StubStore {
    static final List<ProductDetails> products = new ArrayList<>();
    static final List<Purchase> ownedPurchases = new ArrayList<>();
    static boolean payNextFlow;
    private static int tokenCount;

    private StubStore() {
    }

    // Adds (or replaces) a one-time product with one price.
    public static synchronized void addInAppProduct(String productId, String title, long priceMicros, String currencyCode) {
        ProductDetails old = find(productId, BillingClient.ProductType.INAPP);
        if (old != null) products.remove(old);
        products.add(new ProductDetails(productId, BillingClient.ProductType.INAPP, title,
                new ProductDetails.OneTimePurchaseOfferDetails(priceMicros, currencyCode), null));
    }

    // Adds a subscription product if not held yet, then (when basePlanId is not null) one base plan
    // offer with one pricing phase. basePlanId null leaves the product with no offers.
    public static synchronized void addSubscription(String productId, String title, String basePlanId,
                                                    String offerToken, long priceMicros, String currencyCode) {
        ProductDetails product = find(productId, BillingClient.ProductType.SUBS);
        if (product == null) {
            product = new ProductDetails(productId, BillingClient.ProductType.SUBS, title, null,
                    new ArrayList<ProductDetails.SubscriptionOfferDetails>());
            products.add(product);
        }
        if (basePlanId != null) {
            ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                    Collections.singletonList(new ProductDetails.PricingPhase(priceMicros, currencyCode)));
            product.getSubscriptionOfferDetails().add(
                    new ProductDetails.SubscriptionOfferDetails(basePlanId, offerToken, phases));
        }
    }

    // The next launchBillingFlow pays (once).
    public static synchronized void payNextFlow() {
        payNextFlow = true;
    }

    // Clears products, owned purchases and the armed flag.
    public static synchronized void reset() {
        products.clear();
        ownedPurchases.clear();
        payNextFlow = false;
    }

    static synchronized ProductDetails find(String productId, String productType) {
        for (ProductDetails p : products) {
            if (p.getProductId().equals(productId) && p.getProductType().equals(productType)) return p;
        }
        return null;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : ownedPurchases) {
            if (p.productType.equals(productType)) result.add(p);
        }
        return result;
    }

    static synchronized boolean takePayNextFlow() {
        boolean pay = payNextFlow;
        payNextFlow = false;
        return pay;
    }

    static synchronized Purchase addOwnedPurchase(String productId, String productType) {
        tokenCount++;
        Purchase purchase = new Purchase("stub-purchase-token-" + tokenCount, Purchase.PurchaseState.PURCHASED,
                Collections.singletonList(productId), productType);
        ownedPurchases.add(purchase);
        return purchase;
    }

    static synchronized void removeOwned(String purchaseToken) {
        for (Purchase p : ownedPurchases) {
            if (p.getPurchaseToken().equals(purchaseToken)) {
                ownedPurchases.remove(p);
                return;
            }
        }
    }
}
