/*
 * Stand-in for Play Billing, which no registry here serves: there is no store on this host, so it
 * answers that billing is unavailable and that nothing was bought.
 */
package com.android.billingclient.api;

public class BillingResult {
    public final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
