package com.soldara.api.voucher;

import com.google.a.a.b.c.a.a;
import com.google.a.a.f.ag;

/**
 * Client for the voucher redemption endpoint. The constructor is package-private, so instances
 * come only from VoucherClientBuilder.build().
 */
public class RedeemVoucherClient extends a {

    static {
        // Intended to catch initialization against deprecated unsupported Google API
        // Libraries
        ag.b(
                com.google.a.a.b.a_2.a.intValue() == 1 && com.google.a.a.b.a_2.b.intValue() >= 15,
                "You are currently running with version %s of google-api-client. " +
                "You need at least version 1.15 of google-api-client to run version " +
                "1.20.0 of the soldaRaClientApi library.", com.google.a.a.b.a_2.d);
    }

    RedeemVoucherClient(VoucherClientBuilder builder) {
        super(builder);
    }

    @Override
    protected void a(com.google.a.a.b.c.c<?> httpClientRequest) {
        super.a(httpClientRequest);
    }

    /**
     * Create a redeemVoucher request for the resource of type VoucherResponse
     *
     * @param code Voucher code to redeem
     */
    public RedeemVoucherRequest redeemVoucher(String code) {
        RedeemVoucherRequest redeemVoucher = new RedeemVoucherRequest(this, code);
        // The request goes through a(...) before it is returned, so callers receive it after that
        // step.
        a(redeemVoucher);
        return redeemVoucher;
    }
}
