/* Stand-in for Google Play Billing (com.android.billingclient:billing): the Play Store is not on
 * this machine, so every call answers BILLING_UNAVAILABLE and the app stays unpaid. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Only carries the product list to launchBillingFlow, which never reads it in this stub.
 */
public final class BillingFlowParams {
    final List<ProductDetailsParams> params;

    private BillingFlowParams(List<ProductDetailsParams> params) {
        this.params = params;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> params;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> params) {
            this.params = params;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(params);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) {
                this.details = details;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }
}
