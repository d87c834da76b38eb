/*
 * Names the contract formats, host languages and platform integrations the tool recognises, all
 * behind a common getName. Contract and integration constants encode their parts in
 * underscore-separated names, and their getters split the name to get the platform, contract
 * language and integration language. IntegrationType's lookups join a contract type and a language
 * and match the result against its constants.
 */
package com.alipay.chainstack.cdl.commons.lang;

import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;

import org.apache.commons.lang3.StringUtils;

public interface LanguageType {

    LanguageType DEFAULT = new LanguageType.Default();

    String getName();

    /**
     * 集成语言, Contract运行时以及SDK语言
     */
    enum IntegrationLang implements LanguageType {
        JAVA;

        @Override
        public String getName() {
            return this.name();
        }

        /**
         * Exact, case-sensitive match on the constant name, so "java" returns null and only "JAVA"
         * matches.
         */
        public static IntegrationLang getIntegrationLang(String name) {
            for (IntegrationLang lang : IntegrationLang.values()) {
                if (lang.name().equals(name)) {
                    return lang;
                }
            }
            return null;
        }
    }

    /**
     * 智能合约类型，部署在平台上的格式
     */
    enum ContractType implements LanguageType {
        MYCHAIN_CPPWASM,
        ALDABA_CPPWASM,
        ;

        @Override
        public String getName() {
            return this.name();
        }

        /**
         * Takes the text before the first underscore, so MYCHAIN_CPPWASM gives "MYCHAIN";
         * getContractLang takes the second segment, "CPPWASM".
         */
        public String getPlatform() {
            return this.name().split("_")[0];
        }

        public String getContractLang(){
            return this.name().split("_")[1];
        }

        /**
         * Unlike getIntegrationLang, matching ignores case, so "mychain_cppwasm" finds
         * MYCHAIN_CPPWASM; unknown names give null.
         */
        public static ContractType getContractType(String name){
            for (ContractType type : ContractType.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * 平台集成方案,用于整合智能合约执行环境及SDK
     */
    enum IntegrationType implements LanguageType {
        MYCHAIN_CPPWASM_JAVA;

        public static IntegrationType getIntegrationType(String contractType, String integrationLang) {
            // Empty or null input on either side falls back to the single supported integration
            // instead of failing.
            if (StringUtils.isEmpty(integrationLang) || StringUtils.isEmpty(contractType)) {
                return MYCHAIN_CPPWASM_JAVA;
            }
            // For "mychain_cppwasm" and "java" the expected name is "mychain_cppwasm_java", which
            // matches MYCHAIN_CPPWASM_JAVA ignoring case; any other combination throws
            // UNSUPPORTED_INTEGRATION_TYPE.
            String expect = String.format("%s_%s", contractType, integrationLang);
            for (IntegrationType type : IntegrationType.values()) {
                if (type.name().equalsIgnoreCase(expect)) {
                    return type;
                }
            }
            throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_INTEGRATION_TYPE, String.format("unsupported integration type %s_%s", contractType, integrationLang));
        }

        public static IntegrationType getIntegrationType(ContractType contractType, IntegrationLang integrationLang) {
            // Null enums return null here, while the String overload returns the default constant
            // for empty input.
            if (integrationLang == null || contractType == null) {
                return null;
            }

            return getIntegrationType(contractType.name(), integrationLang.name());
        }

        @Override
        public String getName() {
            return this.name();
        }

        public String getPlatform() {
            return this.name().split("_")[0];
        }

        public String getContractLang(){
            return this.name().split("_")[1];
        }

        public String getIntegrationLang(){
            return this.name().split("_")[2];
        }
    }

    /**
     * 默认类型
     */
    class Default implements LanguageType {
        @Override
        public String getName() {
            return "DEFAULT";
        }
    }
}
