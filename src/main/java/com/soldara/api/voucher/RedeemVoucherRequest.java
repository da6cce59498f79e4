package com.soldara.api.voucher;

import com.google.a.a.f.ag;
import com.google.a.a.f.t;
import com.google.a.a.f.y;
import com.soldara.api.voucher.model.VoucherResponse;

/**
 * Request that redeems a voucher code and yields a
 * <code>com.soldara.api.voucher.model.VoucherResponse</code>.
 */
public class RedeemVoucherRequest extends VoucherApiRequest<VoucherResponse> {

    final RedeemVoucherClient client;

    /**
     * Constructs a new request.
     *
     * @param client   the client to use.
     * @param voucherCode The voucher code to unlock
     */
    protected RedeemVoucherRequest(RedeemVoucherClient client, String voucherCode) {
        // Sends a POST to the relative template "{code}" and reads the response as
        // VoucherResponse.
        super(client, "POST", "{code}", null, VoucherResponse.class);
        this.client = client;
        // A voucher code is required; the message passed here says so.
        this.code = ag.a(voucherCode, "Required parameter code must be specified.");
    }

    @y
    private String code;

    @Override
    public com.google.a.a.b.c.c a(String parameterName, Object value) {
        return setQueryParam(parameterName, value);
    }

    @Override
    public com.google.a.a.b.c.a.c b(String parameterName, Object value) {
        return setQueryParam(parameterName, value);
    }

    @Override
    public t c(String method, Object value) {
        return setQueryParam(method, value);
    }

    @Override
    public VoucherApiRequest setParameter(String parameterName, Object value) {
        return setQueryParam(parameterName, value);
    }
    
    /**
     * Every parameter override funnels into this method. It calls super.setParameter because
     * calling setParameter would re-enter this class's override and loop forever.
     */
    public RedeemVoucherRequest setQueryParam(String field, Object value) {
        return (RedeemVoucherRequest) super.setParameter(field, value);
    }
    
}
