/*
 * Static helpers for tests: saving coverage output found in receipts, and recovering method names
 * from transactions or call parameters. parseCoverageData hands each log tagged with the coverage
 * topic to CoverageInfoParser, which writes the file pair. It wraps any IOException in a
 * RuntimeException that names the target path.
 */
package com.alipay.chainstack.ittest.mychain.util;

import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.vm.EVMParameter;
import com.alipay.mychain.sdk.vm.WASMOutput;
import com.alipay.mychain.sdk.vm.WASMParameter;

import java.io.IOException;

import org.bouncycastle.util.encoders.Hex;

public class CoverageUtil {
    public static final String COVERAGE_TOPIC = "636f766572616765";

    public static void parseCoverageData(byte[] gcnoData, String coveragePath, String name, ReceiptModel receipt, String method) {
        // Only a null log list is guarded, so the receipt itself must not be null.
        if (receipt.getLogs() == null) {
            return;
        }
        for (LogModel logModel : receipt.getLogs()) {
            for (String topic : logModel.getTopics()) {
                if (COVERAGE_TOPIC.equals(topic)) {
                    CoverageInfoParser parser = new CoverageInfoParser(gcnoData, name, method, logModel.getLogData());
                    try {
                        parser.saveCoverageInfo(coveragePath);
                        // This break leaves only the topic loop of the current log. Later logs are
                        // still scanned, so each tagged log writes its own file pair.
                        break;
                    } catch (IOException e) {
                        throw new RuntimeException(String.format("failed to dump gcda file to path %s", coveragePath), e);
                    }
                }
            }
        }
    }

    /**
     * Decodes the transaction data as WASMOutput and returns its leading string as the method
     * name.
     */
    public static String parseMethod(TransactionModel transactionModel) {
        WASMOutput output = new WASMOutput(Hex.toHexString(transactionModel.getData()));
        return output.getString();
    }

    /**
     * Returns the signature for WASM or EVM parameters. Any other type, including null, gives
     * null, because instanceof is false for null.
     */
    public static String parseMethod(Parameters parameters) {
        if (parameters instanceof WASMParameter) {
            return ((WASMParameter) parameters).getMethodSignature();
        }
        if (parameters instanceof EVMParameter) {
            return ((EVMParameter) parameters).getMethodSignature();
        }
        return null;
    }
}
