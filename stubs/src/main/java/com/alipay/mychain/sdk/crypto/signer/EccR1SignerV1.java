package com.alipay.mychain.sdk.crypto.signer;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;

/**
 * Replacement of the Mychain SDK's EccR1SignerV1, written for Chainstack from its callers: recoverable ECDSA on
 * secp256r1 (r || s || v over SHA-256 of the message).
 */
public class EccR1SignerV1 extends RecoverableEcdsaSigner {

    public EccR1SignerV1(Keypair keypair) {
        super(keypair);
    }
}
