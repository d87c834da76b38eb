package com.alipay.chainstack.cdl.commons.settings.network.impl.docker;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.network.NetworkType;
import com.alipay.chainstack.cdl.commons.settings.network.base.BaseNetworkSettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * docker network settings: a chain started in a local container, {@code {type: docker, version}}.
 *
 */
public class DockerNetworkSettings extends BaseNetworkSettings {

    /**
     * image version (tag) of the chain container.
     */
    @JsonProperty("version")
    private String version;

    @Override
    public NetworkType getType() {
        return NetworkType.docker;
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    public DockerNetworkSettings deserialize(final ParseContext context, final JsonNode node) {
        super.deserialize(context, node);
        this.version = textValue(node, "version");
        return this;
    }
}
