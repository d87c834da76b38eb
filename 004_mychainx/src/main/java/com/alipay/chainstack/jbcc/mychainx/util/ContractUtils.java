/*
 * Derives a contract's name and type from its file name, with the type chosen from the extension
 * through ContractTypeEnum.
 */
package com.alipay.chainstack.jbcc.mychainx.util;

import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractDigest;
import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractTypeEnum;

/**
 * 合约文件工具
 */
public final class ContractUtils {

    private ContractUtils() {
    }

    /**
     * 由合约文件名得到合约名与合约类型, 如 path/to/planet.wasc -> (planet, WASM)
     *
     * @param fileName 合约文件名或路径
     * @return 合约摘要, 无法识别扩展名时返回null
     */
    public static ContractDigest parseContractFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Strips the directory part for either separator; with no separator the index is -1 and
        // the whole string is kept. For example, dir\x.tar.wasc gives x.tar.wasc.
        String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        // A name with no dot, or with only a leading dot such as .wasc, has no usable base name
        // and yields null.
        if (dot <= 0) {
            return null;
        }
        // Only the last dot splits the name, so x.tar.wasc passes wasc as the extension and keeps
        // x.tar as the name.
        ContractTypeEnum type = ContractTypeEnum.getByExtension(name.substring(dot + 1));
        if (type == null) {
            return null;
        }
        return new ContractDigest().setName(name.substring(0, dot)).setType(type);
    }
}
