/*
 * Reads one account entry of a network. Name, id and the default flag are copied only when their
 * node has the expected type, and each element of keys goes to KeySettings.deserialize. A key of
 * the wrong type is skipped silently, so its field keeps its earlier value, which is null or false
 * on a fresh object. BaseNetworkSettings creates one instance per accounts entry and fills a
 * missing name from the map key.
 */
package com.alipay.chainstack.cdl.commons.settings.network.account;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.settings.network.base.AccountSettings;
import com.alipay.chainstack.cdl.commons.settings.network.key.KeySettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * MyChain account settings: {@code {name, id, default, keys: [{private_key, password}]}}.
 *
 */
public class MyChainAccountSettings implements AccountSettings {

    @JsonProperty("name")
    private String name;

    /**
     * hex account id.
     */
    @JsonProperty("id")
    private String id;

    /**
     * Set only from a real boolean, so the string "true" leaves it false;
     * BaseNetworkSettings.validate allows at most one true per network.
     */
    @JsonProperty("default")
    private boolean defaultAccount;

    @JsonProperty("keys")
    private List<KeySettings> keys;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public boolean isDefaultAccount() {
        return this.defaultAccount;
    }

    public List<KeySettings> getKeys() {
        return this.keys;
    }

    @Override
    public void validate() {

    }

    @Override
    public MyChainAccountSettings deserialize(final ParseContext context, final JsonNode node) {
        // Only an object is accepted; null, a scalar or a list fails with INVALID_SETTINGS before
        // any field is touched.
        if (node == null || !node.isObject()) {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                String.format("invalid account value %s, not object", node));
        }

        final JsonNode nameJson = node.get("name");
        if (nameJson != null && nameJson.isTextual()) {
            this.name = nameJson.textValue();
        }
        final JsonNode idJson = node.get("id");
        if (idJson != null && idJson.isTextual()) {
            this.id = idJson.textValue();
        }
        final JsonNode defaultJson = node.get("default");
        if (defaultJson != null && defaultJson.isBoolean()) {
            this.defaultAccount = defaultJson.booleanValue();
        }
        // Without an array, keys stays null rather than empty. Inside the array each element must
        // be an object, or KeySettings throws and the whole account fails.
        final JsonNode keysJson = node.get("keys");
        if (keysJson != null && keysJson.isArray()) {
            this.keys = new ArrayList<>(keysJson.size());
            for (JsonNode keyJson : keysJson) {
                this.keys.add(new KeySettings().deserialize(context, keyJson));
            }
        }

        return this;
    }
}
