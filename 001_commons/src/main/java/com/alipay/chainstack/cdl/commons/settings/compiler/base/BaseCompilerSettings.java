/*
 * Holds the version and path shared by compiler settings and fills them from a JSON object. A
 * field is left untouched when its key is absent or not a string. Subclasses call deserialize
 * first and then read their own keys from the same node.
 */
package com.alipay.chainstack.cdl.commons.settings.compiler.base;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * base compiler settings.
 *
 */
public abstract class BaseCompilerSettings implements CompilerSettings {

    @JsonProperty("version")
    protected String version;

    @JsonProperty("path")
    protected String path;

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Accepts every value as it is, including null version or path; nothing is checked here.
     */
    @Override
    public void validate() {

    }

    @Override
    public BaseCompilerSettings deserialize(ParseContext context, JsonNode node) {

        // A null node, or one that is an array or scalar, is rejected before any field is read, so
        // subclasses that call this first can read the node afterwards.
        if (node == null || !node.isObject()) {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                String.format("invalid compiler value %s, not object", node));
        }

        final JsonNode versionJson = node.get("version");
        // A number such as 1.2 is not textual, so it is ignored and the earlier version stays.
        if (versionJson != null && versionJson.isTextual()) {
            this.version = versionJson.textValue();
        }
        final JsonNode pathJson = node.get("path");
        if (pathJson != null && pathJson.isTextual()) {
            this.path = pathJson.textValue();
        }

        return this;
    }

}
