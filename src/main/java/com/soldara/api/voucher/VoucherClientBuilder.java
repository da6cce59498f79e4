package com.soldara.api.voucher;

import com.google.a.a.c.t;
import com.google.a.a.c.z;

/**
 * A very basic builder to instantiate your backend client.
 */
public final class VoucherClientBuilder extends com.google.a.a.b.c.a.b {

    /**
     * Constructs a new Builder instance.
     */
   public VoucherClientBuilder(z transport, com.google.a.a.d.c jsonFactory,
                               t httpRequestInitializer) {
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
    
    /**
  	 * Sets the application name. See {@link com.soldara.api.voucher.VoucherClientBuilder#setApplicationName(String)}.
  	 */
  	@Override
  	public com.google.a.a.b.c.b a(String applicationName) {
  		return setApplicationName(applicationName);
  	}
  
  	/**
  	 * Sets the api key. See {@link com.soldara.api.voucher.VoucherClientBuilder#setApiKey(String)}.
  	 */
  	@Override
  	public com.google.a.a.b.c.b b(String apiKey) {
  		return setApiKey(apiKey);
  	}
  
  	/**
  	 * Sets the service path. See {@link com.soldara.api.voucher.VoucherClientBuilder#setServicePath(String)}.
  	 */
  	@Override
  	public com.google.a.a.b.c.b c(String servicePath) {
  		return setServicePath(servicePath);
  	}
    
   /**
    * The one-letter overrides route to the named setters, so chained calls keep the
    * VoucherClientBuilder type.
    */
   @Override
   public com.google.a.a.b.c.a.b d(String applicationName) {
       return setApplicationName(applicationName);
   }

   @Override
   public com.google.a.a.b.c.a.b e(String apiKey) {
       return setApiKey(apiKey);
   }

   @Override
   public com.google.a.a.b.c.a.b f(String servicePath) {
     return setServicePath(servicePath);
   }

   /** Builds a new instance of {@link com.soldara.api.voucher.RedeemVoucherClient}. */
    public RedeemVoucherClient build() {
        // Each call builds a new client from the builder's current settings.
        return new RedeemVoucherClient(this);
    }
    
   public VoucherClientBuilder setApplicationName(String applicationName) {
       // The named setters must call super.d/e/f, not d/e/f. Otherwise these setters and the
       // overrides above would call each other without end.
       return (VoucherClientBuilder) super.d(applicationName);
   }

   public VoucherClientBuilder setApiKey(String apiKey) {
       return (VoucherClientBuilder) super.e(apiKey);
   }

   public VoucherClientBuilder setServicePath(String servicePath) {
       return (VoucherClientBuilder) super.f(servicePath);
   }
 
}
