package com.soldara.api.voucher;

import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;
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
        this.code = Preconditions.checkNotNull(voucherCode, "Required parameter code must be specified.");
    }

    @Key
    private String code;

    @Override
    public RedeemVoucherRequest set(String parameterName, Object value) {
        return setQueryParam(parameterName, value);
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
