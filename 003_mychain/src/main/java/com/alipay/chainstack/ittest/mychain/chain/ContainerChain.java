/*
 * Describes a single-node chain running in a Docker container to the shared container base and
 * hands tests what they need to reach it. The base class receives the image name, the container
 * name prefix, the exposed API port and the process to watch from this class. Once the container
 * runs, TLS material and account key files are read straight out of its filesystem. They become a
 * client option that points at the host-mapped API port, and signers built from the preset account
 * keys. The same fixed password opens both the TLS key and the account keys.
 */
package com.alipay.chainstack.ittest.mychain.chain;

import com.alipay.chainstack.commons.utils.TrustStoreUtil;
import com.alipay.chainstack.ittest.common.chain.ContainerChainBase;
import com.alipay.chainstack.ittest.common.chain.PortSetting;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.key.ECCK1Key;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.providers.mychainx.option.ClientOption;
import com.alipay.mychain.sdk.common.CodecType;
import com.alipay.mychain.sdk.common.NetworkType;
import com.github.dockerjava.api.DockerClient;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the chain client initiator in container
 *
 */
public class ContainerChain extends ContainerChainBase {

    // default tls keys settings
    private static final String DEFAULT_TRUSTSTORE_PASSWORD   = TrustStoreUtil.DEFAULT_TRUSTSTORE_PASSWORD;
    /**
     * Also used as the password of every account private key loaded in getSigner.
     */
    private static final String DEFAULT_KEY_PASSWORD          = "123abc";

    // default port map
    private static final PortSetting DEFAULT_CHAIN_API_PORT    = new PortSetting(18130,
                                                                   "tcp");

    // cert directory and files
    private static final String  DEFAULT_CERT_PATH            = "/home/mychain/deployed/node0/certs";
    /**
     * Paths inside the container, read through loadFileFromContainer, not on the local machine.
     */
    private static final String  DEFAULT_KEY_FILE             = String.format("%s/%s",
                                                                  DEFAULT_CERT_PATH,
                                                                  "server.key");
    private static final String  DEFAULT_CERT_FILE            = String.format("%s/%s",
                                                                  DEFAULT_CERT_PATH,
                                                                  "server.crt");
    private static final String  DEFAULT_CA_FILE              = String.format("%s/%s",
                                                                  DEFAULT_CERT_PATH,
                                                                  "ca.crt");
    private static final String  DEFAULT_USER_PATH            = "/home/mychain/deployed/user";

    // default account pre-allocated
    private static final String  DEFAULT_ADMIN                = "Administrator";
    private static final String  DEFAULT_USER                 = "Tester001";
    /**
     * Maps each preset account name to the in-container key files a signer for it is built from;
     * filled once in the static block.
     */
    private static final Map<String, List<String>> DEFAULT_USERS = new HashMap<>();

    static {
        // The admin account has four keys, so its signer carries four keys in this list order.
        DEFAULT_USERS.put(DEFAULT_ADMIN, Arrays.asList(
                String.format("%s/%s", DEFAULT_USER_PATH, "Administrator1.key"),
                String.format("%s/%s", DEFAULT_USER_PATH, "Administrator2.key"),
                String.format("%s/%s", DEFAULT_USER_PATH, "Administrator3.key"),
                String.format("%s/%s", DEFAULT_USER_PATH, "Administrator4.key")));
        // The test user has exactly one key.
        DEFAULT_USERS.put(DEFAULT_USER, Collections.singletonList(
                String.format("%s/%s", DEFAULT_USER_PATH, "Tester001.key")));
    }

    // exec process
    protected static final String DEFAULT_MYCHAIN_PROCESS    = "/home/mychain/deployed/node0/bin/mychain";

    // docker environment
    protected static final String DEFAULT_DOCKER_REPO         = "registry.example/chainstack-container-chain/mychain";
    /**
     * Returned by getContainerNamePrefix for the base class to use in naming containers.
     */
    protected static final String DEFAULT_CONTAINER_PREFIX    = "mychain";

    public ContainerChain() throws IOException {
        super();
    }

    public ContainerChain(String version) throws IOException {
        super(version);
    }

    public ContainerChain(String dockerApiUrl, String version) throws IOException {
        super(dockerApiUrl, version);
    }

    public ContainerChain(String dockerApiUrl, String version, DockerClient dockerClient) throws IOException {
        super(dockerApiUrl, version, dockerClient);
    }

    /**
     * Declares which container ports the base class should expose and map to the host.
     */
    public List<PortSetting> getExposedPorts() {
        return Lists.newArrayList(DEFAULT_CHAIN_API_PORT);
    }

    /**
     * Needs a started container: the host and portMappings state is filled by the base class, and
     * every cert file is read from the live container. The host entry joins the host with the host
     * port mapped to 18130 in "host:port" form. The CA cert becomes a trust store opened with the
     * shared trust store password.
     */
    public ClientOption getMychainOption() throws IOException {
        return new ClientOption().setNetworkType(NetworkType.TLS).setCodecType(CodecType.RLP)
                .setHosts(new String[]{String.format("%s:%d", host, portMappings.get(DEFAULT_CHAIN_API_PORT.getPort()))})
                .setCert(getTlsCert()).setSslKey(getTlsKey()).setKeyPassword(DEFAULT_KEY_PASSWORD)
                .setTrustStore(TrustStoreUtil.caCertToTrustStore(getCaCert()))
                .setTrustStorePassword(DEFAULT_TRUSTSTORE_PASSWORD);
    }

    /**
     * Builds a signer from the four admin key files.
     */
    public Signer getAdminSigner() throws IOException {
        return getSigner(DEFAULT_ADMIN);
    }

    /**
     * Builds a single-key signer for the preset test user.
     */
    public Signer getDefaultUserSigner() throws IOException {
        return getSigner(DEFAULT_USER);
    }

    /**
     * Tears the container down through the base class destroy method.
     */
    public void close() {
        destroy();
    }

    /**
     * Raw bytes of the node's TLS private key, which is protected by DEFAULT_KEY_PASSWORD.
     */
    public byte[] getTlsKey() throws IOException {
        return loadFileFromContainer(DEFAULT_KEY_FILE);
    }

    public byte[] getTlsCert() throws IOException {
        return loadFileFromContainer(DEFAULT_CERT_FILE);
    }

    public byte[] getCaCert() throws IOException {
        return loadFileFromContainer(DEFAULT_CA_FILE);
    }

    /**
     * Reads any file path inside the container, not only paths listed in DEFAULT_USERS.
     */
    public byte[] getUserKey(String keyPath) throws IOException {
        return loadFileFromContainer(keyPath);
    }

    /**
     * Yields the same trust store bytes that getMychainOption builds, for callers that set up
     * their own client.
     */
    public byte[] getTrustStore() throws IOException {
        return TrustStoreUtil.caCertToTrustStore(getCaCert());
    }

    /**
     * Only names present in DEFAULT_USERS work. Any other name returns null from the map, so the
     * loop throws NullPointerException.
     */
    public Signer getSigner(String user) throws IOException {
        List<Key> keyList = new ArrayList<>();
        for (String keyPath : DEFAULT_USERS.get(user)) {
            // Each key file is read from the container, decrypted with the shared key password and
            // treated as an ECC K1 key.
            Key key = new ECCK1Key().setPrivateKey(getUserKey(keyPath)).setPrivateKeyPassword(DEFAULT_KEY_PASSWORD);
            // Initialises each key before the signer receives it.
            key.init();
            keyList.add(key);
        }
        return new Signer().setKeys(keyList);
    }

    /**
     * Asks the base class to check that the node binary is still running as a process in the
     * container.
     */
    public void checkChainStatus() {
        checkProcessesAliveness(Collections.singletonList(DEFAULT_MYCHAIN_PROCESS));
    }

    /**
     * The base class pulls or runs this image repository, using the version passed to the
     * constructor.
     */
    public String getDockerImageName() {
        return DEFAULT_DOCKER_REPO;
    }

    public String getContainerNamePrefix() {
        return DEFAULT_CONTAINER_PREFIX;
    }
}
