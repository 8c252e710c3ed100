// Stand-in for the Play Billing library's Purchase: a token, a state and the bought product ids.
// Only the stand-in store creates these (when a test armed StubStore.payNextFlow()).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String purchaseToken;
    private final int purchaseState;
    private final List<String> products;
    final String productType;

    /**
     * Built from fields here, unlike Play Billing, whose Purchase parses purchase JSON and a
     * signature.
     */
    Purchase(String purchaseToken, int purchaseState, List<String> products, String productType) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.products = products;
        this.productType = productType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return new ArrayList<>(products);
    }

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
