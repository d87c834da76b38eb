/*
 * Handles the accounts shared by all network types. deserialize rejects a non-object node, reads
 * accounts into an ordered map and then calls validate, which allows at most one default account.
 * Subclasses call super.deserialize first and read their own keys afterwards with textValue; that
 * order is also what guarantees textValue gets a non-null object. getType comes from each
 * subclass, and the property order writes it first when the settings are serialized.
 */
package com.alipay.chainstack.cdl.commons.settings.network.base;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.settings.network.account.MyChainAccountSettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * base network settings: reads {@code accounts}, at most one of them marked default.
 *
 */
@JsonPropertyOrder({"type"})
public abstract class BaseNetworkSettings implements NetworkSettings {

    // Keyed by the alias in the accounts object; null when accounts is absent or not an object.
    @JsonProperty("accounts")
    protected Map<String, AccountSettings> accounts;

    @Override
    public Map<String, AccountSettings> getAccounts() {
        return this.accounts;
    }

    @Override
    public void validate() {
        if (this.accounts == null) {
            return;
        }
        // Two accounts with default: true give defaults = 2 and an error naming the network type;
        // zero or one passes.
        long defaults = this.accounts.values().stream().filter(AccountSettings::isDefaultAccount).count();
        if (defaults > 1) {
            throw new ChainStackCdlException(ErrorCode.MULTIPLE_DEFAULT_ACCOUNTS,
                String.format("%d default accounts configured in %s network, at most one allowed", defaults, getType()));
        }
    }

    @Override
    public BaseNetworkSettings deserialize(final ParseContext context, final JsonNode node) {
        if (node == null || !node.isObject()) {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                String.format("invalid network value %s, not object", node));
        }

        final JsonNode accountsJson = node.get("accounts");
        if (accountsJson != null && accountsJson.isObject()) {
            // LinkedHashMap keeps the accounts in file order.
            this.accounts = new LinkedHashMap<>(accountsJson.size());
            final Iterator<Map.Entry<String, JsonNode>> it = accountsJson.fields();
            while (it.hasNext()) {
                final Map.Entry<String, JsonNode> accountJson = it.next();
                // Each entry is read as MyChainAccountSettings, whatever the network type.
                final MyChainAccountSettings account = new MyChainAccountSettings().deserialize(context,
                    accountJson.getValue());
                // An account without its own name takes its alias, so acc1: {id: ...} ends with
                // name acc1.
                if (account.getName() == null) {
                    account.setName(accountJson.getKey());
                }
                this.accounts.put(accountJson.getKey(), account);
            }
        }

        validate();
        return this;
    }

    /**
     * read a textual value.
     *
     * @param node settings object
     * @param key  key
     * @return text value, or null when absent or not text
     */
    protected static String textValue(final JsonNode node, final String key) {
        final JsonNode valueJson = node.get(key);
        // Any scalar becomes text, so chain_id: 7 reads as 7; a missing key, explicit null, object
        // or array gives null.
        return valueJson != null && valueJson.isValueNode() && !valueJson.isNull() ? valueJson.asText() : null;
    }
}
