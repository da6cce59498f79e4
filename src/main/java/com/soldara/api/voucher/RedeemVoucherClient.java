package com.soldara.api.voucher;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.util.Preconditions;

/**
 * Client for the voucher redemption endpoint. The constructor is package-private, so instances
 * come only from VoucherClientBuilder.build().
 */
public class RedeemVoucherClient extends AbstractGoogleJsonClient {

    static {
        // Intended to catch initialization against deprecated unsupported Google API
        // Libraries
        Preconditions.checkArgument(
                com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION.intValue() == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION.intValue() >= 15,
                "You are currently running with version %s of google-api-client. " +
                "You need at least version 1.15 of google-api-client to run version " +
                "1.20.0 of the soldaRaClientApi library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
    }

    RedeemVoucherClient(VoucherClientBuilder builder) {
        super(builder);
    }

    @Override
    protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
        super.initialize(httpClientRequest);
    }

    /**
     * Create a redeemVoucher request for the resource of type VoucherResponse
     *
     * @param code Voucher code to redeem
     */
    public RedeemVoucherRequest redeemVoucher(String code) throws java.io.IOException {
        RedeemVoucherRequest redeemVoucher = new RedeemVoucherRequest(this, code);
        // The request goes through initialize(...) before it is returned, so callers receive it after
        // that step.
        initialize(redeemVoucher);
        return redeemVoucher;
    }
}
