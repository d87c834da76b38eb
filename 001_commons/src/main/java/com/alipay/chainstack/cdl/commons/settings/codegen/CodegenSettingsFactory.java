/*
 * Chooses and creates the concrete CodegenSettings class for an integration type, using one static
 * registry. getByIntegrationType returns an empty instance. getFromJson works out the integration
 * type from the contract type and integration language stored in the ParseContext, then parses the
 * JSON into a new instance. Both methods throw UNSUPPORTED_INTEGRATION_TYPE for unregistered types
 * and UNKNOWN_ERROR when reflective construction fails.
 */
package com.alipay.chainstack.cdl.commons.settings.codegen;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.lang.LanguageType;
import com.alipay.chainstack.cdl.commons.settings.codegen.base.CodegenSettings;
import com.alipay.chainstack.cdl.commons.settings.codegen.impl.MyChainCppWasmJavaCodeGenSettings;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

public class CodegenSettingsFactory {

    /**
     * Registry of the supported integration types. Any new codegen settings class has to be added
     * here, and it needs an accessible no-arg constructor so that newInstance can create it.
     */
    private static final Map<LanguageType.IntegrationType, Class<? extends CodegenSettings>> SETTINGS_BUILDER = new HashMap<>();
    static {
        SETTINGS_BUILDER.put(LanguageType.IntegrationType.MYCHAIN_CPPWASM_JAVA, MyChainCppWasmJavaCodeGenSettings.class);
    }

    public static CodegenSettings getByIntegrationType(final LanguageType.IntegrationType integrationType) {
        Class<? extends CodegenSettings> cls = SETTINGS_BUILDER.get(integrationType);
        if (cls == null) {
            throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_INTEGRATION_TYPE,
                    String.format("unsupported integration type %s", integrationType));
        }

        try {
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ChainStackCdlException(ErrorCode.UNKNOWN_ERROR,
                    String.format("unable to instantiate codegen settings class %s", cls.getName()));
        }
    }

    public static CodegenSettings getFromJson(final ParseContext context, final JsonNode jsonNode) {
        // Depends on ProjectSettings having already stored the contract type and integration
        // language in the context. A pair with no registered class throws the error below.
        LanguageType.IntegrationType integrationType =  LanguageType.IntegrationType.getIntegrationType(
                context.getContractType(), context.getIntegrationLang());
        Class<? extends CodegenSettings> cls = SETTINGS_BUILDER.get(integrationType);
        if (cls == null) {
            throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_INTEGRATION_TYPE,
                    String.format("unsupported integration type %s", integrationType));
        }

        try {
            CodegenSettings cs = cls.newInstance();
            return cs.deserialize(context, jsonNode);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ChainStackCdlException(ErrorCode.UNKNOWN_ERROR,
                    String.format("unable to instantiate codegen settings class %s", cls.getName()));
        }
    }
}
