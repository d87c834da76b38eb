/*
 * Holds a named, versioned dependency and fills only its version from a bare scalar or from an
 * object with a version key; the name arrives through setName. validate accepts anything, so the
 * check in deserialize is the only one this type runs.
 */
package com.alipay.chainstack.cdl.commons.settings.dependency;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * base contract dependency: {@code <name>: <version>} (or {@code <name>: {version: <version>}}).
 *
 */
public abstract class BaseDependency implements Dependency {

    @JsonProperty("name")
    protected String name;

    @JsonProperty("version")
    protected String version;

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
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
    public BaseDependency deserialize(final ParseContext context, final JsonNode node) {
        // Starts from the node itself, so a scalar such as 1.2 is the version; for an object only
        // its version child counts and other keys are ignored.
        JsonNode versionJson = node;
        if (node != null && node.isObject()) {
            versionJson = node.get("version");
        }
        // A null, missing, array, object or explicit-null version fails with
        // DEPENDENCY_FORMAT_ERROR and leaves version unchanged.
        if (versionJson == null || !versionJson.isValueNode() || versionJson.isNull()) {
            throw new ChainStackCdlException(ErrorCode.DEPENDENCY_FORMAT_ERROR,
                String.format("invalid dependency value %s, no version", node));
        }
        this.version = versionJson.asText();
        return this;
    }
}
