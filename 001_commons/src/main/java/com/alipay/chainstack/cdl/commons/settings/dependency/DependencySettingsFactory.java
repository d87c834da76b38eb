/*
 * Builds dependency settings for a contract type, either from a single name and version or from a
 * JSON object whose keys are dependency names. A static table maps each supported contract type to
 * a dependency class, which is created by reflection through its no-argument constructor. Only
 * MYCHAIN_CPPWASM is registered. Both methods throw INVALID_SETTINGS when the contract type has no
 * class.
 */
package com.alipay.chainstack.cdl.commons.settings.dependency;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.lang.LanguageType;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * dependency settings factory.
 *
 */
public class DependencySettingsFactory {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<LanguageType.ContractType, Class<? extends BaseDependency>> SETTINGS_BUILDER = new HashMap<>();

    static {
        SETTINGS_BUILDER.put(LanguageType.ContractType.MYCHAIN_CPPWASM, MyChainCppWasmDependency.class);
    }

    /**
     * get dependency by type and version.
     *
     * @param contractType dependency type
     * @param packageName  dependency name
     * @param version      dependency version
     * @return dependency settings
     */
    public static Dependency get(final LanguageType.ContractType contractType, final String packageName,
                                 final String version) {
        final Class<? extends BaseDependency> settingsClass = SETTINGS_BUILDER.get(contractType);
        if (settingsClass == null) {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                String.format("unsupported dependency type %s", contractType));
        }

        try {
            // newInstance needs an accessible no-argument constructor; if that fails, the error is
            // rethrown as UNKNOWN_ERROR naming the class.
            final BaseDependency dependency = settingsClass.newInstance();
            dependency.setName(packageName);
            dependency.setVersion(version);
            return dependency;
        } catch (final InstantiationException | IllegalAccessException e) {
            throw new ChainStackCdlException(ErrorCode.UNKNOWN_ERROR,
                String.format("unable to instantiate dependency class %s", settingsClass.getName()));
        }
    }

    /**
     * deserialize dependencies from json
     *
     * @param context context
     * @param node    json
     *
     * @return dependencies key: dependency name, value: dependency settings
     */
    public static Map<String, Dependency> getFromJson(final ParseContext context, final JsonNode node) {
        // Returns null, not an empty map, when the node is missing or not an object; an empty
        // object yields an empty map.
        if (node == null || !node.isObject()) {
            return null;
        }

        final Map<String, Dependency> dependencies = new HashMap<>(node.size());

        // Looked up only after the node check, so a null node with an unsupported contract type
        // returns null rather than throwing.
        final Class<? extends BaseDependency> settingsClass = SETTINGS_BUILDER.get(context.getContractType());
        if (settingsClass == null) {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                String.format("unsupported dependency type %s", context.getContractType()));
        }

        final Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            final Map.Entry<String, JsonNode> dependencyJson = it.next();
            try {
                final BaseDependency dependency = settingsClass.newInstance().deserialize(context,
                    dependencyJson.getValue());
                // The JSON key becomes the name, replacing whatever name deserialize may have set;
                // for {"lib": {...}} the entry is named and stored under lib.
                dependency.setName(dependencyJson.getKey());
                dependencies.put(dependencyJson.getKey(), dependency);
            } catch (final InstantiationException | IllegalAccessException e) {
                throw new ChainStackCdlException(ErrorCode.UNKNOWN_ERROR,
                    String.format("unable to instantiate dependency class %s", settingsClass.getName()));
            }
        }

        return dependencies;
    }

}
