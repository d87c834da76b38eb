package com.alipay.mychain.sdk.type;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Replacement of the Mychain SDK's BaseFixedSizeUnsignedInteger, written for Chainstack from its callers: unsigned
 * integers of a fixed bit size.
 */
public abstract class BaseFixedSizeUnsignedInteger implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BigInteger value;

    protected BaseFixedSizeUnsignedInteger(BigInteger value, int bits) {
        if (value == null || value.signum() < 0 || value.bitLength() > bits) {
            throw new IllegalArgumentException(String.format("%s is not an unsigned %d-bit integer", value, bits));
        }
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((BaseFixedSizeUnsignedInteger) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }

    /**
     * An unsigned 64-bit integer: nonce, value and gas of a transaction.
     */
    public static class Fixed64BitUnsignedInteger extends BaseFixedSizeUnsignedInteger {

        private static final long serialVersionUID = 1L;

        public static final Fixed64BitUnsignedInteger ZERO = new Fixed64BitUnsignedInteger(BigInteger.ZERO);

        private Fixed64BitUnsignedInteger(BigInteger value) {
            super(value, 64);
        }

        public static Fixed64BitUnsignedInteger valueOf(BigInteger value) {
            return new Fixed64BitUnsignedInteger(value);
        }
    }
}
