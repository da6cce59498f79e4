package com.soldara.service;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.soldara.api.voucher.RedeemVoucherClient;
import com.soldara.api.voucher.VoucherClientBuilder;
import com.soldara.api.voucher.model.VoucherResponse;

public class ApiClient {
    static RedeemVoucherClient service;

    /**
     * The service field is static, so each new ApiClient replaces the service used by all
     * instances. The system property soldara.voucher.root, when set, replaces the root URL.
     */
    public ApiClient() {
        service = new VoucherClientBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl(System.getProperty("soldara.voucher.root", "https://api.example/_ah/api/"))
                .setApplicationName("SoldaRa")
                .build();
    }

    /**
     * Makes a blocking network call, so run it off the main thread. Returns the voucher type on
     * success, and -1 on an unsuccessful response, a null response or any exception.
     */
    public Integer lookupValue(String redeemCode) {
        try {
            VoucherResponse resp = service.redeemVoucher(redeemCode).execute();
            if (resp != null && resp.getSuccess()) {
                return resp.getVoucherType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
