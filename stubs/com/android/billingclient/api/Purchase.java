/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which needs the Play Store: it
 * always answers unpaid. The connection succeeds, no purchase is found, and a purchase flow ends
 * without a purchase.
 */
package com.android.billingclient.api;

import java.util.List;

/** A purchase of a product; this stand-in has none. */
public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;

    Purchase(String sku, int purchaseState, String purchaseToken) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
