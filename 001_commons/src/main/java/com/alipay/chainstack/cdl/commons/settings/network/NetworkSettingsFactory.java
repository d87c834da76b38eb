/*
 * Turns a JSON object of named networks into settings objects. Each class is chosen from the
 * contract type in the context and the type string inside each network entry. A nested static
 * table maps contract type, then network type, to a settings class. That class is created by
 * reflection and filled by its own deserialize. Only MYCHAIN_CPPWASM is registered, with direct,
 * rest and docker classes, and entries keep their JSON order.
 */
package com.alipay.chainstack.cdl.commons.settings.network;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.lang.LanguageType;
import com.alipay.chainstack.cdl.commons.settings.network.base.NetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.network.impl.direct.MyChainDirectNetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.network.impl.docker.DockerNetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.network.impl.rest.MyChainBaaSRestNetworkSettings;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * network settings factory.
 *
 */
public class NetworkSettingsFactory {

    /**
     * Outer key is the contract type and inner key the network type; filled only in the static
     * block.
     */
    private static final Map<LanguageType.ContractType, Map<NetworkType, Class<? extends NetworkSettings>>> SETTINGS_BUILDER = new HashMap<>();

    static {
        SETTINGS_BUILDER.put(LanguageType.ContractType.MYCHAIN_CPPWASM, new HashMap<>());
        SETTINGS_BUILDER.get(LanguageType.ContractType.MYCHAIN_CPPWASM).put(NetworkType.direct,
                MyChainDirectNetworkSettings.class);
        SETTINGS_BUILDER.get(LanguageType.ContractType.MYCHAIN_CPPWASM).put(NetworkType.rest,
                MyChainBaaSRestNetworkSettings.class);
        SETTINGS_BUILDER.get(LanguageType.ContractType.MYCHAIN_CPPWASM).put(NetworkType.docker,
                DockerNetworkSettings.class);
    }

    /**
     * deserialize network from json
     *
     * @param context context
     * @param node    json
     * @return network settings, key: network name, value: network settings
     */
    public static Map<String, NetworkSettings> getFromJson(final ParseContext context, final JsonNode node) {

        // Checked before the node, so a missing contract type throws even when the node is null.
        if (context.getContractType() == null) {
            throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_CONTRACT_TYPE,
                    String.format("unsupported contract type %s", context.getContractType()));
        }

        // Returns null for a missing or non-object node.
        if (node == null || !node.isObject()) {
            return null;
        }

        // LinkedHashMap keeps networks in the order they appear in the JSON, so the first declared
        // network stays first when iterated.
        final Map<String, NetworkSettings> networkSettingsMap = new LinkedHashMap<>(node.size());

        final Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            final Map.Entry<String, JsonNode> networkJson = it.next();

            // Each entry must carry a string type, as in {"dev": {"type": "rest"}}; an entry whose
            // value is not an object has no type field and is rejected here.
            final JsonNode networkTypeJson = networkJson.getValue().get("type");
            if (networkTypeJson == null || !networkTypeJson.isTextual()) {
                throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                        String.format("invalid network type value %s, not string", networkJson));
            }
            // An unknown name such as "http" gives null, which the inner table lookup below turns
            // into UNSUPPORTED_NETWORK_TYPE.
            final NetworkType networkType = NetworkType.getByName(networkTypeJson.textValue());

            // Checked inside the loop, so an empty object returns an empty map even for an
            // unregistered contract type.
            if (!SETTINGS_BUILDER.containsKey(context.getContractType())) {
                throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_CONTRACT_TYPE,
                        String.format("unsupported contract type %s", context.getContractType()));
            }

            final Class<? extends NetworkSettings> settingsClass = SETTINGS_BUILDER
                    .get(context.getContractType())
                    .get(networkType);
            if (settingsClass == null) {
                throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_NETWORK_TYPE,
                        String.format("unsupported network type %s", networkType));
            }

            try {
                final NetworkSettings networkSettings = settingsClass.newInstance().deserialize(context,
                        networkJson.getValue());
                // The map key is the network name taken from the JSON, not a value read by
                // deserialize.
                networkSettingsMap.put(networkJson.getKey(), networkSettings);
            } catch (final InstantiationException | IllegalAccessException e) {
                throw new ChainStackCdlException(ErrorCode.UNKNOWN_ERROR,
                        String.format("unable to instantiate network settings class %s", settingsClass.getName()));
            }
        }

        return networkSettingsMap;
    }
}
