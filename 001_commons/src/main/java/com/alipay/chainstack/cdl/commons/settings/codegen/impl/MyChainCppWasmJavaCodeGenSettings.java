/*
 * Codegen settings registered for the MYCHAIN_CPPWASM_JAVA integration type. It has no fields, so
 * deserialize ignores the JSON it is given and returns the same instance.
 */
package com.alipay.chainstack.cdl.commons.settings.codegen.impl;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.codegen.base.BaseCodegenSettings;
import com.fasterxml.jackson.databind.JsonNode;

public class MyChainCppWasmJavaCodeGenSettings extends BaseCodegenSettings {

    @Override
    public void validate() {

    }

    @Override
    public MyChainCppWasmJavaCodeGenSettings deserialize(final ParseContext context, final JsonNode jsonNode) {
        return this;
    }
}
