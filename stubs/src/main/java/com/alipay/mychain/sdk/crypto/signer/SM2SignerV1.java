package com.alipay.mychain.sdk.crypto.signer;

import java.security.SecureRandom;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;

/**
 * Replacement of the Mychain SDK's SM2SignerV1, written for Chainstack from its callers: SM2 (with SM3 and the
 * default user id) through BouncyCastle; the signature is r(32) || s(32). SM2 signatures do not recover the key.
 */
public class SM2SignerV1 extends SignerBase {

    public SM2SignerV1(Keypair keypair) {
        super(keypair);
    }

    @Override
    public byte[] sign(byte[] message) {
        try {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            signer.init(true, new ParametersWithRandom(ECUtil.generatePrivateKeyParameter(keypair.getPrivateKey()),
                new SecureRandom()));
            signer.update(message, 0, message.length);
            return signer.generateSignature();
        } catch (java.security.InvalidKeyException | CryptoException e) {
            throw new IllegalStateException("sm2 sign failed", e);
        }
    }

    @Override
    public boolean verify(byte[] signature, byte[] message) {
        try {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            signer.init(false, ECUtil.generatePublicKeyParameter(keypair.getPublicKey()));
            signer.update(message, 0, message.length);
            return signer.verifySignature(signature);
        } catch (java.security.InvalidKeyException e) {
            throw new IllegalStateException("invalid sm2 public key", e);
        }
    }

    @Override
    public byte[] recover(byte[] signature, byte[] message) {
        throw new UnsupportedOperationException("sm2 signatures do not recover the public key");
    }
}
