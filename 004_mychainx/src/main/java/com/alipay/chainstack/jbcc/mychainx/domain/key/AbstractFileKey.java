/*
 * Holds the material shared by the file-backed key types: raw PKCS#8 private key bytes or a
 * resource path to them, the password, the loaded Keypair and the SignerBase built from it.
 * Subclasses call initKeyPair from their init when no Keypair was given, then create their own
 * algorithm's signer. sign, verify and recover all delegate to that signer, so init must run
 * first. The setters return this so calls can be chained before init.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.key;

import com.alipay.chainstack.commons.utils.ByteUtils;
import com.alipay.chainstack.commons.utils.ResourceUtils;
import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.exception.RichClientException;
import com.alipay.chainstack.jbcc.mychainx.exception.error.ErrorCode;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;

abstract public class AbstractFileKey implements Key {

    protected SignerBase    signer;
    protected byte[]        privateKey;
    protected String        privateKeyPath;
    protected String        privateKeyPassword;
    protected Keypair       keyPair;

    public AbstractFileKey setSigner(SignerBase signer) {
        this.signer = signer;
        return this;
    }

    public AbstractFileKey setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public AbstractFileKey setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
        return this;
    }

    public AbstractFileKey setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
        return this;
    }

    public AbstractFileKey setKeyPair(Keypair keyPair) {
        this.keyPair = keyPair;
        return this;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    @Override
    public Keypair getKeyPair() {
        return keyPair;
    }

    @Override
    public byte[] getPublicKey() {
        // This needs keyPair to be loaded or set first, because it is dereferenced here without a
        // check.
        return keyPair.getPubkeyEncoded();
    }


    /**
     * Bytes take priority over the path: the path is read only when privateKey is empty, and the
     * bytes read are stored back into privateKey. If both are empty it throws SIGNER_CONFIG_EMPTY
     * before anything is loaded.
     */
    protected void initKeyPair() {
        boolean isPrivateKeyEmpty = ByteUtils.isEmpty(privateKey);
        boolean isPrivateKeyPathEmpty = StringUtils.isEmpty(privateKeyPath);

        if (isPrivateKeyEmpty && isPrivateKeyPathEmpty) {
            throw new RichClientException(ErrorCode.SIGNER_CONFIG_EMPTY, "private key not specified");
        }

        Pkcs8KeyOperator pkcs8KeyOperator = new Pkcs8KeyOperator();
        if (isPrivateKeyEmpty) {
            privateKey = ResourceUtils.readResourceBytes(privateKeyPath);
        }
        // The PKCS#8 bytes are decoded with privateKeyPassword, and the result replaces any
        // earlier keyPair.
        keyPair = pkcs8KeyOperator.load(this.privateKey, privateKeyPassword);
    }

    @Override
    public byte[] sign(byte[] message) {
        return signer.sign(message);
    }

    @Override
    public boolean verify(byte[] sig, byte[] msg) {
        return signer.verify(sig, msg);
    }

    @Override
    public byte[] recover(byte[] sig, byte[] msg) {
        return signer.recover(sig, msg);
    }

    /**
     * Nothing is cleared here, so the key bytes, password and keypair stay in the fields.
     */
    @Override
    public void destroy() {

    }

}
