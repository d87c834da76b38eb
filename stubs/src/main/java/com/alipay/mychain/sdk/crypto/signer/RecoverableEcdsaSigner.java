package com.alipay.mychain.sdk.crypto.signer;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Provider;
import java.util.Arrays;

import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import org.bouncycastle.asn1.x9.X9IntegerConverter;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * Part of the Mychain SDK replacement, written for Chainstack: recoverable ECDSA shared by the K1 and R1 signers.
 * The signature is r(32) || s(32) || v(1) over SHA-256 of the message, with deterministic k (RFC 6979),
 * low s, and v the recovery id (0..3).
 */
abstract class RecoverableEcdsaSigner extends SignerBase {

    private static final Provider BC = new BouncyCastleProvider();

    private final ECNamedCurveParameterSpec spec;
    private final ECDomainParameters        domain;

    protected RecoverableEcdsaSigner(Keypair keypair) {
        super(keypair);
        this.spec = ECNamedCurveTable.getParameterSpec(keypair.getType().getCurveName());
        this.domain = new ECDomainParameters(spec.getCurve(), spec.getG(), spec.getN(), spec.getH());
    }

    @Override
    public byte[] sign(byte[] message) {
        if (keypair.getPrivateKey() == null) {
            throw new IllegalStateException("no private key to sign with");
        }
        try {
            byte[] hash = sha256(message);
            ECPrivateKeyParameters privateKey = (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(
                keypair.getPrivateKey());
            ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
            signer.init(true, privateKey);
            BigInteger[] rs = signer.generateSignature(hash);
            BigInteger r = rs[0];
            BigInteger s = rs[1];
            if (s.compareTo(domain.getN().shiftRight(1)) > 0) {
                s = domain.getN().subtract(s);
            }
            ECPoint expected = domain.getG().multiply(privateKey.getD()).normalize();
            for (int recId = 0; recId < 4; recId++) {
                ECPoint q = recoverPoint(recId, r, s, hash);
                if (q != null && q.equals(expected)) {
                    byte[] sig = new byte[65];
                    System.arraycopy(BigIntegers.asUnsignedByteArray(32, r), 0, sig, 0, 32);
                    System.arraycopy(BigIntegers.asUnsignedByteArray(32, s), 0, sig, 32, 32);
                    sig[64] = (byte) recId;
                    return sig;
                }
            }
            throw new IllegalStateException("could not find the recovery id of the signature");
        } catch (java.security.InvalidKeyException e) {
            throw new IllegalStateException("invalid private key", e);
        }
    }

    @Override
    public boolean verify(byte[] signature, byte[] message) {
        if (signature == null || signature.length < 64) {
            return false;
        }
        try {
            ECDSASigner verifier = new ECDSASigner();
            verifier.init(false, (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(keypair.getPublicKey()));
            return verifier.verifySignature(sha256(message), new BigInteger(1, Arrays.copyOfRange(signature, 0, 32)),
                new BigInteger(1, Arrays.copyOfRange(signature, 32, 64)));
        } catch (java.security.InvalidKeyException e) {
            throw new IllegalStateException("invalid public key", e);
        }
    }

    @Override
    public byte[] recover(byte[] signature, byte[] message) {
        if (signature == null || signature.length != 65) {
            throw new IllegalArgumentException("a recoverable signature is 65 bytes: r || s || v");
        }
        ECPoint q = recoverPoint(signature[64], new BigInteger(1, Arrays.copyOfRange(signature, 0, 32)),
            new BigInteger(1, Arrays.copyOfRange(signature, 32, 64)), sha256(message));
        if (q == null) {
            return null;
        }
        try {
            return KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(q, spec)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException("failed to encode the recovered public key", e);
        }
    }

    private ECPoint recoverPoint(int recId, BigInteger r, BigInteger s, byte[] hash) {
        BigInteger n = domain.getN();
        if (recId < 0 || recId > 3 || r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return null;
        }
        BigInteger x = r.add(BigInteger.valueOf(recId / 2).multiply(n));
        if (x.compareTo(domain.getCurve().getField().getCharacteristic()) >= 0) {
            return null;
        }
        X9IntegerConverter converter = new X9IntegerConverter();
        byte[] encoded = converter.integerToBytes(x, 1 + converter.getByteLength(domain.getCurve()));
        encoded[0] = (byte) ((recId & 1) == 1 ? 0x03 : 0x02);
        ECPoint bigR = domain.getCurve().decodePoint(encoded);
        if (!bigR.multiply(n).isInfinity()) {
            return null;
        }
        BigInteger e = new BigInteger(1, hash);
        BigInteger rInv = r.modInverse(n);
        BigInteger eInvRInv = rInv.multiply(BigInteger.ZERO.subtract(e).mod(n)).mod(n);
        BigInteger sRInv = rInv.multiply(s).mod(n);
        return ECAlgorithms.sumOfTwoMultiplies(domain.getG(), eInvRInv, bigR, sRInv).normalize();
    }

    private static byte[] sha256(byte[] message) {
        SHA256Digest digest = new SHA256Digest();
        byte[] out = new byte[32];
        digest.update(message, 0, message.length);
        digest.doFinal(out, 0);
        return out;
    }
}
