package com.soldara.api.voucher.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for VoucherResponse.
 * <p/>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the soldaRaClientApi.
 */
public final class VoucherResponse extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @Key
    private Boolean success;

    /**
     * The value may be {@code null}.
     */
    @Key
    private Integer voucherType;

    @Override
    public VoucherResponse set(String fieldName, Object value) {
        return setField(fieldName, value);
    }

    @Override
    public VoucherResponse clone() {
        // Returns a copy typed as VoucherResponse.
        return copy();
    }

    /**
     * @return value or {@code null} for none
     */
    public Boolean getSuccess() {
        // Null when the field is absent from the JSON. Unboxing it into a boolean throws
        // NullPointerException.
        return success;
    }

    /**
     * @return value or {@code null} for none
     */
    public Integer getVoucherType() {
        // Null when absent. Check for null before unboxing into an int.
        return voucherType;
    }

    public VoucherResponse setField(String fieldName, Object value) {
        return (VoucherResponse) super.set(fieldName, value);
    }

    /**
     * copy and setField call super.clone and super.set directly, because clone() and set(String,
     * Object) are overridden to call them, and calling those would recurse endlessly.
     */
    public VoucherResponse copy() {
        return (VoucherResponse) super.clone();
    }
}
