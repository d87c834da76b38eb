package com.alipay.chainstack.cdl.commons.settings.dependency;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.ISettings;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * contract dependency settings interface.
 *
 */
public interface Dependency extends ISettings {

    /**
     * get contract dependency name.
     *
     * @return dependency name
     */
    String getName();

    /***
     * get contract dependency version.
     *
     * @return dependency version string
     */
    String getVersion();

    @Override
    Dependency deserialize(final ParseContext context, final JsonNode node);
}
