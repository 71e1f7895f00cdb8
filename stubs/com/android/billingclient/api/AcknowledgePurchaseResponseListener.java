/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which needs the Play Store: it
 * always answers unpaid. The connection succeeds, no purchase is found, and a purchase flow ends
 * without a purchase.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
