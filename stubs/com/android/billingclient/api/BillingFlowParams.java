/*
 * Stand-in for Play Billing, which no registry here serves: there is no store on this host, so it
 * answers that billing is unavailable and that nothing was bought.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    public SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
