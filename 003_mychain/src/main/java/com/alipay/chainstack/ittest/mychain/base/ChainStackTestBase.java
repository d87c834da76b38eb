/*
 * Abstract base for contract integration tests. It holds the chain under test and a result
 * collector built from that chain. It reads compiled contract files from directories two levels
 * above the working directory. It deploys contracts and asserts on each receipt's result code.
 * setTestBlockChain must run before any collect method, because it is the only place the collector
 * is created. The deploy helpers pass the receipt's decoded error text as the assertion message,
 * so a failed deploy reports the contract's own error.
 */
package com.alipay.chainstack.ittest.mychain.base;

import com.alipay.chainstack.commons.utils.ByteUtils;
import com.alipay.chainstack.commons.utils.RandomUtil;
import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.ittest.mychain.chain.TestBlockChain;
import com.alipay.chainstack.ittest.mychain.collector.TestResult;
import com.alipay.chainstack.ittest.mychain.collector.TestResultCollector;
import com.alipay.chainstack.ittest.mychain.exception.error.ErrorCode;
import com.alipay.chainstack.jbcc.mychainx.domain.account.Account;
import com.alipay.chainstack.jbcc.mychainx.domain.account.AccountManager;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.Contract;
import com.alipay.chainstack.jbcc.mychainx.domain.contract.DataContract;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.acl.ContractACL;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.BaseBAORequest;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.vm.WASMOutput;
import com.alipay.mychain.sdk.vm.WASMParameter;
import com.google.common.base.CaseFormat;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Assert;

/**
 * the base test class
 *
 */
public abstract class ChainStackTestBase {

    /**
     * Private and written only by setTestBlockChain, which rebuilds the collector in the same
     * call, so the chain and the collector always match.
     */
    private volatile TestBlockChain testBlockChain;

    /**
     * Null until setTestBlockChain runs; the collect methods dereference it without a check, so
     * calling them earlier throws NullPointerException.
     */
    private volatile TestResultCollector testResultCollector;

    /**
     * this method can be used to disable sdk output
     */
    public static void disableSdkOutput() {
        Logger root = Logger.getLogger("");
        // Only the first handler on the root java.util.logging logger is removed; if the root has
        // no handlers left, for example on a second call, indexing [0] throws
        // ArrayIndexOutOfBoundsException.
        root.removeHandler(root.getHandlers()[0]);
    }

    /**
     * check string is upper camel
     */
    public static boolean isUpperCamel(String str) {
        // The name must start with an uppercase letter and contain only ASCII letters and digits,
        // so "HelloWorld2" matches while "helloWorld" and "Hello_World" do not.
        return Pattern.matches("^[A-Z][A-Za-z0-9]*$", str);
    }

    /**
     * get wasm contract invoke error message
     */
    public static String getWasmContractCallErrorMessage(ReceiptModel receipt) {
        // The output is read as an error message only for a failing result; on success this
        // returns null whatever the output holds.
        if (receipt.getResult() == ErrorCode.SUCCESS.getErrorCode()) {
            return null;
        }
        if (receipt.getOutput() == null || receipt.getOutput().length == 0) {
            return null;
        }
        // The raw output bytes are hex-encoded and handed to WASMOutput, which decodes them as a
        // string value.
        return new WASMOutput(Hex.toHexString(receipt.getOutput())).getString();
    }

    /**
     * get data contract invoke error message
     */
    public static String getDataContractCallErrorMessage(ReceiptModel receipt) {
        if (receipt.getResult() == ErrorCode.SUCCESS.getErrorCode()) {
            return null;
        }
        // Unlike the WASM variant, data contract output is turned directly into a String using the
        // platform default charset.
        return ByteUtils.isEmpty(receipt.getOutput()) ? null : new String(receipt.getOutput());
    }

    /**
     * get account by name
     */
    public Account getAccountByName(String name) {
        return AccountManager.getInstance().getAccountByName(name);
    }

    /**
     * get account by nameHex
     */
    public Account getAccountByHex(String hexId) {
        return AccountManager.getInstance().getAccountByNameHex(hexId);
    }

    public synchronized TestBlockChain getTestBlockChain() {
        return testBlockChain;
    }

    public synchronized void setTestBlockChain(TestBlockChain testBlockChain) {
        this.testBlockChain = testBlockChain;
        this.testResultCollector = new TestResultCollector(testBlockChain);
    }

    /**
     * read wasm artifact
     */
    public byte[] getContractArtifact(String contractName) throws IOException {
        String snakeCaseName = getContractNameSnakeCase(contractName);
        // From working directory project/a/b, contract "HelloWorld" resolves to
        // project/build/hello_world/hello_world_contract.wasc.
        Path byteCodePath = getCurrentWorkingDirectory().getParent().getParent().resolve("build")
                .resolve(snakeCaseName)
                .resolve(String.format("%s_contract.wasc", snakeCaseName));
        return Files.readAllBytes(byteCodePath);
    }

    /**
     * read contract coverage file
     */
    public byte[] getContractConverageFile(String contractName) throws IOException {
        String snakeCaseName = getContractNameSnakeCase(contractName);
        // This is the same build directory as the .wasc artifact, but the file read is
        // <snake>_base.gcno.
        Path coverageFilePath = getCurrentWorkingDirectory().getParent().getParent().resolve("build")
                .resolve(snakeCaseName)
                .resolve(String.format("%s_base.gcno", snakeCaseName));
        return Files.readAllBytes(coverageFilePath);
    }

    /**
     * read storage schema
     */
    public byte[] getStorageSchema(String contractName) throws IOException {
        String snakeCaseName = getContractNameSnakeCase(contractName);
        // The schema is read from contracts/storage instead of build, with the name
        // <snake>_storage.fbs.
        Path schemaPath = getCurrentWorkingDirectory().getParent().getParent()
                .resolve("contracts")
                .resolve("storage")
                .resolve(String.format("%s_storage.fbs", snakeCaseName));
        return Files.readAllBytes(schemaPath);
    }

    /**
     * get snake case wasm contract name
     */
    public String getContractNameSnakeCase(String contractName) {
        if (StringUtils.isEmpty(contractName)) {
            throw new RuntimeException("contract name cannot be empty");
        }
        // Validation runs before conversion, so names such as "my_token" fail here with the
        // offending name in the message.
        if (!ChainStackTestBase.isUpperCamel(contractName)) {
            throw new RuntimeException(
                    String.format("invalid contract name format %s, contract name must be upper camel",
                            contractName));
        }
        // Guava starts a new word at each uppercase letter, so "MyToken" becomes "my_token" and
        // "ERC20Token" becomes "e_r_c20_token".
        String snakeCaseName = CaseFormat.UPPER_CAMEL.converterTo(CaseFormat.LOWER_UNDERSCORE)
                .convert(contractName);
        if (StringUtils.isEmpty(snakeCaseName)) {
            throw new RuntimeException("failed to convert contract name");
        }
        return snakeCaseName;
    }

    /**
     * generate unique contract name by current timestamp
     */
    public String generateUniqueContractName(String contractName) {
        // Two calls within the same millisecond return the same name.
        return contractName + "_" + System.currentTimeMillis();
    }

    /**
     * generate random password
     * @param length   the password length
     */
    public String generateRandomPassword(int length) {
        return RandomUtil.getRandomHexString(length);
    }

    /**
     * get current working directory
     * @return The Path of user working directory
     */
    protected Path getCurrentWorkingDirectory() {
        return Paths.get(System.getProperty("user.dir"));
    }

    /**
     * the provided string may represent relative path or absolute path
     * @param pathString relative path or absolute path
     * @return The path itself if absolute, otherwise the path resolved against the user working directory
     */
    protected Path getRealPath(String pathString) {
        Path path = Paths.get(pathString);
        if (path.isAbsolute()) {
            return path;
        }
        // This reads user.dir directly rather than calling getCurrentWorkingDirectory, so a
        // subclass override of that method does not affect the result.
        return Paths.get(System.getProperty("user.dir")).resolve(path);
    }

    /**
     * deploy data contract for contract
     */
    public Contract deployWithDataContract(Contract contract,
                                           DataContract dataContract) {
        // deploy dataContract
        ReceiptModel receipt = dataContract.deploy();
        // JUnit 4 assertEquals takes (message, expected, actual); the message is the decoded error
        // text, which is null when the call succeeds.
        Assert.assertEquals(getDataContractCallErrorMessage(receipt), ErrorCode.SUCCESS.getErrorCode(), receipt.getResult());
        // set dataContract acl for contract
        setDataContractACL(dataContract, contract.getId());
        // deploy contract
        WASMParameter initParam = new WASMParameter("Init");
        // The single Init argument is the data contract's identity.
        initParam.addIdentity(dataContract.getId());
        receipt = contract.deploy(initParam, BigInteger.ZERO);
        Assert.assertEquals(getWasmContractCallErrorMessage(receipt), ErrorCode.SUCCESS.getErrorCode(), receipt.getResult());
        return contract;
    }

    /**
     * deploy wasm contract without data contract
     */
    public Contract deploy(Contract contract) {
        // The default is an Init call with no arguments; passing null to the two-argument overload
        // skips init parameters entirely.
        return deploy(contract, new WASMParameter("Init"));
    }

    /**
     * deploy wasm contract with init params
     */
    public Contract deploy(Contract contract, Parameters parameters) {
        ReceiptModel receipt;
        // A null parameters object selects the argument-less contract.deploy() instead of sending
        // parameters with zero value.
        if (parameters == null) {
            receipt = contract.deploy();
        } else {
            receipt = contract.deploy(parameters, BigInteger.ZERO);
        }
        Assert.assertEquals(getWasmContractCallErrorMessage(receipt), ErrorCode.SUCCESS.getErrorCode(), receipt.getResult());
        return contract;
    }

    /**
     * set data contract acl for contract
     */
    public void setDataContractACL(DataContract dataContract, Identity identity) {
        // A one-entry ACL array grants the given identity both data read and data write.
        ReceiptModel receiptModel = dataContract.setACL(new ContractACL[]{
                new ContractACL(identity)
                        .setDataRead(true)
                        .setDataWrite(true)
        });
        Assert.assertEquals(getDataContractCallErrorMessage(receiptModel), ErrorCode.SUCCESS.getErrorCode(),
                receiptModel.getResult());
    }

    /**
     * collect tx receipt
     */
    public ReceiptModel collectReceipt(BaseBAORequest request) {
        // Each collect method calls the collector again, so using two of them on one request
        // collects it twice; collectTestResult returns receipt, transaction and block from a
        // single call.
        return testResultCollector.collect(request).getReceiptModel();
    }

    /**
     * collect tx detail
     */
    public TransactionModel collectTransaction(BaseBAORequest request) {
        return testResultCollector.collect(request).getTransactionModel();
    }

    /**
     * collect block detail
     */
    public BlockModel collectBlock(BaseBAORequest request) {
        return testResultCollector.collect(request).getBlockModel();
    }

    /**
     * collect tx
     */
    public TestResult collectTestResult(BaseBAORequest request) {
        return testResultCollector.collect(request);
    }

}
