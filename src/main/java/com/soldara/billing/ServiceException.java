/*
 * Checked exception with an optional message and no cause.
 */
package com.soldara.billing;

@SuppressWarnings("serial")
public class ServiceException extends Exception {
    public ServiceException() {

    }

    public ServiceException(String message) {
        super(message);
    }
}
