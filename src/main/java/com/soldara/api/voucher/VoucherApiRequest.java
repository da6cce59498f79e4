/*
 * Base class for the voucher API's JSON requests: subclasses pass the HTTP method, URI template,
 * body and response class to the Google client library, which sends the request through a
 * RedeemVoucherClient and parses the reply into the response class.
 */
package com.soldara.api.voucher;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base for the requests of the voucher API: a JSON request sent through a RedeemVoucherClient.
 *
 * @param <T> type of the response
 */
public abstract class VoucherApiRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param client         the client that sends the request
     * @param method         HTTP method
     * @param uriTemplate    URI template, relative to the client's base URL
     * @param content        request body, or null for none
     * @param responseClass  class the response is parsed into
     */
    public VoucherApiRequest(RedeemVoucherClient client, String method, String uriTemplate,
                             Object content, Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }

    /**
     * Sets a parameter of the request. It calls super.set, not set, so a subclass's set may route
     * here without looping.
     */
    @SuppressWarnings("unchecked")
    public VoucherApiRequest<T> setParameter(String parameterName, Object value) {
        // The cast narrows the library's return type, so callers can keep chaining calls typed as
        // a voucher request.
        return (VoucherApiRequest<T>) super.set(parameterName, value);
    }
}
