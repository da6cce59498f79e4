/*
 * Pairs a billing response code with a message; success is decided by the code alone.
 */
package com.soldara.billing;

/**
 * Outcome of a billing operation: a response code and a message. 0 means success, -1005 that the
 * user cancelled; any other code is a failure.
 */
public class BillingResult {
    /**
     * These fields are package-private and not final, so classes in this package can read or
     * change them directly.
     */
    int response;
    String message;

    /**
     * A result with the given response code and message.
     */
    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * The response code: 0 for success.
     */
    public int getResponse() {
        return response;
    }

    /**
     * The message that describes the result.
     */
    public String getMessage() {
        return message;
    }

    /**
     * True only for response 0.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    /**
     * True for every response but 0.
     */
    public boolean isFailure() {
        // A cancellation (-1005) is a failure too, since only 0 counts as success.
        return !isSuccess();
    }
}
