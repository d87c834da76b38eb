/*
 * Reads a network reached directly through its nodes. The base call handles accounts and rejects a
 * non-object node; then the node list and five TLS-related paths and passwords are read. The base
 * validate runs inside that call before these fields are set and only checks default accounts, so
 * none of these keys is required.
 */
package com.alipay.chainstack.cdl.commons.settings.network.impl.direct;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.network.NetworkType;
import com.alipay.chainstack.cdl.commons.settings.network.base.BaseNetworkSettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * direct network settings: a MyChain network reached through its nodes,
 * {@code {type: direct, nodes: [host:port], ssl_key, ssl_key_password, ca_cert, trust_store, trust_store_password}}.
 *
 */
public class MyChainDirectNetworkSettings extends BaseNetworkSettings {

    /**
     * Holds host:port strings; null when nodes is absent or is neither a list nor a string.
     */
    @JsonProperty("nodes")
    private List<String> nodes;

    @JsonProperty("ssl_key")
    private String sslKey;

    @JsonProperty("ssl_key_password")
    private String sslKeyPassword;

    @JsonProperty("ca_cert")
    private String caCert;

    @JsonProperty("trust_store")
    private String trustStore;

    @JsonProperty("trust_store_password")
    private String trustStorePassword;

    @Override
    public NetworkType getType() {
        return NetworkType.direct;
    }

    public List<String> getNodes() {
        return this.nodes;
    }

    public String getSslKey() {
        return this.sslKey;
    }

    public String getSslKeyPassword() {
        return this.sslKeyPassword;
    }

    public String getCaCert() {
        return this.caCert;
    }

    public String getTrustStore() {
        return this.trustStore;
    }

    public String getTrustStorePassword() {
        return this.trustStorePassword;
    }

    @Override
    public MyChainDirectNetworkSettings deserialize(final ParseContext context, final JsonNode node) {
        // Must come first: it throws for null or non-object input, which keeps the node.get calls
        // below from failing.
        super.deserialize(context, node);

        final JsonNode nodesJson = node.get("nodes");
        if (nodesJson != null && nodesJson.isArray()) {
            this.nodes = new ArrayList<>(nodesJson.size());
            for (JsonNode nodeJson : nodesJson) {
                // asText turns number or boolean elements into their text.
                this.nodes.add(nodeJson.asText());
            }
        } else if (nodesJson != null && nodesJson.isTextual()) {
            this.nodes = new ArrayList<>();
            this.nodes.add(nodesJson.textValue());
        }
        // A missing key sets null here and overwrites any earlier value.
        this.sslKey = textValue(node, "ssl_key");
        this.sslKeyPassword = textValue(node, "ssl_key_password");
        this.caCert = textValue(node, "ca_cert");
        this.trustStore = textValue(node, "trust_store");
        this.trustStorePassword = textValue(node, "trust_store_password");

        return this;
    }
}
