/*
 * Stand-in for Play Billing, which no registry here serves: there is no store on this host, so it
 * answers that billing is unavailable and that nothing was bought.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
