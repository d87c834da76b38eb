/*
 * A signing key: after init prepares the key, sign, verify and recover work, and toSignerBase and
 * getKeyPair expose the underlying SDK objects.
 */
package com.alipay.chainstack.jbcc.mychainx.domain.key;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;

public interface Key {

    byte[] sign(byte[] message);

    boolean verify(byte[] sig, byte[] msg);

    byte[] recover(byte[] sig, byte[] msg);

    Key init();

    void destroy();

    SignerBase toSignerBase();

    Keypair getKeyPair();

    byte[] getPublicKey();
}
