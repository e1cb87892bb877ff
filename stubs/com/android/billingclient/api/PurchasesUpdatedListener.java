/*
 * Stand-in for Play Billing, which no registry here serves: there is no store on this host, so it
 * answers that billing is unavailable and that nothing was bought.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
