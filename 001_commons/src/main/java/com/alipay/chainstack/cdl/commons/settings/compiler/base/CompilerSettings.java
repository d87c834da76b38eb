package com.alipay.chainstack.cdl.commons.settings.compiler.base;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.ISettings;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * compiler settings interface.
 *
 */
public interface CompilerSettings extends ISettings {

    /**
     * get compiler version.
     *
     * @return compiler version string
     */
    String getVersion();

    /**
     * set compiler version.
     *
     * @param version compiler version
     */
    void setVersion(String version);

    /**
     * get compiler path.
     *
     * @return compiler path
     */
    String getPath();

    @Override
    CompilerSettings deserialize(final ParseContext context, final JsonNode node);
}
