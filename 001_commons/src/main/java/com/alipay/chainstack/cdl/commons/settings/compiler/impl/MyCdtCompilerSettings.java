/*
 * Compiler settings that add a service URL to the version and path read by the base class.
 */
package com.alipay.chainstack.cdl.commons.settings.compiler.impl;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.compiler.base.BaseCompilerSettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * cdt compiler settings.
 *
 */
public class MyCdtCompilerSettings extends BaseCompilerSettings {

    @JsonProperty("service_url")
    private String serviceUrl;

    public MyCdtCompilerSettings() {

    }

    public String getServiceUrl() {
        return this.serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    @Override
    public MyCdtCompilerSettings deserialize(ParseContext context, JsonNode node) {

        // Must come first: a null or non-object node throws inside the base method, before
        // node.get below could be reached.
        super.deserialize(context, node);

        final JsonNode serviceUrlJson = node.get("service_url");
        // A missing or non-string service_url leaves the current value in place.
        if (serviceUrlJson != null && serviceUrlJson.isTextual()) {
            this.serviceUrl = serviceUrlJson.textValue();
        }

        return this;
    }
}
