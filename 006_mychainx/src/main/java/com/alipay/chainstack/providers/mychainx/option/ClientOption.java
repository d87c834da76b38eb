/*
 * Collects the settings a chain client connects with: host list, codec and network type, TLS key,
 * certificate and trust-store material, envelope seal keys and a subnet id. Each key, certificate
 * or trust store can be given as raw bytes or as a resource path, and the path setters read the
 * bytes at once. Setting a CA cert, as bytes or as a path, turns it into a trust store with the
 * default trust-store password. build() fills any still-empty material from the stored paths and
 * validates it, throwing RichClientException when something required is absent. The path-based
 * constructors call build() themselves and the byte-based ones do not, so callers of the
 * byte-based ones must call build() to get the same checks.
 */
package com.alipay.chainstack.providers.mychainx.option;

import com.alipay.chainstack.commons.utils.ByteUtils;
import com.alipay.chainstack.commons.utils.ResourceUtils;
import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.commons.utils.TrustStoreUtil;
import com.alipay.chainstack.jbcc.mychainx.exception.RichClientException;
import com.alipay.chainstack.jbcc.mychainx.exception.error.ErrorCode;
import com.alipay.chainstack.jbcc.mychainx.util.KeyUtils;
import com.alipay.mychain.sdk.common.CodecType;
import com.alipay.mychain.sdk.common.NetworkType;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ClientOption {

    private List<String> hosts;
    private CodecType codecType = CodecType.RLP;
    private NetworkType networkType = NetworkType.TLS;
    private byte[] sslKey;
    private byte[] cert;
    private String keyPassword;
    private byte[] trustStore;
    private String trustStorePassword;

    /**
     * Raw CA certificate; whenever it is set non-empty through setCaCert, trustStore and
     * trustStorePassword are derived from it.
     */
    private byte[] caCert;

    /**
     * Paths are kept alongside the byte fields: build() reads a path only when the matching byte
     * field is still null or empty.
     */
    private String sslKeyPath;
    private String certPath;
    private String trustStorePath;
    private String caCertPath;

    private List<String> envelopeSealKeyPaths;
    /**
     * Final and only ever appended to, so seal keys from setEnvelopeSealKeyPaths and
     * setEnvelopeSealKeys accumulate and are never cleared.
     */
    private final List<byte[]> envelopeSealKeys = new ArrayList<>();

    /**
     * Checked only in build(): if non-empty it must be exactly 8 characters long.
     */
    private String subnetId;

    public ClientOption() {
    }

    public ClientOption(final List<String> hosts,
                        final String sslKeyPath,
                        final String keyPassword,
                        final String certPath,
                        final String trustStorePath,
                        final String trustStorePassword) {
        this(hosts, sslKeyPath, keyPassword, certPath, trustStorePath, trustStorePassword, CodecType.RLP,
                NetworkType.TLS);
    }

    /**
     * Stores the paths and runs build(), which reads key, cert and trust store from them; the
     * given trustStorePassword is kept as is because the trustStorePath branch of build() does not
     * replace it.
     */
    public ClientOption(final List<String> hosts,
                        final String sslKeyPath,
                        final String keyPassword,
                        final String certPath,
                        final String trustStorePath,
                        final String trustStorePassword,
                        final CodecType codecType,
                        final NetworkType networkType) {
        this.hosts = hosts;
        this.sslKeyPath = sslKeyPath;
        this.keyPassword = keyPassword;
        this.certPath = certPath;
        this.trustStorePath = trustStorePath;
        this.trustStorePassword = trustStorePassword;
        this.codecType = codecType;
        this.networkType = networkType;
        build();
    }

    public ClientOption(final List<String> hosts,
                        final String sslKeyPath,
                        final String keyPassword,
                        final String certPath,
                        final String caCertPath) {
        this(hosts, sslKeyPath, keyPassword, certPath, caCertPath, CodecType.RLP, NetworkType.TLS);
    }

    /**
     * build() finds the trust store empty and no trustStorePath, so it converts the file at
     * caCertPath into a trust store with the default password.
     */
    public ClientOption(final List<String> hosts,
                        final String sslKeyPath,
                        final String keyPassword,
                        final String certPath,
                        final String caCertPath,
                        final CodecType codecType,
                        final NetworkType networkType) {
        this.hosts = hosts;
        this.sslKeyPath = sslKeyPath;
        this.keyPassword = keyPassword;
        this.certPath = certPath;
        this.caCertPath = caCertPath;
        this.codecType = codecType;
        this.networkType = networkType;
        build();
    }

    public ClientOption(final List<String> hosts,
                        final byte[] sslKey,
                        final String keyPassword,
                        final byte[] cert,
                        final byte[] trustStore,
                        final String trustStorePassword) {
        this(hosts, sslKey, keyPassword, cert, trustStore, trustStorePassword, CodecType.RLP, NetworkType.TLS);
    }

    /**
     * No build() call, so the bytes are stored unvalidated and a missing key, cert or trust store
     * goes unnoticed until build() runs.
     */
    public ClientOption(final List<String> hosts,
                        final byte[] sslKey,
                        final String keyPassword,
                        final byte[] cert,
                        final byte[] trustStore,
                        final String trustStorePassword,
                        final CodecType codecType,
                        final NetworkType networkType) {
        this.hosts = hosts;
        this.sslKey = sslKey;
        this.keyPassword = keyPassword;
        this.cert = cert;
        this.trustStore = trustStore;
        this.trustStorePassword = trustStorePassword;
        this.codecType = codecType;
        this.networkType = networkType;
    }

    public ClientOption(final List<String> hosts,
                        final byte[] sslKey,
                        final String keyPassword,
                        final byte[] cert,
                        final byte[] caCert) {
        this(hosts, sslKey, keyPassword, cert, caCert, CodecType.RLP, NetworkType.TLS);
    }

    /**
     * setCaCert derives trustStore and its password here; as with the other byte constructor,
     * build() is not called.
     */
    public ClientOption(final List<String> hosts,
                        final byte[] sslKey,
                        final String keyPassword,
                        final byte[] cert,
                        final byte[] caCert,
                        final CodecType codecType,
                        final NetworkType networkType) {
        this.hosts = hosts;
        this.sslKey = sslKey;
        this.keyPassword = keyPassword;
        this.cert = cert;
        setCaCert(caCert);
        this.codecType = codecType;
        this.networkType = networkType;
    }

    public List<String> getHosts() {
        return hosts;
    }

    /**
     * Trims every entry into a new list, so each element must be non-null; a null list leaves the
     * current hosts unchanged.
     */
    public ClientOption setHosts(final List<String> hosts) {
        if (hosts != null) {
            this.hosts = hosts.stream().map(String::trim).collect(Collectors.toList());
        }
        return this;
    }

    /**
     * Copies the varargs into a list and reuses the list overload for trimming.
     */
    public ClientOption setHosts(final String... hosts) {
        if (hosts != null) {
            return this.setHosts(Lists.newArrayList(hosts));
        }
        return this;
    }

    public CodecType getCodecType() {
        return codecType;
    }

    public ClientOption setCodecType(CodecType codecType) {
        this.codecType = codecType;
        return this;
    }

    /**
     * CodecType.valueOf needs the exact constant name; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public ClientOption setCodecType(final String codec) {
        this.codecType = CodecType.valueOf(codec);
        return this;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public ClientOption setNetworkType(final NetworkType networkType) {
        this.networkType = networkType;
        return this;
    }

    /**
     * Same valueOf rules as setCodecType(String).
     */
    public ClientOption setNetworkType(final String networkType) {
        this.networkType = NetworkType.valueOf(networkType);
        return this;
    }

    public byte[] getSslKey() {
        return sslKey;
    }

    public ClientOption setSslKey(byte[] sslKey) {
        this.sslKey = sslKey;
        return this;
    }

    public byte[] getCert() {
        return cert;
    }

    public ClientOption setCert(byte[] cert) {
        this.cert = cert;
        return this;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public ClientOption setKeyPassword(final String keyPassword) {
        this.keyPassword = keyPassword;
        return this;
    }

    public byte[] getTrustStore() {
        return trustStore;
    }

    public ClientOption setTrustStore(byte[] trustStore) {
        this.trustStore = trustStore;
        return this;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    public ClientOption setTrustStorePassword(final String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
        return this;
    }

    /**
     * The file is read immediately; an empty or null path keeps whatever sslKey bytes were already
     * set.
     */
    public ClientOption setSslKeyPath(final String sslKeyPath) {
        this.sslKeyPath = sslKeyPath;
        if (!StringUtils.isEmpty(sslKeyPath)) {
            this.sslKey = ResourceUtils.readResourceBytes(sslKeyPath);
        }
        return this;
    }

    public ClientOption setCertPath(final String certPath) {
        this.certPath = certPath;
        if (!StringUtils.isEmpty(certPath)) {
            this.cert = ResourceUtils.readResourceBytes(certPath);
        }
        return this;
    }

    public ClientOption setTrustStorePath(final String trustStorePath) {
        this.trustStorePath = trustStorePath;
        if (!StringUtils.isEmpty(trustStorePath)) {
            this.trustStore = ResourceUtils.readResourceBytes(trustStorePath);
        }
        return this;
    }

    /**
     * Replaces trustStore and trustStorePassword even if a trust store was set earlier, so
     * whichever of the trust-store or CA setters runs last wins.
     */
    public ClientOption setCaCertPath(final String caCertPath) {
        this.caCertPath = caCertPath;
        if (!StringUtils.isEmpty(caCertPath)) {
            this.caCert = ResourceUtils.readResourceBytes(caCertPath);
            // transfer caCert to trust store when caCertPath is set
            this.trustStore = TrustStoreUtil.caCertToTrustStore(this.caCert);
            this.trustStorePassword = TrustStoreUtil.DEFAULT_TRUSTSTORE_PASSWORD;
        }
        return this;
    }

    public String getSslKeyPath() {
        return sslKeyPath;
    }

    public String getCertPath() {
        return certPath;
    }

    public String getTrustStorePath() {
        return trustStorePath;
    }

    public String getCaCertPath() {
        return caCertPath;
    }

    public byte[] getCaCert() {
        return caCert;
    }

    /**
     * A null or empty caCert leaves any existing trustStore and password untouched.
     */
    public ClientOption setCaCert(final byte[] caCert) {
        this.caCert = caCert;
        // transfer caCert to trust store when caCert is set
        if (caCert != null && caCert.length > 0) {
            this.trustStore = TrustStoreUtil.caCertToTrustStore(this.caCert);
            this.trustStorePassword = TrustStoreUtil.DEFAULT_TRUSTSTORE_PASSWORD;
        }
        return this;
    }

    public List<String> getEnvelopeSealKeyPaths() {
        return envelopeSealKeyPaths;
    }

    /**
     * Keys loaded from the paths are appended; calling this twice with the same list stores each
     * key twice.
     */
    public ClientOption setEnvelopeSealKeyPaths(
            final List<String> envelopeSealKeyPaths) {
        this.envelopeSealKeyPaths = envelopeSealKeyPaths;
        if (envelopeSealKeyPaths != null) {
            this.envelopeSealKeys.addAll(KeyUtils.loadPubKeyList(envelopeSealKeyPaths));
        }
        return this;
    }

    public List<byte[]> getEnvelopeSealKeys() {
        return envelopeSealKeys;
    }

    /**
     * Appends rather than replaces, combining with keys loaded from paths.
     */
    public ClientOption setEnvelopeSealKeys(final List<byte[]> envelopeSealKeys) {
        if (envelopeSealKeys != null) {
            this.envelopeSealKeys.addAll(envelopeSealKeys);
        }
        return this;
    }

    public String getSubnetId() {
        return subnetId;
    }

    public ClientOption setSubnetId(final String subnetId) {
        this.subnetId = subnetId;
        return this;
    }

    /**
     * Validates and completes the option in a fixed order: key, cert, subnet id, trust store.
     * Existing bytes always take priority over paths, so calling build() again after success only
     * repeats the subnet check.
     */
    public ClientOption build() {
        // For key and cert, bytes win; otherwise the path is read, and if neither is set the build
        // fails.
        if (ByteUtils.isEmpty(this.sslKey)) {
            if (StringUtils.isEmpty(this.sslKeyPath)) {
                throw new RichClientException(ErrorCode.CLIENT_OPTION_INVALID, "ssl key not configured");
            }
            this.sslKey = ResourceUtils.readResourceBytes(this.sslKeyPath);
        }
        if (ByteUtils.isEmpty(this.cert)) {
            if (StringUtils.isEmpty(this.certPath)) {
                throw new RichClientException(ErrorCode.CLIENT_OPTION_INVALID, "ssl cert not configured");
            }
            this.cert = ResourceUtils.readResourceBytes(this.certPath);
        }

        // Example: subnetId "abc" has length 3 and is rejected with INVALID_SUBNET_ID; null or
        // empty skips the check.
        if (!StringUtils.isEmpty(this.subnetId) && this.subnetId.length() != 8) {
            throw new RichClientException(ErrorCode.INVALID_SUBNET_ID, ErrorCode.INVALID_SUBNET_ID.getErrorDesc());
        }
        // Trust-store sources in priority order: trustStorePath, then caCertPath, then caCert
        // bytes. With both trustStorePath and caCertPath set, the keystore file is used and the
        // caller's password is kept.
        if (ByteUtils.isEmpty(this.trustStore)) {
            if (!StringUtils.isEmpty(this.trustStorePath)) {
                this.trustStore = ResourceUtils.readResourceBytes(this.trustStorePath);
            } else if (!StringUtils.isEmpty(this.caCertPath)) {
                // transfer caCert to trust store when caCertPath is set
                this.trustStore = TrustStoreUtil.caCertToTrustStore(this.caCertPath);
                this.trustStorePassword = TrustStoreUtil.DEFAULT_TRUSTSTORE_PASSWORD;
            } else {
                // Reached only when no trust store, trustStorePath or caCertPath exists; without
                // CA cert bytes there is nothing to build a trust store from, so the option is
                // rejected.
                if (ByteUtils.isEmpty(this.caCert)) {
                    throw new RichClientException(ErrorCode.CLIENT_OPTION_INVALID, "ssl cert not configured");
                }
                this.trustStore = TrustStoreUtil.caCertToTrustStore(this.caCert);
                this.trustStorePassword = TrustStoreUtil.DEFAULT_TRUSTSTORE_PASSWORD;
            }
        }
        return this;
    }
}
