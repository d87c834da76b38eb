/*
 * Reads one element of an account's keys list: the path of a private key file and its password.
 * MyChainAccountSettings builds each element through deserialize, and validate accepts anything.
 */
package com.alipay.chainstack.cdl.commons.settings.network.key;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.settings.ISettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * key settings of an account: {@code {private_key: <path of a PKCS#8 PEM file>, password: ...}}.
 *
 */
public class KeySettings implements ISettings {

    @JsonProperty("private_key")
    private String privateKey;

    @JsonProperty("password")
    private String password;

    public String getPrivateKey() {
        return this.privateKey;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public void validate() {

    }

    @Override
    public KeySettings deserialize(final ParseContext context, final JsonNode node) {
        // A non-object element, such as a bare path string, fails with INVALID_SETTINGS.
        if (node == null || !node.isObject()) {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                String.format("invalid key value %s, not object", node));
        }

        final JsonNode privateKeyJson = node.get("private_key");
        // Only a text value is taken; any other type leaves privateKey null.
        if (privateKeyJson != null && privateKeyJson.isTextual()) {
            this.privateKey = privateKeyJson.textValue();
        }
        final JsonNode passwordJson = node.get("password");
        // Unlike private_key, any scalar is accepted, so password: 1234 read as a number becomes
        // the text 1234.
        if (passwordJson != null && passwordJson.isValueNode() && !passwordJson.isNull()) {
            this.password = passwordJson.asText();
        }

        return this;
    }
}
