package com.alipay.mychain.sdk.crypto.signer;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;

/**
 * Replacement of the Mychain SDK's EccK1KeypairV0, written for Chainstack from its callers: recoverable ECDSA on
 * secp256k1 (r || s || v over SHA-256 of the message).
 */
public class EccK1KeypairV0 extends RecoverableEcdsaSigner {

    public EccK1KeypairV0(Keypair keypair) {
        super(keypair);
    }
}
