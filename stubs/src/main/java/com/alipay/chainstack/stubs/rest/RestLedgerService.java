package com.alipay.chainstack.stubs.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.stubs.node.Ledger;
import com.alipay.chainstack.stubs.node.NodeFiles;
import com.alipay.chainstack.stubs.node.NodeStandIn;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.EccK1KeypairV0;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.domain.transaction.Extension;
import com.alipay.mychain.sdk.domain.transaction.LogEntry;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.antfinancial.mychain.rest.model.ReceiptDecoration;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static com.alipay.chainstack.stubs.rest.BaaSRestStandIn.CODE_BAD_REQUEST;
import static com.alipay.chainstack.stubs.rest.BaaSRestStandIn.CODE_NOT_FOUND;
import static com.alipay.chainstack.stubs.rest.BaaSRestStandIn.CODE_TX_FAILED;
import static com.alipay.chainstack.stubs.rest.BaaSRestStandIn.fail;
import static com.alipay.chainstack.stubs.rest.BaaSRestStandIn.ok;

/**
 * Stand-in for the chain side of Ant's BaaS REST server, written for Chainstack: answers the methods of a chain
 * call over a node stand-in's ledger. Blocks ({header, body}; wrapped as {"block": ...} for QUERYLASTBLOCK and
 * QUERYBLOCK), transactions, receipts in blocks and accounts are answered in chainstack's model JSON (snake_case,
 * hex bytes); single receipts as ReceiptDecoration JSON.
 */
class RestLedgerService {

    private final NodeStandIn node;

    private final Ledger ledger;

    /** order id of a reliable transaction -> its tx hash */
    private final Map<String, String> orderTxs = new HashMap<>();

    private final AtomicLong nonce = new AtomicLong(System.currentTimeMillis());

    private Keypair custodian;

    RestLedgerService(NodeStandIn node) {
        this.node = node;
        this.ledger = node.getLedger();
    }

    JSONObject chainCall(String method, String hash, String signData) throws Exception {
        if (method == null) {
            return fail(CODE_BAD_REQUEST, "method is required");
        }
        switch (method) {
            case "QUERYLASTBLOCK":
                return ok(blockJson(ledger.queryLastBlock()).toJSONString());
            case "QUERYBLOCK":
            case "QUERYBLOCKBODY":
                // QUERYBLOCK answers {"block": block}, QUERYBLOCKBODY the block itself
                Block block = ledger.queryBlock(new BigInteger(signData.trim()));
                return block == null ? fail(CODE_NOT_FOUND, "block " + signData + " does not exist")
                        : ok(("QUERYBLOCK".equals(method) ? blockJson(block) : blockJson(block).getJSONObject("block")).toJSONString());
            case "QUERYTRANSACTIONFROMBLOCKCHAIN":
                return queryTransaction(hash);
            case "QUERYRECEIPT":
                QueryTransactionReceiptResponse receipt = ledger.queryReceipt(new Hash(hash));
                return receipt == null ? fail(CODE_NOT_FOUND, "receipt of tx " + hash + " does not exist")
                        : ok(receiptJson(receipt.getTransactionReceipt(), hash, receipt.getBlockNumber(), receipt.getTxIndex()));
            case "QUERYACCOUNT":
                String accountName = JSON.parseObject(signData).getString("queryAccount");
                Account account = ledger.queryAccount(Ledger.nameToIdentity(accountName));
                return account == null ? fail(CODE_NOT_FOUND, "account " + accountName + " does not exist")
                        : ok(accountJson(account).toJSONString());
            case "QUERYCONTRACT":
                String contractName = JSON.parseObject(signData).getString("queryContract");
                Contract contract = ledger.queryContract(Ledger.nameToIdentity(contractName));
                return contract == null ? fail(CODE_NOT_FOUND, "contract " + contractName + " does not exist")
                        : ok(contractJson(contract).toJSONString());
            case "CREATEACCOUNT":
                return createAccount(JSON.parseObject(signData));
            case "DEPLOYCONTRACT":
                return executeSigned(JSON.parseObject(signData).getBytes("deployContractRaw"));
            case "CALLCONTRACT":
                return executeSigned(JSON.parseObject(signData).getBytes("callContractRaw"));
            case "UPDATECONTRACT":
                return executeSigned(JSON.parseObject(signData).getBytes("updateContractRaw"));
            case "DEPOSIT":
                return executeSigned(JSON.parseObject(signData).getBytes("depositRaw"));
            default:
                return fail(CODE_BAD_REQUEST, "unknown method " + method);
        }
    }

    /**
     * executes a reliable transaction once per order id and answers its hash
     */
    synchronized JSONObject reliableTx(String orderId, String txRawBase64) {
        if (orderId == null || orderId.isEmpty()) {
            return fail(CODE_BAD_REQUEST, "order id is required");
        }
        String txHash = orderTxs.get(orderId);
        if (txHash != null) {
            return ok(txHash);
        }
        JSONObject answer = executeSigned(Base64.getDecoder().decode(txRawBase64));
        if (answer.getBooleanValue("success")) {
            orderTxs.put(orderId, answer.getString("data"));
        }
        return answer;
    }

    private JSONObject queryTransaction(String hash) {
        QueryTransactionResponse resp = ledger.queryTransaction(new Hash(hash));
        if (resp == null) {
            return fail(CODE_NOT_FOUND, "tx " + hash + " does not exist");
        }
        JSONObject data = new JSONObject();
        data.put("transaction", txJson(resp.getTransaction()));
        data.put("blockNumber", resp.getBlockNumber());
        data.put("index", resp.getIndex());
        return ok(data.toJSONString());
    }

    /**
     * executes a transaction request signed by the client (its RLP); answers the tx hash, or for a local call
     * the receipt
     */
    private JSONObject executeSigned(byte[] requestRlp) {
        if (requestRlp == null || requestRlp.length == 0) {
            return fail(CODE_BAD_REQUEST, "no signed transaction");
        }
        AbstractTransactionRequest request = AbstractTransactionRequest.fromRlp(requestRlp);
        TransactionReceiptResponse resp = ledger.execute(request);
        if (!resp.isSuccess()) {
            return fail(CODE_TX_FAILED, resp.getErrorCode() + ": " + resp.getExceptionMessage());
        }
        String txHash = request.getTransaction().getHash().hexStrValue();
        if (request.isLocal()) {
            return ok(receiptJson(resp.getTransactionReceipt(), txHash, resp.getBlockNumber(), resp.getTxIndex()));
        }
        return ok(txHash);
    }

    /**
     * custodial account creation: the genesis Administrator signs the creation of an account whose auth key
     * (weight 100) and recover key are the given public key
     */
    private JSONObject createAccount(JSONObject request) {
        String name = request.getString("baccount");
        String publicKey = request.getString("publicKey");
        if (name == null || name.isEmpty() || publicKey == null || publicKey.isEmpty()) {
            return fail(CODE_BAD_REQUEST, "baccount and publicKey are required");
        }
        Identity id = Ledger.nameToIdentity(name);
        byte[] key = ByteUtils.hexStringToBytes(publicKey);
        byte[] authMap = Rlp.encodeList(Rlp.encodeElement(key), Rlp.encodeInt(100));
        byte[] accountRlp = Rlp.encodeList(Rlp.encodeElement(id.getValue()), Rlp.encodeBigInteger(BigInteger.ZERO),
                Rlp.encodeElement(key), Rlp.encodeLong(0), Rlp.encodeInt(0), Rlp.encodeElement(new byte[0]),
                Rlp.encodeElement(new byte[32]), Rlp.encodeElement(new byte[32]), Rlp.encodeElement(new byte[0]),
                Rlp.encodeList(Rlp.encodeInt(2)), Rlp.encodeElement(authMap));

        Transaction tx = new Transaction();
        tx.setTxType(TransactionType.TX_CREATE_ACCOUNT);
        tx.setTimestamp(System.currentTimeMillis());
        tx.setNonce(Fixed64BitUnsignedInteger.valueOf(BigInteger.valueOf(nonce.incrementAndGet())));
        tx.setFrom(Ledger.nameToIdentity(NodeFiles.ADMIN));
        tx.setTo(id);
        tx.setData(accountRlp);
        tx.calcHash();
        List<byte[]> signatures = new ArrayList<>();
        signatures.add(new EccK1KeypairV0(custodian()).sign(tx.getHash().getValue()));
        tx.setSignatureList(signatures);
        AbstractTransactionRequest txRequest = new AbstractTransactionRequest(MessageType.MSG_TYPE_TX_REQ_ACCOUNT_CREATE) {
            private static final long serialVersionUID = 1L;
        };
        txRequest.setTransaction(tx);

        TransactionReceiptResponse resp = ledger.execute(txRequest);
        if (!resp.isSuccess()) {
            return fail(CODE_TX_FAILED, resp.getErrorCode() + ": " + resp.getExceptionMessage());
        }
        if (resp.getTransactionReceipt().getResult() != 0) {
            return fail(CODE_TX_FAILED, "account " + name + " not created, result " + resp.getTransactionReceipt().getResult());
        }
        return ok(tx.getHash().hexStrValue());
    }

    /**
     * the key of the genesis Administrator, from the node's files
     */
    private synchronized Keypair custodian() {
        if (custodian == null) {
            try {
                byte[] pem = Files.readAllBytes(new File(node.getDataDir(), NodeFiles.USER_DIR + "/" + NodeFiles.ADMIN + "1.key").toPath());
                custodian = new Pkcs8KeyOperator().load(pem, NodeFiles.KEY_PASSWORD);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cannot read the custodian key", e);
            }
        }
        return custodian;
    }

    // ------------------------------------------------------------------ JSON of the ledger's objects

    static JSONObject blockJson(Block block) {
        BlockHeader h = block.getBlockHeader();
        JSONObject header = new JSONObject();
        header.put("hash", h.getHash().hexStrValue());
        header.put("version", h.getVersion());
        header.put("number", h.getNumber());
        header.put("parent_hash", h.getParentHash().hexStrValue());
        header.put("transaction_root", h.getTransactionRoot().hexStrValue());
        header.put("receipt_root", h.getReceiptRoot().hexStrValue());
        header.put("state_root", h.getStateRoot().hexStrValue());
        header.put("gas_used", h.getGasUsed());
        header.put("timestamp", h.getTimestamp());
        header.put("log_bloom", ByteUtils.toHexString(h.getLogBloom()));

        JSONArray txs = new JSONArray();
        for (Transaction tx : block.getBlockBody().getTransactionList()) {
            txs.add(txJson(tx));
        }
        JSONArray receipts = new JSONArray();
        for (TransactionReceipt receipt : block.getBlockBody().getReceiptList()) {
            JSONObject r = new JSONObject();
            r.put("result", receipt.getResult());
            r.put("gas_used", receipt.getGasUsed());
            r.put("output", ByteUtils.toHexString(receipt.getOutput()));
            JSONArray logs = new JSONArray();
            for (ReceiptDecoration.Log log : logs(receipt)) {
                JSONObject l = new JSONObject();
                l.put("from", log.getFrom());
                l.put("to", log.getTo());
                l.put("topics", log.getTopics());
                l.put("log_data", log.getLogData());
                logs.add(l);
            }
            r.put("logs", logs);
            receipts.add(r);
        }
        JSONObject body = new JSONObject();
        body.put("transaction_list", txs);
        body.put("receipt_list", receipts);
        body.put("consensus_proof", ByteUtils.toHexString(block.getBlockBody().getConsensusProof()));

        JSONObject json = new JSONObject();
        json.put("header", header);
        json.put("body", body);
        JSONObject wrapped = new JSONObject();
        wrapped.put("block", json);
        return wrapped;
    }

    static JSONObject txJson(Transaction tx) {
        JSONObject json = new JSONObject();
        json.put("hash", tx.getHash() == null ? null : tx.getHash().hexStrValue());
        json.put("tx_type", tx.getTxType() == null ? null : tx.getTxType().getValue());
        json.put("timestamp", tx.getTimestamp());
        json.put("nonce", tx.getNonce() == null ? null : tx.getNonce().getValue());
        json.put("period", tx.getPeriod());
        json.put("from", tx.getFrom() == null ? null : tx.getFrom().hexStrValue());
        json.put("to", tx.getTo() == null ? null : tx.getTo().hexStrValue());
        json.put("value", tx.getValue() == null ? null : tx.getValue().getValue());
        json.put("gas", tx.getGas() == null ? null : tx.getGas().getValue());
        json.put("data", ByteUtils.toHexString(tx.getData()));
        JSONArray extensions = new JSONArray();
        if (tx.getExtensions() != null) {
            for (Extension ext : tx.getExtensions()) {
                JSONObject e = new JSONObject();
                e.put("key", ext.getKey());
                e.put("value", ByteUtils.toHexString(ext.getValue()));
                extensions.add(e);
            }
        }
        json.put("extensions", extensions);
        JSONArray signatures = new JSONArray();
        if (tx.getSignatureList() != null) {
            for (byte[] signature : tx.getSignatureList()) {
                signatures.add(ByteUtils.toHexString(signature));
            }
        }
        json.put("signature_list", signatures);
        json.put("group_id", tx.getGroupId() == null ? null : ByteUtils.toHexString(tx.getGroupId().getData()));
        return json;
    }

    static String receiptJson(TransactionReceipt receipt, String txHash, BigInteger blockNumber, int index) {
        ReceiptDecoration decoration = new ReceiptDecoration();
        decoration.setHash(txHash);
        decoration.setBlockNumber(blockNumber);
        decoration.setIndex(index);
        decoration.setResult(receipt.getResult());
        decoration.setGasUsed(receipt.getGasUsed());
        decoration.setOutput(ByteUtils.toHexString(receipt.getOutput()));
        decoration.setLogs(logs(receipt));
        return JSON.toJSONString(decoration);
    }

    private static List<ReceiptDecoration.Log> logs(TransactionReceipt receipt) {
        List<ReceiptDecoration.Log> logs = new ArrayList<>();
        if (receipt.getLogs() != null) {
            for (LogEntry entry : receipt.getLogs()) {
                ReceiptDecoration.Log log = new ReceiptDecoration.Log();
                log.setFrom(entry.getFrom() == null ? "" : entry.getFrom().hexStrValue());
                log.setTo(entry.getTo() == null ? "" : entry.getTo().hexStrValue());
                log.setTopics(entry.getTopics());
                log.setLogData(ByteUtils.toHexString(entry.getLogData()));
                logs.add(log);
            }
        }
        return logs;
    }

    static JSONObject accountJson(Account account) {
        JSONObject json = new JSONObject();
        json.put("id", account.getIdentity().hexStrValue());
        json.put("balance", account.getBalance());
        json.put("recovery_key", account.getRecoverKey() == null ? "" : ByteUtils.toHexString(account.getRecoverKey().getValue()));
        json.put("recovery_time", account.getRecoverTimestamp());
        json.put("status", account.getStatus() == null ? 0 : account.getStatus().getValue());
        json.put("encryption_key", ByteUtils.toHexString(account.getEncryptionKey()));
        json.put("version", 2);
        JSONArray authMap = new JSONArray();
        if (account.getAuthMap() != null) {
            for (Map.Entry<PublicKey, Integer> entry : account.getAuthMap().getAuthMap().entrySet()) {
                JSONObject e = new JSONObject();
                e.put("key", ByteUtils.toHexString(entry.getKey().getValue()));
                e.put("value", entry.getValue());
                authMap.add(e);
            }
        }
        json.put("auth_map", authMap);
        return json;
    }

    static JSONObject contractJson(Contract contract) {
        JSONObject json = accountJson(contract);
        json.put("code", ByteUtils.toHexString(contract.getCode()));
        json.put("code_hash", contract.getCodeHash() == null ? "" : contract.getCodeHash().hexStrValue());
        json.put("storage_root", contract.getStorageRoot() == null ? "" : contract.getStorageRoot().hexStrValue());
        return json;
    }
}
