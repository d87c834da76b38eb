package com.alipay.chainstack.cdl.commons.model.types;

/**
 * 基础类型
 *
 */
public interface CDLBasicType {

    /**
     * 是否数字类型
     *
     * @return boolean
     */
    boolean ifNumber();

    /**
     * 是否布尔值类型
     *
     * @return boolean
     */
    boolean ifBoolean();

    /**
     * 是否字符串类型
     *
     * @return boolean
     */
    boolean ifString();

}
