package com.alipay.chainstack.cdl.commons.model.types;

/**
 * 字典类型
 *
 */
public interface CDLMapType {

    /**
     * 键类型
     *
     * @return CDLType
     */
    CDLType getKeyType();

    /**
     * 值类型
     *
     * @return CDLType
     */
    CDLType getValueType();
}
