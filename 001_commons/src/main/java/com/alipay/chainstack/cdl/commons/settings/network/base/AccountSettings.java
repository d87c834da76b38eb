package com.alipay.chainstack.cdl.commons.settings.network.base;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.ISettings;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * account settings interface: one entry of {@code accounts} of a network.
 *
 */
public interface AccountSettings extends ISettings {

    /**
     * whether this is the default account of the network.
     *
     * @return true when marked {@code default: true}
     */
    boolean isDefaultAccount();

    @Override
    AccountSettings deserialize(final ParseContext context, final JsonNode node);
}
