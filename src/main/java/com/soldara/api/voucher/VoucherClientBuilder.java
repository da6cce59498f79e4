package com.soldara.api.voucher;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/**
 * A very basic builder to instantiate your backend client.
 */
public final class VoucherClientBuilder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Constructs a new Builder instance.
     */
   public VoucherClientBuilder(HttpTransport transport, JsonFactory jsonFactory,
                               HttpRequestInitializer httpRequestInitializer) {
       // The root URL and service path are fixed here. setServicePath can replace the path after
       // construction.
       super(
               transport,
               jsonFactory,
               "https://launcher-backend.example/_ah/api/",
               "slothLauncherClientApi/v1/redeemVoucher/",
               httpRequestInitializer,
               false);
   }

   /** Builds a new instance of {@link com.soldara.api.voucher.RedeemVoucherClient}. */
    public RedeemVoucherClient build() {
        // Each call builds a new client from the builder's current settings.
        return new RedeemVoucherClient(this);
    }
    
   /**
    * The setters override the library's with this builder's type, so chained calls keep the
    * VoucherClientBuilder type. Each calls its super setter; calling its own name would loop.
    */
   @Override
   public VoucherClientBuilder setApplicationName(String applicationName) {
       return (VoucherClientBuilder) super.setApplicationName(applicationName);
   }

   @Override
   public VoucherClientBuilder setRootUrl(String rootUrl) {
       return (VoucherClientBuilder) super.setRootUrl(rootUrl);
   }

   @Override
   public VoucherClientBuilder setServicePath(String servicePath) {
       return (VoucherClientBuilder) super.setServicePath(servicePath);
   }
 
}
