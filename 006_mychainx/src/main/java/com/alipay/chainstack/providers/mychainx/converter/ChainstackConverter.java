/*
 * Turns objects returned by the mychain SDK (blocks, headers, transactions, receipts, logs,
 * accounts and contracts) into the jbcc model classes through static methods that call one
 * another. Block conversion fans out: the header is copied field by field, and the body converts
 * its transaction and receipt lists, stamping each entry with the header's block number and its
 * position in the list. Receipts also take the hash of the transaction at the same index. The
 * response-wrapper overloads unwrap the inner SDK object, convert it, then add the block number
 * and index carried by the wrapper. A null top-level argument yields null, and nothing is kept
 * between calls.
 */
package com.alipay.chainstack.providers.mychainx.converter;

import com.alipay.chainstack.jbcc.mychainx.model.account.AccountModel;
import com.alipay.chainstack.jbcc.mychainx.model.account.AccountStatus;
import com.alipay.chainstack.jbcc.mychainx.model.account.AuthMap;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockBodyModel;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockHeaderModel;
import com.alipay.chainstack.jbcc.mychainx.model.block.BlockModel;
import com.alipay.chainstack.jbcc.mychainx.model.contract.ContractModel;
import com.alipay.chainstack.jbcc.mychainx.model.log.LogModel;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.response.TransactionResponse;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.Extension;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.block.BlockBody;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.domain.transaction.LogEntry;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state; every method is static and builds fresh model objects, so no instance or call
 * order is needed.
 */
public class ChainstackConverter {

    /**
     * Converts block object from mychain-sdk to blockModel.
     *
     * @param block block object from mychain-sdk
     * @return BlockModel
     */
    public static BlockModel convertBlock(Block block) {
        // The header is passed to the body conversion as well, because convertBlockBody reads the
        // block number from it, so a block that has a body also needs a header.
        return (null == block) ? null : new BlockModel()
                .setBlockHeader(convertBlockHeader(block.getBlockHeader()))
                .setBlockBody(convertBlockBody(block.getBlockHeader(), block.getBlockBody()));
    }

    /**
     * Converts block header object from mychain-sdk to blockHeaderModel.
     *
     * @param blockHeader block header object from mychain-sdk
     * @return BlockHeaderModel
     */
    public static BlockHeaderModel convertBlockHeader(BlockHeader blockHeader) {
        // Values are handed over exactly as the SDK getters return them; no field is transformed.
        return (null == blockHeader) ?
                null :
                new BlockHeaderModel()
                        .setHash(blockHeader.getHash())
                        .setParentHash(blockHeader.getParentHash())
                        .setTransactionRoot(blockHeader.getTransactionRoot())
                        .setReceiptRoot(blockHeader.getReceiptRoot())
                        .setStateRoot(blockHeader.getStateRoot())
                        .setVersion(blockHeader.getVersion())
                        .setNumber(blockHeader.getNumber())
                        .setGasUsed(blockHeader.getGasUsed())
                        .setTimestamp(blockHeader.getTimestamp())
                        .setLogBloom(blockHeader.getLogBloom());
    }

    /**
     * Precondition: when blockBody is non-null, blockHeader must be non-null too, since its number
     * is dereferenced for both lists. The transaction list is given to the receipt conversion as
     * well so each receipt can be paired with its transaction's hash.
     */
    public static BlockBodyModel convertBlockBody(BlockHeader blockHeader,
            BlockBody blockBody) {
        return (null == blockBody) ? null
                : new BlockBodyModel()
                        .setConsensusProof(blockBody.getConsensusProof())
                        .setTransactionList(convertTransactionList(blockHeader.getNumber(), blockBody.getTransactionList()))
                        .setReceiptList(convertReceiptList(blockHeader.getNumber(),
                                blockBody.getTransactionList(), blockBody.getReceiptList()));
    }

    /**
     * A bare Transaction carries no position, so the block number and index come from the query
     * response after the inner transaction is converted; a response without a transaction yields
     * null.
     */
    public static TransactionModel convertTransaction(QueryTransactionResponse transactionResponse) {
        if (transactionResponse == null) {
            return null;
        }
        Transaction transaction = transactionResponse.getTransaction();
        return (null == transaction) ? null
                : convertTransaction(transaction).setBlockNumber(transactionResponse.getBlockNumber())
                        .setTxIndex(transactionResponse.getIndex());
    }

    /**
     * The transaction type is mapped by its numeric value through TransactionType.forNumber, so
     * getTxType must not return null. Sender and receiver are rewrapped as model identities, and
     * extensions go through convertExtensionList.
     */
    public static TransactionModel convertTransaction(Transaction transaction) {
        return (null == transaction) ? null
                : new TransactionModel()
                        .setTxType(TransactionType.forNumber(transaction.getTxType().getValue()))
                        .setData(transaction.getData())
                        .setSignatureList(transaction.getSignatureList())
                        .setHash(transaction.getHash())
                        .setFrom(convertIdentity(transaction.getFrom()))
                        .setTo(convertIdentity(transaction.getTo()))
                        .setTimestamp(transaction.getTimestamp())
                        .setPeriod(transaction.getPeriod())
                        .setNonce(transaction.getNonce())
                        .setGas(transaction.getGas())
                        .setValue(transaction.getValue())
                        .setExtensions(convertExtensionList(transaction.getExtensions()))
                        .setGroupId(transaction.getGroupId());
    }

    /**
     * Wraps the SDK identity's raw value in the model Identity.
     */
    public static Identity convertIdentity(com.alipay.mychain.sdk.domain.account.Identity id) {
        return (null == id) ? null
                : new Identity(id.getValue());
    }

    public static Extension convertExtension(com.alipay.mychain.sdk.domain.transaction.Extension extension) {
        return (extension == null) ? null
                : new Extension(extension.getKey(), extension.getValue());
    }

    /**
     * Converted entries keep their positions, and a null element becomes a null entry. add(i, ...)
     * appends, since i always equals the list's current size.
     */
    public static List<Extension> convertExtensionList(List<com.alipay.mychain.sdk.domain.transaction.Extension> extensionList) {
        if (extensionList == null) {
            return null;
        }
        List<Extension> exts = new ArrayList<>(extensionList.size());
        for (int i = 0; i < extensionList.size(); i++) {
            exts.add(i, convertExtension(extensionList.get(i)));
        }
        return exts;
    }

    /**
     * Unlike the overload below, this one sets no block number or transaction index on the models.
     */
    public static List<TransactionModel> convertTransactionList(List<Transaction> transactionList) {
        if (transactionList == null) {
            return null;
        }
        List<TransactionModel> transactionModelList = new ArrayList<>(transactionList.size());
        for (Transaction tx : transactionList) {
            transactionModelList.add(ChainstackConverter.convertTransaction(tx));
        }
        return transactionModelList;
    }

    /**
     * The index is the position within the block's list, e.g. the third transaction gets txIndex
     * 2. Elements must be non-null, because the setters are called directly on the converted
     * result.
     */
    public static List<TransactionModel> convertTransactionList(BigInteger blockNumber, List<Transaction> transactionList) {
        if (transactionList == null) {
            return null;
        }
        List<TransactionModel> transactionModelList = new ArrayList<>(transactionList.size());
        for (int i = 0; i < transactionList.size(); i++) {
            transactionModelList.add(convertTransaction(transactionList.get(i))
                    .setBlockNumber(blockNumber)
                    .setTxIndex(i));
        }
        return transactionModelList;
    }

    /**
     * Copies only what the receipt itself holds. Transaction hash, block number and index are
     * added by the callers that know them.
     */
    public static ReceiptModel convertReceipt(TransactionReceipt receipt) {
        return (null == receipt) ? null
                : new ReceiptModel()
                        .setResult(receipt.getResult())
                        .setGasUsed(receipt.getGasUsed())
                        .setLogs(convertLogList(receipt.getLogs()))
                        .setOutput(receipt.getOutput());
    }

    /**
     * The receipt does not carry its transaction's hash, so the caller supplies it. A missing
     * response or a missing inner receipt both yield null.
     */
    public static ReceiptModel convertReceipt(Hash txHash, QueryTransactionReceiptResponse receiptResponse) {
        if (receiptResponse == null) {
            return null;
        }
        TransactionReceipt receipt = receiptResponse.getTransactionReceipt();
        if (null == receipt) {
            return null;
        }
        return convertReceipt(receipt).setTxHash(txHash)
                .setBlockNumber(receiptResponse.getBlockNumber())
                .setTxIndex(receiptResponse.getTxIndex());
    }

    /**
     * Same steps as the query-response overload, but for the response returned when a transaction
     * is sent.
     */
    public static ReceiptModel convertReceipt(Hash txHash, TransactionReceiptResponse receiptResponse) {
        if (receiptResponse == null) {
            return null;
        }
        TransactionReceipt receipt = receiptResponse.getTransactionReceipt();
        if (null == receipt) {
            return null;
        }
        return convertReceipt(receipt).setTxHash(txHash)
                .setBlockNumber(receiptResponse.getBlockNumber())
                .setTxIndex(receiptResponse.getTxIndex());
    }

    /**
     * Unlike convertReceipt, this returns a response holding the trace id even when no receipt is
     * present, so the caller keeps the trace id in either case. The cast narrows the result of
     * setTraceId back to TransactionResponse.
     */
    public static TransactionResponse convertReceiptResponse(Hash txHash, TransactionReceiptResponse receiptResponse) {
        if (receiptResponse == null) {
            return null;
        }

        TransactionResponse txResp = (TransactionResponse) new TransactionResponse()
                .setTraceId(receiptResponse.getTraceId());

        TransactionReceipt receipt = receiptResponse.getTransactionReceipt();
        if (null == receipt) {
            return txResp;
        }

        ReceiptModel receiptModel = convertReceipt(receipt).setTxHash(txHash)
                .setBlockNumber(receiptResponse.getBlockNumber())
                .setTxIndex(receiptResponse.getTxIndex());

        return txResp.setReceiptModel(receiptModel);
    }

    /**
     * Topics and log data are passed through unchanged; only the from and to identities are
     * rewrapped.
     */
    public static LogModel convertLog(LogEntry logEntry) {
        return ((null == logEntry) ? null : new LogModel()
                .setFrom(convertIdentity(logEntry.getFrom()))
                .setTo(convertIdentity(logEntry.getTo()))
                .setTopics(logEntry.getTopics())
                .setLogData(logEntry.getLogData()));
    }

    /**
     * Preserves order and turns null entries into null models, mirroring convertExtensionList.
     */
    public static List<LogModel> convertLogList(List<LogEntry> logEntryList) {
        if (logEntryList == null) {
            return null;
        }
        List<LogModel> logModelList = new ArrayList<>(logEntryList.size());
        for (int i = 0; i < logEntryList.size(); i++) {
            logModelList.add(i, convertLog(logEntryList.get(i)));
        }
        return logModelList;
    }

    /**
     * Receipt i is paired with transaction i, so the transaction list must have at least as many
     * entries as the receipt list. For example, the receipt at index 1 gets txIndex 1 and the hash
     * of transactionList.get(1). Receipts must be non-null, since their setters are called
     * directly. A null in either list yields null for the whole result.
     */
    public static List<ReceiptModel> convertReceiptList(BigInteger blockNumber, List<Transaction> transactionList,
            List<TransactionReceipt> receiptList) {
        if (receiptList == null || transactionList == null) {
            return null;
        }
        List<ReceiptModel> receiptModelList = new ArrayList<>(receiptList.size());
        for (int i = 0; i < receiptList.size(); i++) {
            Transaction tx = transactionList.get(i);
            receiptModelList.add(i,
                    convertReceipt(receiptList.get(i))
                    .setBlockNumber(blockNumber)
                    .setTxHash(tx.getHash())
                    .setTxIndex(i));
        }
        return receiptModelList;
    }

    /**
     * Rebuilds the key-to-weight map, creating a new PublicKey for each key and reusing the
     * Integer weights. The HashMap is presized to the source map's entry count.
     */
    public static AuthMap convertAuthMap(com.alipay.mychain.sdk.domain.account.AuthMap authMap) {
        if (authMap == null) {
            return null;
        }
        Map<PublicKey, Integer> pubKeys = new HashMap<>(authMap.getAuthMap().size());
        Set<Map.Entry<PublicKey, Integer>> entrySet = authMap.getAuthMap().entrySet();
        for (Map.Entry<PublicKey, Integer> entry : entrySet) {
            pubKeys.put(convertPublicKey(entry.getKey()), entry.getValue());
        }
        return new AuthMap().setAuthMap(pubKeys);
    }

    /**
     * Input and output share the same SDK type; the result is a separate PublicKey instance built
     * from the same value.
     */
    public static PublicKey convertPublicKey(PublicKey publicKey) {
        if (publicKey == null) {
            return null;
        }
        return new PublicKey(publicKey.getValue());
    }

    /**
     * The recover key and status are dereferenced without null checks, so an account must have
     * both. The status is mapped by its numeric value through AccountStatus.forNumber.
     */
    public static AccountModel convertAccount(Account account) {
        return (null == account) ? null
                : new AccountModel()
                        .setIdentity(convertIdentity(account.getIdentity()))
                        .setBalance(account.getBalance())
                        .setRecoverKey(new PublicKey(account.getRecoverKey().getValue()))
                        .setRecoverTimestamp(account.getRecoverTimestamp())
                        .setStatus(AccountStatus.forNumber(account.getStatus().getValue()))
                        .setEncryptionKey(account.getEncryptionKey())
                        .setAuthMap(convertAuthMap(account.getAuthMap()));
    }

    /**
     * Sets the contract-specific storage root, code hash and code, then the same account fields as
     * convertAccount, with the same need for a non-null recover key and status. The cast restores
     * ContractModel after the inherited setters in the chain.
     */
    public static ContractModel convertContract(Contract contract) {
        return (null == contract) ? null
                : (ContractModel) new ContractModel()
                    .setStorageRoot(contract.getStorageRoot())
                    .setCodeHash(contract.getCodeHash())
                    .setCode(contract.getCode())
                    .setIdentity(convertIdentity(contract.getIdentity()))
                    .setBalance(contract.getBalance())
                    .setRecoverKey(new PublicKey(contract.getRecoverKey().getValue()))
                    .setRecoverTimestamp(contract.getRecoverTimestamp())
                    .setStatus(AccountStatus.forNumber(contract.getStatus().getValue()))
                    .setEncryptionKey(contract.getEncryptionKey())
                    .setAuthMap(convertAuthMap(contract.getAuthMap()));
    }
}
