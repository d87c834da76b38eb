/*
 * Reads the template block and keeps only its version. validate accepts anything, so an object
 * without a version yields a null version rather than an error.
 */
package com.alipay.chainstack.cdl.commons.settings.template;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.settings.ISettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * code template settings: {@code template: {version}}.
 *
 */
public class TemplateSettings implements ISettings {

    @JsonProperty("version")
    private String version;

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void validate() {

    }

    @Override
    public TemplateSettings deserialize(final ParseContext context, final JsonNode node) {
        // A scalar such as template: 1.0 is rejected; the version must sit inside an object.
        if (node == null || !node.isObject()) {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                String.format("invalid template settings value %s, not object", node));
        }

        final JsonNode versionJson = node.get("version");
        // Any scalar counts, so a numeric version is stored as its text; a null or nested value
        // leaves version unchanged.
        if (versionJson != null && versionJson.isValueNode() && !versionJson.isNull()) {
            this.version = versionJson.asText();
        }

        return this;
    }
}
