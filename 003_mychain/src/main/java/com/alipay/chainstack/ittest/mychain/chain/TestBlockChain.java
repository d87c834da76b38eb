package com.alipay.chainstack.ittest.mychain.chain;

import com.alipay.chainstack.cdl.commons.settings.network.account.MyChainAccountSettings;
import com.alipay.chainstack.cdl.commons.settings.network.base.AccountSettings;
import com.alipay.chainstack.cdl.commons.settings.network.base.NetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.network.impl.direct.MyChainDirectNetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.network.impl.docker.DockerNetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.network.impl.rest.MyChainBaaSRestNetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.network.key.KeySettings;
import com.alipay.chainstack.commons.utils.JsonUtils;
import com.alipay.chainstack.commons.utils.ResourceUtils;
import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.ittest.mychain.config.AccountConfig;
import com.alipay.chainstack.ittest.mychain.config.KeyConfig;
import com.alipay.chainstack.ittest.mychain.config.TestConfig;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Signer;
import com.alipay.chainstack.jbcc.mychainx.domain.blockchain.IBaseChainClient;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.domain.key.ECCK1Key;
import com.alipay.chainstack.jbcc.mychainx.domain.key.Key;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.AuthMap;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractDigest;
import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.AccountCreateRequestModel;
import com.alipay.chainstack.jbcc.mychainx.util.ContractUtils;
import com.alipay.chainstack.jbcc.mychainx.util.KeyUtils;
import com.alipay.chainstack.jbcc.mychainx.util.keygen.EccK1KeyV0Generator;
import com.alipay.chainstack.jbcc.mychainx.util.keygen.KeyGenerator;
import com.alipay.chainstack.providers.baasrest.chain.BaaSRestChainProvider;
import com.alipay.chainstack.providers.baasrest.constants.BaaSRestCipher;
import com.alipay.chainstack.providers.mychainx.chain.MychainxChainProvider;
import com.alipay.chainstack.providers.mychainx.option.ClientOption;
import com.alipay.mychain.sdk.common.CodecType;
import com.alipay.mychain.sdk.common.NetworkType;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.bouncycastle.util.encoders.Hex;

/**
 * a framework for system test library.
 */
public class TestBlockChain {

    /**
     * These accounts are expected to exist already in a container chain's genesis block.
     */
    public static final String DEFAULT_ADMIN = "Administrator";
    public static final NamedIdentity DEFAULT_ADMIN_IDENTITY = new NamedIdentity(DEFAULT_ADMIN);
    public static final String DEFAULT_USER = "Tester001";
    public static final NamedIdentity DEFAULT_USER_IDENTITY = new NamedIdentity(DEFAULT_USER);

    protected static final String DEFAULT_VERSION = "latest";

    /**
     * This is the total wait for the genesis block, in milliseconds.
     */
    protected static final long DEFAULT_CHECK_BLOCK_TIMEOUT = 5000;

    protected IBaseChainClient client;
    
    protected Account adminAccount;

    protected static ContainerChain containerChain = null;

    /**
     * Lookup is by exact runtime class, so a subclass of a registered settings type is rejected by
     * attach.
     */
    private static final Map<Class<? extends NetworkSettings>, Function<NetworkSettings, TestBlockChain>> ATTACH_BUILDER = initNetworkBuilder();

    public synchronized static ContainerChain getContainerChainInstance() {
        return containerChain;
    }

    public static TestBlockChain create() {
        return create(DEFAULT_VERSION);
    }

    public static TestBlockChain create(String version) {
        return create(new TestConfig().setVersion(version), null);
    }

    public static TestBlockChain create(String version, String dockerUrl) {
        return create(new TestConfig().setVersion(version), dockerUrl);
    }

    /**
     * The version-only overloads are not synchronized, but they delegate here, and this method
     * holds the class lock.
     */
    public synchronized static TestBlockChain create(TestConfig testConfig) {
        return create(testConfig, null);
    }

    public synchronized static TestBlockChain create(TestConfig testConfig, String dockerUrl) {
        try {
            // Only the first call builds the container. Later calls ignore their version and
            // dockerUrl and reuse the cached chain, whatever it was built with.
            if (containerChain == null) {
                containerChain = new ContainerChain(dockerUrl, testConfig.getVersion());
            }
            return createFromContainerChain(containerChain, testConfig);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TestBlockChain createTee() {
        return createTee(DEFAULT_VERSION);
    }

    public static TestBlockChain createTee(String version) {
        return createTee(new TestConfig().setVersion(version));
    }

    public static TestBlockChain createTee(String version, String dockerUrl) {
        return createTee(new TestConfig().setVersion(version), dockerUrl);
    }

    public synchronized static TestBlockChain createTee(TestConfig testConfig) {
        return createTee(testConfig, null);
    }

    public synchronized static TestBlockChain createTee(TestConfig testConfig, String dockerUrl) {
        try {
            // Any existing chain that is not a TeeSimContainerChain is replaced here. The plain
            // create path reuses whatever chain is cached, so calling create after createTee keeps
            // the TEE simulator chain.
            if (!(containerChain instanceof TeeSimContainerChain)) {
                containerChain = new TeeSimContainerChain(dockerUrl, testConfig.getVersion());
            }
            return createFromContainerChain(containerChain, testConfig);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TestBlockChain createFromContainerChain(ContainerChain chain, TestConfig testConfig) {
        TestBlockChain blockChain = null;
        try {
            // get connection info
            ClientOption clientOption = chain.getMychainOption();

            // init mychain
            blockChain = TestBlockChain.attach(clientOption);
            // The genesis block is confirmed before any account query, because those queries need
            // a chain that has produced blocks.
            blockChain.checkBlockHeight();
            // With no configured accounts, the container's built-in admin and user accounts are
            // used. With configured accounts, an admin must be named.
            if (CollectionUtils.isEmpty(testConfig.getAccounts())) {
                blockChain.initAccounts(chain);
            } else {
                if (StringUtils.isEmpty(testConfig.getAdmin())) {
                    throw new RuntimeException("chain admin account is not configured");
                }
                blockChain.initAccounts(testConfig.getAdmin(), testConfig.getAccounts());
            }

            return blockChain;
        } catch (Exception e) {
            // The client is started inside attach, so it is shut down here when a later step
            // fails. It stays null if attach itself threw.
            if (blockChain != null) {
                blockChain.getClient().shutdown();
            }
            throw new RuntimeException(e);
        }
    }

    public static <T extends NetworkSettings> TestBlockChain attach(T settings) {
        if (settings == null) {
            throw new RuntimeException("network settings is null");
        }
        if (!ATTACH_BUILDER.containsKey(settings.getClass())) {
            throw new RuntimeException(String.format("cannot find matching network builder for settings %s", settings.getClass()));
        }
        TestBlockChain testBlockChain = ATTACH_BUILDER.get(settings.getClass()).apply(settings);


        // This runs after the builder returns, so accounts from the settings are added on top of
        // any accounts the builder already registered.
        testBlockChain.initAccounts(settings.getAccounts());

        return testBlockChain;
    }

    /**
     * attach 3rd mychain network.
     */
    public static TestBlockChain attach(String testConfigPath) {
        // The config is read as JSON from a classpath resource, not from a file-system path.
        TestConfig config = JsonUtils.parseObject(ResourceUtils.readResourceBytes(testConfigPath), TestConfig.class);
        return attach(config);
    }

    public static TestBlockChain attach(TestConfig testConfig) {
        try {
            // init mychain
            TestBlockChain blockChain = TestBlockChain.attach(new MychainxChainProvider(testConfig.getAttachConfig().toClientOption()));
            // This path does not wait for block height. The chain is assumed to be already
            // running.
            blockChain.initAccounts(testConfig.getAdmin(), testConfig.getAccounts());
            return blockChain;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TestBlockChain attach(ClientOption clientOption) {
        return attach(new MychainxChainProvider(clientOption));
    }

    public static TestBlockChain attach(IBaseChainClient client) {
        // A client that fails to start is not kept, and no TestBlockChain is returned.
        if (!client.startUp()) {
            throw new RuntimeException("mychain client start up failed");
        }
        TestBlockChain blockChain = new TestBlockChain();
        blockChain.client = client;
        return blockChain;
    }
    
    private static Map<String, Integer> authMapToPubKeyIdMap(AuthMap authMap) {
        Map<String, Integer> pubKeyIdMap = new HashMap<>();
        for (Map.Entry<PublicKey, Integer> entry : authMap.getAuthMap().entrySet()) {
            pubKeyIdMap.put(entry.getKey().hexStrValue(), entry.getValue());
        }
        return pubKeyIdMap;
    }

    protected Account addExistingAccount(AccountConfig accountConfig) {
        List<Key> keys = new ArrayList<>();
        Signer signer = null;
        // Without configured keys the signer stays null. The account can then be queried but not
        // used to sign.
        if (accountConfig.getKeys() != null) {
            for (KeyConfig keyConfig : accountConfig.getKeys()) {
                // Configured keys are always wrapped as ECCK1 keys.
                Key key = new ECCK1Key().setKeyPair(keyConfig.toKeypair());
                key.init();
                keys.add(key);
            }
            signer = new Signer().setKeys(keys);
        }

        Account existingAccount = new Account()
                .setName(accountConfig.getName())
                .setSigner(signer)
                .setClient(getClient());

        // The configured id is used only when no name is given. If both are empty, the id stays
        // null.
        if (StringUtils.isEmpty(accountConfig.getName())) {
            existingAccount.setId(StringUtils.isEmpty(accountConfig.getId()) ? null : new Identity(accountConfig.getId()));
        }

        // The account must already exist on chain, since its model is queried at once.
        existingAccount.setAccountModel(client.queryAccount(existingAccount.getId()));

        AccountManager.getInstance().addAccount(existingAccount);

        return existingAccount;
    }

    protected Account addExistingEscrowAccount(String accountName) {
        Account existingAccount = new Account()
                .setName(accountName)
                .setAccountModel(client.queryAccount(new NamedIdentity(accountName)))
                .setClient(getClient());

        AccountManager.getInstance().addAccount(existingAccount);
        return existingAccount;
    }

    /**
     * 创建托管账户，使用随机命名的账户id，使用一个账户被托管
     *
     * @return 托管账户
     */
    public Account createEscrowAccount() {
        return createEscrowAccount(getRandomAccountName());
    }

    /**
     * 创建托管账户，使用指定命名的账户id
     * @param accountName 账户id
     * @return 托管账户
     */
    public Account createEscrowAccount(String accountName) {
        Account newAccount;
        AccountModel am = client.queryAccount(new NamedIdentity(accountName));
        // An existing escrow account is reused as is. A new one is created with only a name, so no
        // keys are sent.
        if (null != am && !am.getIdentity().isEmpty()) {
            newAccount = new Account()
                    .setAccountModel(am)
                    .setName(accountName)
                    .setClient(getClient());
        } else {
            AccountCreateRequestModel request = new AccountCreateRequestModel()
                    .setAccountName(accountName);
            NamedIdentity createdAccount = client.createAccount(request);

            if (createdAccount == null) {
                throw new RuntimeException(String.format("failed to init account %s", accountName));
            }

            // The created branch sets the id, while the existing branch above sets the name.
            newAccount = new Account()
                    .setAccountModel(client.queryAccount(createdAccount))
                    .setId(createdAccount)
                    .setClient(getClient());
        }
        AccountManager.getInstance().addAccount(newAccount);
        return newAccount;
    }

    /**
     * @return 随机命名随机id的新账户
     */
    public Account createAccount() {
        if (null == adminAccount) {
            throw new RuntimeException("admin account is not configured");
        }
        return createAccount(getAdminAccount().getId());
    }

    /**
     * @param creator 调用createAccount的操作者
     * @return 随机命名随机id的新账户
     */
    public Account createAccount(Identity creator) {
        return createAccount(creator, getRandomAccountName());
    }

    /**
     * @param newAccountName 要创建账户的指定id
     * @param creator        调用createAccount的操作者
     * @return 使用指定id创建的账户
     */
    public Account createAccount(Identity creator, String newAccountName) {
        // 生成随机私钥，权重100
        Key key = getRandomKey();
        Map<Keypair, Integer> authKeys = new HashMap<>(1);
        authKeys.put(key.getKeyPair(), 100);
        return createAccount(creator, newAccountName, authKeys, key.getKeyPair(), null);
    }

    public Account createAccount(Identity creator, String newAccountName, List<KeyConfig> authKeyConfig, KeyConfig recoverKeyConfig, String encryptionKey) {
        Map<Keypair, Integer> keyPairs = new HashMap<>();
        for (KeyConfig keyConfig : authKeyConfig) {
            // Keys are collected into a map, so two configs with an equal keypair leave a single
            // entry with the later weight.
            keyPairs.put(keyConfig.toKeypair(), keyConfig.getWeight());
        }
        return createAccount(
            creator,
            newAccountName,
            keyPairs,
            null == recoverKeyConfig ? null : recoverKeyConfig.toKeypair(),
            null == encryptionKey ? null : Hex.decode(encryptionKey));
    }

    /**
     * @param newAccountName  要创建账户的指定id
     * @param creator         调用createAccount的操作者
     * @param authKeys        账户的多账户结构
     * @param recoverKey      账户的恢复公钥
     * @param encryptionKey   账户的加密公钥
     * @return 使用指定id的账户
     */
    public Account createAccount(Identity creator, String newAccountName, Map<Keypair, Integer> authKeys, Keypair recoverKey, byte[] encryptionKey) {


        // 生成账户id
        NamedIdentity newAccountId = new NamedIdentity(newAccountName);
        List<Key> keys = new ArrayList<>();
        for (Keypair keypair : authKeys.keySet()) {
            Key key = new ECCK1Key().setKeyPair(keypair);
            key.init();
            keys.add(key);
        }
        Signer signer = new Signer().setKeys(keys);


        Account newAccount = new Account().setId(newAccountId).setSigner(signer).setClient(getClient());

        AccountModel am = getClient().queryAccount(newAccountId);
        // If the account already exists, it is reused after only checking its keys. recoverKey,
        // encryptionKey and creator are ignored on this path.
        if (null != am && !am.getIdentity().isEmpty()) {
            // 账户存在
            validateAccount(am.getAuthMap(), authKeys);
            newAccount.setAccountModel(am);
            AccountManager.getInstance().addAccount(newAccount);
            return newAccount;
        } else {
            // 创建账户请求
            AccountCreateRequestModel request = (AccountCreateRequestModel) new AccountCreateRequestModel()
                    .setAccountName(newAccountName)
                    .setAuthKeys(authKeys)
                    .setRecoverKey(recoverKey)
                    .setEncryptionKey(encryptionKey)
                    .setFrom(creator);

            NamedIdentity createdAccountId = client.createAccount(request);

            // A null id means the chain did not create the account.
            if (createdAccountId == null) {
                throw new RuntimeException("create account failed.");
            }
            // 账户id
            newAccount.setId(createdAccountId);

            // 账户信息中包含了pubkeyId信息
            newAccount.setAccountModel(getClient().queryAccount(createdAccountId));

            // 加入账户管理器
            AccountManager.getInstance().addAccount(newAccount);
            return newAccount;
        }
    }

    /**
     * freeze accountId by admin
     *
     * @param accountId to be frozen accountId
     * @return account model
     */
    public Account freezeAccount(String accountId) {
        if (null == adminAccount) {
            throw new RuntimeException("admin account is not configured");
        }
        return freezeAccount(adminAccount.getId(), new NamedIdentity(accountId));
    }

    public Account freezeAccount(NamedIdentity account) {
        return freezeAccount(adminAccount.getId(), account);
    }

    /**
     * freeze accountId by operatorId
     *
     * @param operatorId operator id
     * @param accountId  to be frozen accountId
     * @return account model
     */
    public Account freezeAccount(String operatorId, String accountId) {
        return freezeAccount(new NamedIdentity(operatorId), new NamedIdentity(accountId));
    }

    /**
     * freeze accountId by operator
     *
     * @param operator  账户操作者
     * @param accountId 被冻结的账户
     * @return 账户模型
     */
    public Account freezeAccount(Identity operator, Identity accountId) {
        // 冻结
        boolean ret = AccountManager.getInstance().getAccountByIdentity(operator).freeze(accountId);
        if (!ret) {
            throw new RuntimeException("freeze account failed.");
        }
        // 查询账户信息
        AccountModel accountModel = getClient().queryAccount(accountId);
        // The returned Account only carries the id and the queried model. It has no client or
        // signer.
        return new Account().setId(accountId).setAccountModel(accountModel);
    }

    /**
     * unfreeze accountId by admin
     *
     * @param accountId to be unfrozen accountId
     * @return account model
     */
    public Account unfreezeAccount(String accountId) {
        if (null == adminAccount) {
            throw new RuntimeException("admin account is not configured");
        }
        return unfreezeAccount(adminAccount.getId(), new NamedIdentity(accountId));
    }

    /**
     * unfreeze accountId by admin
     *
     * @param account to be unfrozen account
     * @return account model
     */
    public Account unfreezeAccount(Identity account) {
        if (null == adminAccount) {
            throw new RuntimeException("admin account is not configured");
        }
        return unfreezeAccount(adminAccount.getId(), account);
    }

    /**
     * unfreeze accountId by operatorId
     *
     * @param operatorId operator id
     * @param accountId  to be unfrozen accountId
     * @return account model
     */
    public Account unfreezeAccount(String operatorId, String accountId) {
        return unfreezeAccount(new NamedIdentity(operatorId), new NamedIdentity(accountId));
    }

    /**
     * unfreeze accountId by operator
     *
     * @param operator  账户操作者
     * @param accountId 被解冻的账户
     * @return 账户模型
     */
    public Account unfreezeAccount(Identity operator, Identity accountId) {
        // 解冻
        boolean ret = AccountManager.getInstance().getAccountByIdentity(operator).unfreeze(accountId);
        if (!ret) {
            throw new RuntimeException("unfreeze account failed.");
        }
        // 查询账户信息
        AccountModel accountModel = getClient().queryAccount(accountId);
        // The returned Account only carries the id and the queried model. It has no client or
        // signer.
        return new Account().setId(accountId).setAccountModel(accountModel);
    }

    /**
     * 使用管理员部署合约
     *
     * @param codePath 合约文件路径
     * @return 部署后的合约
     * @throws FileNotFoundException 文件读取失败
     */
    public ContractModel deployContract(String codePath) throws FileNotFoundException {
        if (null == adminAccount) {
            throw new RuntimeException("admin account is not configured");
        }
        return deployContract(codePath, adminAccount.getId());
    }

    /**
     * 使用指定账户部署合约
     *
     * @param codePath 合约文件路径
     * @param admin    合约拥有者
     * @return 部署后的合约
     * @throws FileNotFoundException 文件读取失败
     */
    public ContractModel deployContract(String codePath, Identity admin) throws FileNotFoundException {
        // The contract name and VM type come from the file name, which is parsed after resolving
        // the resource path.
        ContractDigest digest = ContractUtils.parseContractFileName(ResourceUtils.getResourcePath(codePath));
        if (null == digest) {
            throw new RuntimeException("deploy contract failed, unable to parse contract");
        }

        byte[] code = ResourceUtils.readResourceBytes(codePath);
        return deployContract(digest.getName(), code, digest.getType().getVmType(), admin);
    }

    /**
     * 使用管理员部署具名合约
     *
     * @param name     合约名
     * @param codePath 合约文件路径
     * @param admin    合约拥有者
     * @return 部署后的合约
     */
    public ContractModel deployContract(String name, String codePath, Identity admin) {
        // Unlike the two-argument overload, the raw codePath is parsed here, and the explicit name
        // overrides the one in the file name.
        ContractDigest digest = ContractUtils.parseContractFileName(codePath);
        if (null == digest) {
            throw new RuntimeException("deploy contract failed, unable to parse contract");
        }

        byte[] code = ResourceUtils.readResourceBytes(codePath);
        return deployContract(name, code, digest.getType().getVmType(), admin);
    }

    /**
     * 使用指定账户部署具名合约
     *
     * @param name   合约名
     * @param code   合约代码
     * @param admin  合约拥有者
     * @param vmType code type
     * @return 部署后的合约
     */
    public ContractModel deployContract(String name, byte[] code, VMTypeEnum vmType, Identity admin) {
        Contract contract = new Contract().setName(name).setCode(code).setVmType(vmType).setAdmin(admin).setClient(getClient());
        ReceiptModel receiptModel = contract.deploy();
        // A result of 0 is success. Any other value throws, with the receipt as JSON in the
        // message.
        if (receiptModel.getResult() != 0) {
            throw new RuntimeException(String.format("deploy contract failed, receipt: %s", receiptModel.toJson().toString()));
        }
        return getClient().queryContract(contract.getId());
    }

    /**
     * 使用管理员升级合约
     *
     * @param codePath 合约文件路径
     * @return 升级后的合约
     * @throws FileNotFoundException 文件读取失败
     */
    public ContractModel updateContract(String codePath) throws FileNotFoundException {
        if (null == adminAccount) {
            throw new RuntimeException("admin account is not configured");
        }
        return updateContract(codePath, adminAccount.getId());
    }

    /**
     * 使用指定账户升级合约
     *
     * @param codePath 合约文件路径
     * @param admin    合约拥有者
     * @return 升级后的合约
     * @throws FileNotFoundException 文件读取失败
     */
    public ContractModel updateContract(String codePath, Identity admin) throws FileNotFoundException {
        ContractDigest digest = ContractUtils.parseContractFileName(ResourceUtils.getResourcePath(codePath));
        if (null == digest) {
            throw new RuntimeException("update contract failed, unable to parse contract");
        }

        byte[] code = ResourceUtils.readResourceBytes(codePath);
        return updateContract(digest.getName(), code, digest.getType().getVmType(), admin);
    }

    /**
     * 使用管理员升级具名合约
     *
     * @param name     合约名
     * @param codePath 合约文件路径
     * @param admin    合约拥有者
     * @return 升级后的合约
     */
    public ContractModel updateContract(String name, String codePath, Identity admin) {
        ContractDigest digest = ContractUtils.parseContractFileName(codePath);
        if (null == digest) {
            throw new RuntimeException("update contract failed, unable to parse contract");
        }
        byte[] code = ResourceUtils.readResourceBytes(codePath);
        return updateContract(name, code, digest.getType().getVmType(), admin);
    }

    /**
     * 使用指定账户升级具名合约
     *
     * @param name     合约名
     * @param code     合约代码
     * @param admin    合约拥有者
     * @param vmType   code type
     * @return 升级后的合约
     */
    public ContractModel updateContract(String name, byte[] code, VMTypeEnum vmType, Identity admin) {
        Contract contract = new Contract().setName(name).setCode(code).setVmType(vmType).setAdmin(admin).setClient(getClient());
        ReceiptModel receiptModel = contract.update();
        // A result of 0 is success. Any other value throws, with the receipt as JSON in the
        // message.
        if (receiptModel.getResult() != 0) {
            throw new RuntimeException(String.format("update contract failed, receipt: %s", receiptModel.toJson().toString()));
        }
        return getClient().queryContract(contract.getId());
    }

    public IBaseChainClient getClient() {
        return client;
    }
    
    public void shutdown() {
        // A client that reports a failed shutdown raises an exception instead of returning
        // quietly.
        if (!client.shutdown()) {
            throw new RuntimeException("mychain client shutdowns failed");
        }
    }

    private String getRandomAccountName() {
        // A UUID with its dashes removed gives 32 hex characters, for example account_ followed by
        // 32 characters, 40 in total.
        return "account_" + UUID.randomUUID().toString().replace("-", "");
    }

    private Key getRandomKey() {
        KeyGenerator generator = new EccK1KeyV0Generator();
        try {
            return generator.generate();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Account getAdminAccount() {
        return adminAccount;
    }

    public void setAdminAccount(Account adminAccount) {
        this.adminAccount = adminAccount;
    }

    /**
     * 检查块高，如果返回块高>0，则表示创生区块已生成，否则生成失败
     */
    protected void checkBlockHeight() {
        // A single worker thread is enough, since only one polling task is submitted.
        ExecutorService es = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat("test-block-chain-thread-%d").build());
        // The height is polled once per second. With the 5000 ms limit below, that gives at most
        // about five queries before the genesis block is declared missing.
        Future<Boolean> future = es.submit(() -> {
            while (true) {
                BigInteger blockNumber = client.queryBlockHeight();
                if (blockNumber.intValue() > 0) {
                    return true;
                }
                Thread.sleep(1000);
            }
        });

        try {
            future.get(DEFAULT_CHECK_BLOCK_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Cancelling with interrupt wakes the polling task out of its sleep. Without it, the
            // loop would keep querying after the timeout.
            future.cancel(true);
            throw new RuntimeException("genesis block may not generate successfully");
        } finally {
            // The pool is shut down on every path so each call leaves no worker thread behind.
            es.shutdown();
        }
    }

    /**
     * 初始化链上账户
     * 链上账户已在相应网络启动创世块时初始化，此时只是写入admin账户
     */
    public void initAccounts(ContainerChain chain) throws IOException {
        // The container accounts were created with the genesis block, so they are only queried and
        // registered here.
        adminAccount = new Account().setName(DEFAULT_ADMIN).setClient(client).setSigner(chain.getAdminSigner()).setAccountModel(client.queryAccount(DEFAULT_ADMIN_IDENTITY));
        Account userAccount = new Account().setName(DEFAULT_USER).setClient(client).setSigner(chain.getDefaultUserSigner()).setAccountModel(client.queryAccount(DEFAULT_USER_IDENTITY));
        AccountManager.getInstance().addAccount(adminAccount);
        AccountManager.getInstance().addAccount(userAccount);
    }

    public void initAccounts(String admin, List<AccountConfig> accounts) {

        // 初始化管理员账户
        for (AccountConfig account : accounts) {
            // The admin is matched by name (case-sensitive) or by id (case-insensitive). The null
            // check makes the first matching entry win, and later matches fall through without
            // being initialized here.
            if (admin.equals(account.getName()) && null == getAdminAccount()) {
                adminAccount = initAccount(admin, account);
            } else if (admin.equalsIgnoreCase(account.getId()) && null == getAdminAccount()) {
                adminAccount = initAccount(admin, account);
            }
        }

        // 检查
        if (null == adminAccount) {
            throw new RuntimeException("chain admin is not configured");
        }

        // 初始化创建其他账户
        for (AccountConfig account : accounts) {
            // Only the name is compared here. An admin entry that was matched by id in the first
            // loop therefore goes through initAccount a second time.
            if (!admin.equals(account.getName())) {
                initAccount(admin, account);
            }
        }
    }

    public Account initAccount(String admin, AccountConfig account) {
        Identity adminId;
        // Accounts not marked for auto-init are only looked up on chain and registered, never
        // created.
        if (!account.isAutoInit()) {
            return addExistingAccount(account);
        }
        // A 0x or 0X prefix is dropped before the length test. For example, "0x" plus 64 hex
        // characters becomes a 64-character id.
        if (admin.startsWith("0x") || admin.startsWith("0X")) {
            admin = admin.substring(2);
        }
        // Only an exactly 64-character hex string is taken as a raw Identity. Any other admin
        // value is treated as an account name.
        if (admin.matches("-?[0-9a-fA-F]+") && admin.length() == 64) {
            adminId = new Identity(admin);
        } else {
            adminId = new NamedIdentity(admin);
        }
        // Configured keys, recover key and encryption key are used when present. Otherwise a
        // single random key is generated.
        if (null != account.getKeys() && !account.getKeys().isEmpty()) {
            return createAccount(adminId,
                    account.getName(),
                    account.getKeys(),
                    account.getRecoverKey(),
                    account.getEncryptionKey());
        } else {
            return createAccount(adminId, account.getName());
        }
    }

    public Account initEscrowAccount(AccountConfig account) {
        if (!account.isAutoInit()) {
            return addExistingEscrowAccount(account.getName());
        } else {
            return createEscrowAccount(account.getName());
        }
    }

    /**
     * 检查已存在的账户配置和配置是否一致
     * @param authMap 已存在的账户配置
     * @param authKeys   已配置的账户信息
     */
    private void validateAccount(AuthMap authMap, Map<Keypair, Integer> authKeys) {
        // Each configured key's pubkey id must appear among the on-chain keys. Weights are not
        // compared, and extra on-chain keys are accepted.
        Map<String, Integer> pubKeyIdMap = authMapToPubKeyIdMap(authMap);
        for (Map.Entry<Keypair, Integer> entry : authKeys.entrySet()) {
            if (!pubKeyIdMap.containsKey(Hex.toHexString(entry.getKey().getPubkeyId()))) {
                throw new RuntimeException("account already exists, but auth keys are not the same as configuration");
            }
        }
    }

    private void initAccounts(Map<String, AccountSettings> accountSettings) {
        if (MapUtils.isEmpty(accountSettings)) {
            return;
        }

        for (String accountAlias : accountSettings.keySet()) {
            MyChainAccountSettings settings = (MyChainAccountSettings) accountSettings.get(accountAlias);
            Account account = new Account().setClient(client);
            // set account name
            account.setName(StringUtils.isEmpty(settings.getName()) ? accountAlias : settings.getName());

            // set account id
            if (!StringUtils.isEmpty(settings.getId())) {
                account.setId(new Identity(settings.getId()));
            }

            // set account keys
            if (settings.getKeys() != null) {
                List<Key> keys = new ArrayList<>();
                for (KeySettings keySettings : settings.getKeys()) {
                    // Each key is loaded from its configured private key and password.
                    keys.add(KeyUtils.loadKey(keySettings.getPrivateKey(), keySettings.getPassword()));
                }
                account.setSigner(new Signer(keys));
            }

            AccountManager.getInstance().addAccount(account);
        }

        // no default account configured, exception
        if (this.getAdminAccount() == null) {
            MyChainAccountSettings defaultAccount = getDefaultAccount(accountSettings);
            if (defaultAccount == null) {
                throw new RuntimeException("no default account configured, please config at least one account for network");
            }
            // This id is used to look the admin up in AccountManager. It has to resolve to one of
            // the accounts registered in the loop above.
            Identity defaultAccountId = StringUtils.isEmpty(defaultAccount.getId()) ? new NamedIdentity(defaultAccount.getName()) : new Identity(defaultAccount.getId());
            this.setAdminAccount(AccountManager.getInstance().getAccountByIdentity(defaultAccountId));
        }
    }

    private static MyChainAccountSettings getDefaultAccount(Map<String, AccountSettings> accountSettings) {
        if (MapUtils.isEmpty(accountSettings)) {
            return null;
        }

        // An account flagged as default wins. Otherwise the first value in the map's iteration
        // order is taken, so the choice depends on the map implementation.
        AccountSettings defaultAccount = accountSettings.values().stream()
                .filter(AccountSettings::isDefaultAccount)
                .findFirst()
                .orElse(null);
        if (defaultAccount == null) {
            defaultAccount = accountSettings.values().iterator().next();
        }

        return (MyChainAccountSettings) defaultAccount;
    }

    private static Map<Class<? extends NetworkSettings>, Function<NetworkSettings, TestBlockChain>> initNetworkBuilder() {
        Map<Class<? extends NetworkSettings>, Function<NetworkSettings, TestBlockChain>> builders = new HashMap<>(3);
        builders.put(MyChainBaaSRestNetworkSettings.class, TestBlockChain::buildBaaSRestChain);
        builders.put(DockerNetworkSettings.class, TestBlockChain::buildDockerChain);
        builders.put(MyChainDirectNetworkSettings.class, TestBlockChain::buildDirectChain);
        return builders;
    }

    private static TestBlockChain buildBaaSRestChain(NetworkSettings networkSettings) {
        if (!(networkSettings instanceof MyChainBaaSRestNetworkSettings)) {
            throw new RuntimeException(String.format("network settings %s is not an instance of baas rest settings", networkSettings.getClass()));
        }

        MyChainBaaSRestNetworkSettings baaSRestNetworkSettings = (MyChainBaaSRestNetworkSettings) networkSettings;
        com.alipay.chainstack.providers.baasrest.option.ClientOption clientOption = new com.alipay.chainstack.providers.baasrest.option.ClientOption();
        clientOption.setKmsId(baaSRestNetworkSettings.getKmsId());
        clientOption.setChainId(baaSRestNetworkSettings.getChainId());
        // The cipher string must equal a BaaSRestCipher constant name. Any other value makes
        // valueOf throw IllegalArgumentException.
        clientOption.setCipher(baaSRestNetworkSettings.getCipher() == null ? null : BaaSRestCipher.valueOf(baaSRestNetworkSettings.getCipher()));
        clientOption.setRestUrl(baaSRestNetworkSettings.getRestUrl());
        clientOption.setTenantId(baaSRestNetworkSettings.getTenantId());
        clientOption.setAccessId(baaSRestNetworkSettings.getAccessId());
        clientOption.setAccessSecretPath(baaSRestNetworkSettings.getAccessSecret());

        MyChainAccountSettings defaultAccount = getDefaultAccount(networkSettings.getAccounts());
        if (defaultAccount == null) {
            throw new RuntimeException("no default account configured, please configure at least one chain account");
        }
        clientOption.setDefaultAccount(defaultAccount.getName());
        if (CollectionUtils.isNotEmpty(defaultAccount.getKeys())) {
            // Only the first key of the default account is passed to the REST client.
            clientOption.setDefaultAccountKeyPath(defaultAccount.getKeys().get(0).getPrivateKey());
            clientOption.setDefaultAccountKeyPassword(defaultAccount.getKeys().get(0).getPassword());
        }

        BaaSRestChainProvider provider = new BaaSRestChainProvider(clientOption);
        return TestBlockChain.attach(provider);
    }

    private static TestBlockChain buildDockerChain(NetworkSettings networkSettings) {
        // attach rejects null settings before any builder runs, so this branch is reached only
        // through a direct call.
        if (networkSettings == null) {
            return create();
        }
        if (!(networkSettings instanceof DockerNetworkSettings)) {
            throw new RuntimeException(String.format("network settings %s is not an instance of mychain docker settings", networkSettings.getClass()));
        }

        String version = ((DockerNetworkSettings) networkSettings).getVersion();
        // A blank version falls back to "latest".
        version = org.apache.commons.lang3.StringUtils.isBlank(version) ? DEFAULT_VERSION : version;
        return create(version);
    }

    private static TestBlockChain buildDirectChain(NetworkSettings networkSettings) {
        if (!(networkSettings instanceof MyChainDirectNetworkSettings)) {
            throw new RuntimeException(String.format("network settings %s is not an instance of mychain direct settings", networkSettings.getClass()));
        }

        MyChainDirectNetworkSettings myChainDirectNetworkSettings = (MyChainDirectNetworkSettings) networkSettings;
        ClientOption clientOption = new ClientOption();
        clientOption.setHosts(myChainDirectNetworkSettings.getNodes());
        // The codec and transport are fixed to RLP over TCP. Only the hosts and TLS material come
        // from the settings.
        clientOption.setCodecType(CodecType.RLP);
        clientOption.setNetworkType(NetworkType.TCP);
        clientOption.setSslKeyPath(myChainDirectNetworkSettings.getSslKey());
        clientOption.setCaCertPath(myChainDirectNetworkSettings.getCaCert());
        clientOption.setKeyPassword(myChainDirectNetworkSettings.getSslKeyPassword());
        clientOption.setTrustStorePath(myChainDirectNetworkSettings.getTrustStore());
        clientOption.setTrustStorePassword(myChainDirectNetworkSettings.getTrustStorePassword());

        return TestBlockChain.attach(clientOption);
    }

}
