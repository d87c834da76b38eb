package com.alipay.chainstack.cdl.commons.model.enums;

public enum ContractTypeEnum {
    /**
     * Aldaba WASM
     */
    ALDABA_CPPWASM(true),
    /**
     * Mychain WASM
     */
    MYCHAIN_CPPWASM(true),
    /**
     * Mychain EVM
     */
    MYCHAIN_EVM(false, true),
    @Deprecated
    WASM(true),
    @Deprecated
    EVM(false, true),
    @Deprecated
    Native;

    private final boolean implemented;

    public boolean isMultiReturn() {
        return multiReturn;
    }

    private final boolean multiReturn;

    ContractTypeEnum() {
        this.implemented = false;
        this.multiReturn = false;
    }

    ContractTypeEnum(boolean implemented) {
        this.implemented = implemented;
        this.multiReturn = false;
    }

    ContractTypeEnum(boolean implemented, boolean multiReturn) {
        this.implemented = implemented;
        this.multiReturn = multiReturn;
    }

    /**
     * isImplemented
     *
     * @return bool
     */
    public boolean isImplemented() {
        return implemented;
    }

    /**
     * Get enum value by name
     *
     * @param ctName Name of the enum value
     * @return Enum value or null if it's not defined
     */
    public static ContractTypeEnum getValueByName(String ctName) {
        for (ContractTypeEnum en : ContractTypeEnum.values()) {
            if (en.name().equals(ctName)) {
                return en;
            }
        }
        return null;
    }
}
