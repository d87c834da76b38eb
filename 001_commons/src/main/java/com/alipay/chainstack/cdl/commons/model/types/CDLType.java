package com.alipay.chainstack.cdl.commons.model.types;

public interface CDLType {

    /**
     * 获取 CDL 类型
     *
     * @return CDL类型
     */
    String getCdlType();

    /**
     * 获取合约类型
     *
     * @return 包含额外包装的合约类型
     */
    String getContractType();

    /**
     * 获取合约类型
     *
     * @return 合约类型，不含任何包装
     */
    String getContractRawType();

    /**
     * 获取Java类型
     *
     * @return 原始 Java 类型
     */
    String getJavaType();

    /**
     * 获取Java类型
     *
     * @return Java类型(包装)
     */
    String getJavaTypeWrap();

    /**
     * 获取 balJson decode 的 Java 方法名
     *
     * @return java方法
     */
    String getBalJsonDecodeMethodName();

    /**
     * 获取Java ChainAPI 类型，
     * 有些类型与基本的 Java 类型关系变更
     *
     * @return java类型
     */
    String getChainApiJavaType();

    /**
     * 获取Java ChainAPI 类型，
     * 有些类型与基本的 Java 类型关系变更
     *
     * @return java类型(包装)
     */
    String getChainApiJavaTypeWrap();

    /**
     * 是否基本类型
     *
     * @return boolean
     */
    boolean ifBasic();

    /**
     * 是否结构体
     *
     * @return boolean
     */
    boolean ifStruct();

    /**
     * 是否K-V类型
     *
     * @return boolean
     */
    boolean ifMap();

    /**
     * 是否数组类型 List<...>
     *
     * @return boolean
     */
    boolean ifArray();

}
