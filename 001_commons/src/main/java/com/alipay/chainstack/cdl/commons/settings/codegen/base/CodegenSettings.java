/*
 * Narrows ISettings so that deserialize returns a CodegenSettings. This lets the codegen factory
 * return parsed results without a cast.
 */
package com.alipay.chainstack.cdl.commons.settings.codegen.base;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.ISettings;
import com.fasterxml.jackson.databind.JsonNode;

public interface CodegenSettings extends ISettings {

    @Override
    CodegenSettings deserialize(final ParseContext context, final JsonNode jsonNode);
}
