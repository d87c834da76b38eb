package com.alipay.chainstack.cdl.commons.settings.network.base;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.ISettings;
import com.alipay.chainstack.cdl.commons.settings.network.NetworkType;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

/**
 * network settings interface: one entry of {@code networks} in project-settings.yaml.
 *
 */
public interface NetworkSettings extends ISettings {

    /**
     * get network type, written back as {@code type}.
     *
     * @return network type
     */
    NetworkType getType();

    /**
     * get the accounts of the network.
     *
     * @return accounts, key: account alias, value: account settings
     */
    Map<String, AccountSettings> getAccounts();

    @Override
    NetworkSettings deserialize(final ParseContext context, final JsonNode node);
}
