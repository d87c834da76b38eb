package com.alipay.chainstack.cdl.commons.model.types;

/**
 * 数组类型接口
 *
 */
public interface CDLArrayType {

    /**
     * 获取单元项
     *
     * @return CDLType
     */
    CDLType getItemType();

}
