package com.alipay.mychain.sdk.api.env;

/**
 * Replacement of the Mychain SDK's SslBytesOption, written for Chainstack from its callers: the client key,
 * certificate and trust store of a TLS connection, as bytes.
 */
public class SslBytesOption {

    private byte[] keyBytes;
    private String keyPassword;
    private byte[] certBytes;
    private byte[] trustStoreBytes;
    private String trustStorePassword;

    /**
     * Builds an {@link SslBytesOption}.
     */
    public static class Builder {

        private final SslBytesOption option = new SslBytesOption();

        public Builder keyBytes(byte[] keyBytes) {
            option.keyBytes = keyBytes;
            return this;
        }

        public Builder keyPassword(String keyPassword) {
            option.keyPassword = keyPassword;
            return this;
        }

        public Builder certBytes(byte[] certBytes) {
            option.certBytes = certBytes;
            return this;
        }

        public Builder trustStoreBytes(byte[] trustStoreBytes) {
            option.trustStoreBytes = trustStoreBytes;
            return this;
        }

        public Builder trustStorePassword(String trustStorePassword) {
            option.trustStorePassword = trustStorePassword;
            return this;
        }

        public SslBytesOption build() {
            return option;
        }
    }
}
