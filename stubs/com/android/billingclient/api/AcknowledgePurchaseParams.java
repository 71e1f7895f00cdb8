/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which needs the Play Store: it
 * always answers unpaid. The connection succeeds, no purchase is found, and a purchase flow ends
 * without a purchase.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
