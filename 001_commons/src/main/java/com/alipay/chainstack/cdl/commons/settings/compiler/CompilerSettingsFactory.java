/*
 * Chooses and creates the concrete CompilerSettings class for a contract type, using a static
 * registry. A contract type can be given as a string, as an enum value, or taken from the
 * ParseContext while JSON is parsed. Every path throws UNSUPPORTED_CONTRACT_TYPE when no class is
 * registered, and UNKNOWN_ERROR when reflective construction fails.
 */
package com.alipay.chainstack.cdl.commons.settings.compiler;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.lang.LanguageType;
import com.alipay.chainstack.cdl.commons.settings.compiler.base.CompilerSettings;
import com.alipay.chainstack.cdl.commons.settings.compiler.impl.MyCdtCompilerSettings;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

public class CompilerSettingsFactory {

    /**
     * Contract types mapped to compiler settings classes. Only the classes registered here can be
     * built; each needs an accessible no-arg constructor.
     */
    private static final Map<LanguageType.ContractType, Class<? extends CompilerSettings>> SETTINGS_BUILDER = new HashMap<>();
    static {
        SETTINGS_BUILDER.put(LanguageType.ContractType.MYCHAIN_CPPWASM, MyCdtCompilerSettings.class);
    }

    /**
     * Converts the string to the contract type enum and passes it to the overload below. If the
     * conversion yields null, the overload rejects it.
     */
    public static CompilerSettings getByContractType(final String contractType) {
        return getByContractType(LanguageType.ContractType.getContractType(contractType));
    }

    public static CompilerSettings getByContractType(final LanguageType.ContractType contractType) {
        // A null contract type gets its own message, separate from a contract type that is valid
        // but not registered.
        if (contractType == null) {
            throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_CONTRACT_TYPE,
                    "invalid contract type null");
        }
        final Class<? extends CompilerSettings> cls = SETTINGS_BUILDER.get(contractType);
        if (cls == null) {
            throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_CONTRACT_TYPE,
                    String.format("unsupported contract type %s", contractType));
        }

        try {
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ChainStackCdlException(ErrorCode.UNKNOWN_ERROR,
                    String.format("unable to instantiate compiler settings class %s", cls.getName()));
        }
    }

    public static CompilerSettings getFromJson(final ParseContext context, final JsonNode jsonNode) {
        // The key comes from the contract type that ProjectSettings stored in the context before
        // reaching "compiler", not from the JSON node passed in.
        final Class<? extends CompilerSettings> cls = SETTINGS_BUILDER.get(context.getContractType());
        if (cls == null) {
            throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_CONTRACT_TYPE,
                    String.format("unsupported contract type %s", context.getContractType()));
        }

        try {
            CompilerSettings compilerSettings = cls.newInstance();
            // A fresh instance parses the node itself, and what it returns is the result.
            return compilerSettings.deserialize(context, jsonNode);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ChainStackCdlException(ErrorCode.UNKNOWN_ERROR,
                    String.format("unable to instantiate network settings class %s", cls.getName()));
        }
    }
}
