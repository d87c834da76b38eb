/*
 * Reads a network reached through the BaaS REST API. The base call handles accounts and rejects a
 * non-object node; then seven connection keys are read with textValue. None of them is required,
 * and the inherited validate checks only default accounts, so a missing key just leaves null.
 */
package com.alipay.chainstack.cdl.commons.settings.network.impl.rest;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.network.NetworkType;
import com.alipay.chainstack.cdl.commons.settings.network.base.BaseNetworkSettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * BaaS REST network settings: a MyChain network reached through the BaaS REST API,
 * {@code {type: rest, rest_url, chain_id, kms_id, tenant_id, access_id, access_secret, cipher}}.
 *
 */
public class MyChainBaaSRestNetworkSettings extends BaseNetworkSettings {

    @JsonProperty("rest_url")
    private String restUrl;

    @JsonProperty("chain_id")
    private String chainId;

    @JsonProperty("kms_id")
    private String kmsId;

    @JsonProperty("tenant_id")
    private String tenantId;

    @JsonProperty("access_id")
    private String accessId;

    /**
     * path of the access secret key file.
     */
    @JsonProperty("access_secret")
    private String accessSecret;

    /**
     * cipher suite of the access key, e.g. ec.
     */
    @JsonProperty("cipher")
    private String cipher;

    /**
     * Fixed to rest; serialized as the type key.
     */
    @Override
    public NetworkType getType() {
        return NetworkType.rest;
    }

    public String getRestUrl() {
        return this.restUrl;
    }

    public String getChainId() {
        return this.chainId;
    }

    public String getKmsId() {
        return this.kmsId;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public String getAccessId() {
        return this.accessId;
    }

    public String getAccessSecret() {
        return this.accessSecret;
    }

    public String getCipher() {
        return this.cipher;
    }

    @Override
    public MyChainBaaSRestNetworkSettings deserialize(final ParseContext context, final JsonNode node) {
        // Runs first, so node is known to be an object before textValue reads from it.
        super.deserialize(context, node);

        // Each key takes any scalar as text, so a numeric chain_id or tenant_id becomes its
        // decimal text; a missing, null or nested value sets null.
        this.restUrl = textValue(node, "rest_url");
        this.chainId = textValue(node, "chain_id");
        this.kmsId = textValue(node, "kms_id");
        this.tenantId = textValue(node, "tenant_id");
        this.accessId = textValue(node, "access_id");
        this.accessSecret = textValue(node, "access_secret");
        this.cipher = textValue(node, "cipher");

        return this;
    }
}
