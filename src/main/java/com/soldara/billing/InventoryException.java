/*
 * Checked exception carrying a BillingResult; every constructor funnels into the two-argument one,
 * which uses the result's message as the exception message.
 */
package com.soldara.billing;

@SuppressWarnings("serial")
public class InventoryException extends Exception {
    /**
     * InventoryRefreshTask reports this to the callback in place of its success result.
     */
    BillingResult error;

    public InventoryException(BillingResult error) {
        this(error, null);
    }

    public InventoryException(int errorCode, String message) {
        this(new BillingResult(errorCode, message));
    }

    public InventoryException(BillingResult error, Exception cause) {
        super(error.getMessage(), cause);
        this.error = error;
    }

    public InventoryException(int errorCode, String message, Exception cause) {
        this(new BillingResult(errorCode, message), cause);
    }

    public BillingResult getError() {
        return error;
    }
}
