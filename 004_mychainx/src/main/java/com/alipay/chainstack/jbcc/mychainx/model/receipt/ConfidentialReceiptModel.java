/*
 * Wraps a copied receipt together with the key needed to open it, and produces the decrypted
 * receipt on demand through the project's ConfidentialUtil. The first decryption result is kept in
 * a field, so later decrypt calls return that same object without decrypting again.
 */
package com.alipay.chainstack.jbcc.mychainx.model.receipt;

import com.alipay.chainstack.jbcc.mychainx.util.ConfidentialUtil;

/**
 * 加密交易回执
 *
 */
public class ConfidentialReceiptModel extends ReceiptModel {

    private String encryptionKey; //加密交易的秘钥

    private ReceiptModel decrypted; //解密结果

    /**
     * 无参构造方法
     */
    public ConfidentialReceiptModel() {
    }

    /**
     * 通过交易回执拷贝成员变量
     * @param receiptModel 待被拷贝的交易回执
     */
    public ConfidentialReceiptModel(ReceiptModel receiptModel) {
        // Copies only the listed receipt fields; the encryption key and the decrypted result start
        // unset and must be supplied separately.
        this.setResult(receiptModel.getResult()).setGasUsed(receiptModel.getGasUsed())
                .setLogs(receiptModel.getLogs()).setOutput(receiptModel.getOutput())
                .setTxHash(receiptModel.getTxHash()).setBlockNumber(receiptModel.getBlockNumber()).setTxIndex(receiptModel.getTxIndex()).setGroupId(receiptModel.getGroupId());

    }

    /**
     * 设置加密交易的秘钥
     * @param encryptionKey 加密秘钥
     * @return 加密交易回执
     */
    public ConfidentialReceiptModel setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
        return this;
    }

    /**
     * 获取加密秘钥
     * @return 加密秘钥
     */
    public String getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * 解密交易
     * @return 交易回执
     */
    public ReceiptModel decrypt() {
        // Uses whatever key was stored by setEncryptionKey, which is null if it was never set.
        return decrypt(encryptionKey);
    }

    /**
     * 解密交易回执
     * @param decryptionKey 解密秘钥
     * @return 交易回执
     */
    public ReceiptModel decrypt(String decryptionKey) {
        //如果已经解密，直接返回解密结果
        if (this.decrypted != null) {
            // The stored result is returned whatever key is passed, so a later call with a
            // different key gets the first result.
            return this.decrypted;
        }

        //解密交易回执
        this.decrypted = ConfidentialUtil.decryptReceipt(this, decryptionKey);
        return this.decrypted;
    }
}
