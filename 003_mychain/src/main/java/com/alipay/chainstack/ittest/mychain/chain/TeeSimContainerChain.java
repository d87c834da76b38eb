/*
 * Runs a test chain in a container built from the TEE simulator image, which hosts both the chain
 * process and a kms_agent process. The seal algorithm, either RSA2048 or ECCK1 in PKCS8 form, is
 * fixed at construction and decides which seal public key file getSealPubKey reads from inside the
 * container. getMychainOption reads that key from the container on every call, so the container
 * must already be running.
 */
package com.alipay.chainstack.ittest.mychain.chain;

import com.alipay.chainstack.providers.mychainx.option.ClientOption;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.core.DockerClientBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Container network for TEE simulator
 *
 */
public class TeeSimContainerChain extends ContainerChain {

    // default seal keys
    private static final String   DEFAULT_KMS_AGENT_PATH     = "/home/mychain/deployed/node0/bin/tee_package/kms_agent";
    /**
     * Both key files sit in the kms_agent directory inside the container, and only the one
     * matching sealAlgorithm is ever read.
     */
    private static final String   SEAL_RSA_PUB_KEY           = String.format("%s/test_rsa_seal_pubkey.pem",
                                                                 DEFAULT_KMS_AGENT_PATH);
    private static final String   SEAL_EC_PUB_KEY            = String.format("%s/test_ec_seal_pubkey.pem",
                                                                 DEFAULT_KMS_AGENT_PATH);

    /**
     * Relative process name that checkChainStatus checks alongside the chain process.
     */
    protected static final String DEFAULT_KMS_AGENT_PROCESS  = "./kms_agent";

    // docker environment
    protected static final String DEFAULT_DOCKER_REPO        = "registry.example/chainstack-container-chain/mychain-tee-sim";

    /**
     * Stays RSA for constructors that take no algorithm; the four-argument constructor overwrites
     * it.
     */
    private KeyTypeEnum           sealAlgorithm              = KeyTypeEnum.KEY_RSA2048_PKCS8;

    public TeeSimContainerChain() throws IOException {
        super();
    }

    public TeeSimContainerChain(String version) throws IOException {
        super(version);
    }

    public TeeSimContainerChain(String dockerApiUrl, String version) throws IOException {
        super(dockerApiUrl, version);
    }

    public TeeSimContainerChain(String dockerApiUrl, String version, DockerClient dockerClient) throws IOException {
        super(dockerApiUrl, version, dockerClient);
    }

    public TeeSimContainerChain(KeyTypeEnum sealAlgorithm) throws IOException {
        this(DEFAULT_VERSION, sealAlgorithm);
    }

    public TeeSimContainerChain(String version, KeyTypeEnum sealAlgorithm) throws IOException {
        this(null, version, sealAlgorithm);
    }

    public TeeSimContainerChain(String dockerApiUrl, String version, KeyTypeEnum sealAlgorithm) throws IOException {
        // A null URL builds a Docker client from the default configuration; note that this call
        // passes version before dockerApiUrl.
        this(version, dockerApiUrl, (dockerApiUrl == null ? DockerClientBuilder.getInstance().build() :
                DockerClientBuilder.getInstance(dockerApiUrl).build()), sealAlgorithm);
    }

    public TeeSimContainerChain(String version, String dockerApiUrl, DockerClient dockerClient,
                                KeyTypeEnum sealAlgorithm) throws IOException {
        super(dockerApiUrl, version, dockerClient);
        // Any other key type throws RuntimeException after the base constructor has already run; a
        // null algorithm throws NullPointerException while the message is being formatted.
        if (KeyTypeEnum.KEY_ECCK1_PKCS8 != sealAlgorithm && KeyTypeEnum.KEY_RSA2048_PKCS8 != sealAlgorithm) {
            throw new RuntimeException(String.format("unsupported tee algorithm %s", sealAlgorithm.name()));
        }
        this.sealAlgorithm = sealAlgorithm;
    }

    public byte[] getSealPubKey() throws IOException {
        byte[] key = null;
        if (this.sealAlgorithm == KeyTypeEnum.KEY_ECCK1_PKCS8) {
            key = loadFileFromContainer(SEAL_EC_PUB_KEY);
        } else if (this.sealAlgorithm == KeyTypeEnum.KEY_RSA2048_PKCS8) {
            key = loadFileFromContainer(SEAL_RSA_PUB_KEY);
        }
        // The raw file bytes are parsed by Pkcs8KeyOperator and returned as the encoded public
        // key.
        return new Pkcs8KeyOperator().loadPubkey(key).getPubkeyEncoded();
    }

    public KeyTypeEnum getSealAlgorithm() {
        return this.sealAlgorithm;
    }

    @Override
    public ClientOption getMychainOption() throws IOException {
        // Adds a one-element envelope seal key list to the base option.
        return super.getMychainOption().setEnvelopeSealKeys(
                Collections.singletonList(getSealPubKey()));

    }

    @Override
    public void checkChainStatus() {
        // Reports the chain as healthy only when both the chain process and kms_agent are alive.
        checkProcessesAliveness(Arrays.asList(DEFAULT_MYCHAIN_PROCESS, DEFAULT_KMS_AGENT_PROCESS));
    }

    @Override
    public String getDockerImageName() {
        return DEFAULT_DOCKER_REPO;
    }
}
