/*
 * Holds the dependency map of a settings document, built from a JSON object. deserialize fills the
 * map in place and returns the same instance. The work of turning the "dependencies" child object
 * into Dependency entries is passed to DependencySettingsFactory, together with the parse context.
 */
package com.alipay.chainstack.cdl.commons.settings;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.settings.dependency.Dependency;
import com.alipay.chainstack.cdl.commons.settings.dependency.DependencySettingsFactory;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class DependencySettings implements ISettings {

    @JsonProperty("dependencies")
    private Map<String, Dependency> dependencies;

    public Map<String, Dependency> getDependencies() {
        return this.dependencies;
    }

    public void setDependencies(Map<String, Dependency> dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public void validate() {

    }

    @Override
    public DependencySettings deserialize(final ParseContext context, final JsonNode jsonNode) {
        // A null or non-object node fails with INVALID_SETTINGS. A missing or non-object
        // "dependencies" child is not an error: the map keeps its earlier value, which is null on
        // a fresh instance.
        if (jsonNode != null && jsonNode.isObject()) {
            final JsonNode dependenciesJsonNode = jsonNode.get("dependencies");
            if (dependenciesJsonNode != null && dependenciesJsonNode.isObject()) {
                this.dependencies = DependencySettingsFactory.getFromJson(context, dependenciesJsonNode);
            }
            return this;
        } else {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                    String.format("invalid dependency settings value %s, not object", jsonNode));
        }
    }
}
