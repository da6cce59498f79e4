package com.soldara.api.voucher.model;

import com.google.a.a.d.b;
import com.google.a.a.f.t;
import com.google.a.a.f.y;

/**
 * Model definition for VoucherResponse.
 * <p/>
 * This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the soldaRaClientApi.
 */
public final class VoucherResponse extends b {

    /**
     * The value may be {@code null}.
     */
    @y
    private Boolean success;

    /**
     * The value may be {@code null}.
     */
    @y
    private Integer voucherType;

    @Override
    public b b() {
        return copy();
    }

    @Override
    public b b(String fieldName, Object value) {
        return setField(fieldName, value);
    }

    @Override
    public t c() {
        return copy();
    }

    @Override
    public t c(String fieldName, Object value) {
        return setField(fieldName, value);
    }

    @Override
    public Object clone() {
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
        return (VoucherResponse) super.b(fieldName, value);
    }

    /**
     * copy and setField call super.b directly, because b() and b(String, Object) are overridden to
     * call them, and calling those would recurse endlessly.
     */
    public VoucherResponse copy() {
        return (VoucherResponse) super.b();
    }
}
