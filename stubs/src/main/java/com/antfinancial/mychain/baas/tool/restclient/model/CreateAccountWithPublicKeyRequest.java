package com.antfinancial.mychain.baas.tool.restclient.model;

/**
 * Replacement of the BaaS REST client's CreateAccountWithPublicKeyRequest, written for Chainstack from its callers:
 * a custodial account creation, the server signing it, with the new account's name and public key (hex).
 */
public class CreateAccountWithPublicKeyRequest {

    private String baccount;

    private String publicKey;

    public static Builder builder() {
        return new Builder();
    }

    public String getBaccount() {
        return baccount;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public static class Builder {
        private final CreateAccountWithPublicKeyRequest request = new CreateAccountWithPublicKeyRequest();

        public Builder baccount(String baccount) {
            request.baccount = baccount;
            return this;
        }

        public Builder publicKey(String publicKey) {
            request.publicKey = publicKey;
            return this;
        }

        public CreateAccountWithPublicKeyRequest build() {
            return request;
        }
    }
}
