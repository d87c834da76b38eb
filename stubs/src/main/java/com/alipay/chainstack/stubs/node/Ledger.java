/*
 * Keeps the chain as a list of blocks, with a hash index giving each transaction's block and
 * position, and an identity map that holds accounts and contracts alike. dispatch routes each
 * named client call to a query or an execute path. Each transaction's effects are applied in run,
 * and commit then appends a block.
 */
package com.alipay.chainstack.stubs.node;

import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.AccountStatus;
import com.alipay.mychain.sdk.domain.account.AuthMap;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.block.BlockBody;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.query.QueryAccountResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionListResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.confidential.ConfidentialRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.wasm.WasmCodec;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Mychain node's ledger: in memory, thread-safe, one block per transaction. It executes the
 * transactions the project sends (accounts, contracts without a VM, deposits, data-contract ACLs, confidential
 * requests) and answers the chain queries, in the SDK replacement's types.
 *
 * <p>A request that a node refuses before execution (unknown or frozen sender, a confidential envelope it cannot
 * open) gets a response with an error code and stays off the chain; a transaction that fails in execution (a taken
 * name, an unknown contract) goes into a block with a receipt whose result is the error code.
 *
 * @author chainstack
 */
public class Ledger {

    private static final long SUCCESS = 0;

    private static final long ACCOUNT_NOT_EXIST = 10201;

    private static final long ACCOUNT_ALREADY_EXIST = 10202;

    private static final long ACCOUNT_FROZEN = 10203;

    public static final long CONTRACT_NOT_EXIST = 10301;

    public static final long CONTRACT_ALREADY_EXIST = 10302;

    private static final long INVALID_TRANSACTION = 10401;

    private static final long UNSUPPORTED_TRANSACTION = 10402;

    private static final long CONFIDENTIAL_ENVELOPE_REFUSED = 10501;

    private static final long BLOCK_NOT_EXIST = 10601;

    private static final long TRANSACTION_NOT_EXIST = 10602;

    private final List<KeyPair> sealKeys;

    private final List<Block> blocks = new ArrayList<>();

    private final Map<Hash, int[]> txLocations = new HashMap<>();

    private final Map<Identity, Account> accounts = new LinkedHashMap<>();

    private final Map<Identity, BigInteger> createdAt = new HashMap<>();

    /** data contract -> (contract -> acl byte) */
    private final Map<Identity, Map<Identity, Byte>> acls = new HashMap<>();

    public Ledger(NodeFiles files) {
        this.sealKeys = files.getSealKeys();
        appendBlock(new ArrayList<Transaction>(), new ArrayList<TransactionReceipt>());
        for (Map.Entry<String, List<KeyPair>> user : files.getUserKeys().entrySet()) {
            Account account = new Account();
            account.setIdentity(nameToIdentity(user.getKey()));
            AuthMap authMap = new AuthMap();
            for (KeyPair key : user.getValue()) {
                authMap.getAuthMap().put(new PublicKey(key.getPublic().getEncoded()), 100);
            }
            account.setAuthMap(authMap);
            account.setRecoverKey(new PublicKey(user.getValue().get(0).getPublic().getEncoded()));
            accounts.put(account.getIdentity(), account);
            createdAt.put(account.getIdentity(), BigInteger.ONE);
        }
        // the genesis block holds the genesis accounts
        appendBlock(new ArrayList<Transaction>(), new ArrayList<TransactionReceipt>());
    }

    /**
     * the identity of a named account or contract: SHA-256 of the name, as the SDK's named identities.
     */
    public static Identity nameToIdentity(String name) {
        return new Identity(SealedEnvelope.sha256(name.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * runs one call of the SDK client on the ledger (see the client's services for the names).
     */
    public Object dispatch(String method, Object[] args) {
        switch (method) {
            case "execute":
                return execute(AbstractTransactionRequest.fromRlp((byte[]) args[0]));
            case "executeConfidential":
                return executeConfidential((ConfidentialRequest) args[0]);
            case "queryLastBlock":
                return blockResponse(queryLastBlock());
            case "queryLastBlockHeader":
                QueryBlockHeaderResponse header = new QueryBlockHeaderResponse();
                header.setBlockHeader(queryLastBlock().getBlockHeader());
                return header;
            case "queryBlockByNumber":
                return blockResponse(queryBlock((BigInteger) args[0]));
            case "queryBlockByHash":
                return blockResponse(queryBlock((Hash) args[0]));
            case "queryTransaction":
                QueryTransactionResponse tx = queryTransaction((Hash) args[0]);
                return tx != null ? tx : fail(new QueryTransactionResponse(), TRANSACTION_NOT_EXIST, "transaction not found");
            case "queryTransactionReceipt":
                QueryTransactionReceiptResponse receipt = queryReceipt((Hash) args[0]);
                return receipt != null ? receipt : fail(new QueryTransactionReceiptResponse(), TRANSACTION_NOT_EXIST,
                        "receipt not found");
            case "queryAccount":
                QueryAccountResponse account = new QueryAccountResponse();
                account.setAccount(queryAccount((Identity) args[0]));
                return account.getAccount() != null ? account : fail(account, ACCOUNT_NOT_EXIST, "account not found");
            case "queryContract":
                QueryContractResponse contract = new QueryContractResponse();
                contract.setContract(queryContract((Identity) args[0]));
                return contract.getContract() != null ? contract : fail(contract, CONTRACT_NOT_EXIST, "contract not found");
            case "queryRelatedTransactionList":
                QueryRelatedTransactionListResponse related = new QueryRelatedTransactionListResponse();
                related.setTransactionList(queryRelatedTransactionList((Identity) args[0], (Long) args[1], (Long) args[2],
                        (Long) args[3]));
                return related;
            default:
                throw new IllegalArgumentException("unknown node operation " + method);
        }
    }

    // ------------------------------------------------------------------ queries

    private synchronized BigInteger queryBlockHeight() {
        return BigInteger.valueOf(blocks.size() - 1);
    }

    public synchronized Block queryLastBlock() {
        return blocks.get(blocks.size() - 1);
    }

    /**
     * @return the block, null when absent
     */
    public synchronized Block queryBlock(BigInteger number) {
        return number == null || number.signum() < 0 || number.compareTo(queryBlockHeight()) > 0
                ? null : blocks.get(number.intValue());
    }

    /**
     * @return the block, null when absent
     */
    private synchronized Block queryBlock(Hash hash) {
        for (Block block : blocks) {
            if (block.getBlockHeader().getHash().equals(hash)) {
                return block;
            }
        }
        return null;
    }

    /**
     * @return the transaction with its block number and index, null when absent
     */
    public synchronized QueryTransactionResponse queryTransaction(Hash txHash) {
        int[] at = txLocations.get(new Hash(txHash.getValue()));
        if (at == null) {
            return null;
        }
        QueryTransactionResponse resp = new QueryTransactionResponse();
        resp.setTransaction(blocks.get(at[0]).getBlockBody().getTransactionList().get(at[1]));
        resp.setBlockNumber(BigInteger.valueOf(at[0]));
        resp.setIndex(at[1]);
        return resp;
    }

    /**
     * @return the receipt with its block number and index, null when absent
     */
    public synchronized QueryTransactionReceiptResponse queryReceipt(Hash txHash) {
        int[] at = txLocations.get(new Hash(txHash.getValue()));
        if (at == null) {
            return null;
        }
        QueryTransactionReceiptResponse resp = new QueryTransactionReceiptResponse();
        resp.setTransactionReceipt(blocks.get(at[0]).getBlockBody().getReceiptList().get(at[1]));
        resp.setBlockNumber(BigInteger.valueOf(at[0]));
        resp.setTxIndex(at[1]);
        return resp;
    }

    /**
     * @return the account (or contract), null when absent
     */
    public synchronized Account queryAccount(Identity id) {
        return id == null ? null : accounts.get(new Identity(id.getValue()));
    }

    /**
     * @return the contract, null when absent
     */
    public synchronized Contract queryContract(Identity id) {
        Account account = queryAccount(id);
        return account instanceof Contract ? (Contract) account : null;
    }

    /**
     * @return the related deposits that the account sent or received whose flag (the first 8 bytes of the data) is
     * the condition, at most limit of them, the oldest first when order is 0, else the newest first
     */
    public synchronized List<Transaction> queryRelatedTransactionList(Identity id, long condition, long limit,
                                                                      long order) {
        List<Transaction> related = new ArrayList<>();
        for (Block block : blocks) {
            for (Transaction tx : block.getBlockBody().getTransactionList()) {
                if (tx.getTxType() == TransactionType.TX_RELATED_DEPOSIT_DATA
                        && (id.equals(tx.getFrom()) || id.equals(tx.getTo())) && tx.getData().length >= Long.BYTES
                        && ByteUtils.byteArrayToLong(Arrays.copyOf(tx.getData(), Long.BYTES)) == condition) {
                    related.add(tx);
                }
            }
        }
        if (order != 0) {
            Collections.reverse(related);
        }
        return new ArrayList<>(related.subList(0, (int) Math.max(0, Math.min(limit, related.size()))));
    }

    /**
     * @return the acl byte the data contract holds for the contract (0 when none)
     */
    private synchronized byte queryContractAcl(Identity dataContract, Identity contract) {
        Map<Identity, Byte> map = acls.get(new Identity(dataContract.getValue()));
        Byte acl = map == null ? null : map.get(new Identity(contract.getValue()));
        return acl == null ? 0 : acl;
    }

    // ------------------------------------------------------------------ transactions

    /**
     * executes a signed transaction request; a local one (a local call) is answered and not kept.
     */
    public synchronized TransactionReceiptResponse execute(AbstractTransactionRequest request) {
        Transaction tx = request.getTransaction();
        if (tx == null || tx.getTxType() == null) {
            return fail(new TransactionReceiptResponse(), INVALID_TRANSACTION, "no transaction");
        }
        if (tx.getHash() == null || tx.getHash().isEmpty()) {
            tx.calcHash();
        }
        TransactionReceiptResponse refused = checkSender(tx);
        if (refused != null) {
            return refused;
        }
        if (request.isLocal()) {
            TransactionReceiptResponse resp = new TransactionReceiptResponse();
            resp.setTransactionReceipt(run(tx, true, request.getBlockNumber()));
            resp.setBlockNumber(queryBlockHeight());
            return resp;
        }
        return commit(tx, run(tx, false, null));
    }

    /**
     * opens the envelope of a confidential request with the node's seal keys, runs the inner transaction as any
     * other and answers with a receipt whose output is the inner receipt (RLP) sealed with the transaction key.
     */
    private synchronized TransactionReceiptResponse executeConfidential(ConfidentialRequest request) {
        Transaction outer = request.getTransaction();
        SealedEnvelope envelope;
        Transaction inner;
        try {
            envelope = SealedEnvelope.open(outer.getData(), sealKeys);
            inner = Transaction.fromRlp((RlpList) Rlp.decode2(envelope.getPayload()).get(0));
        } catch (RuntimeException e) {
            return fail(new TransactionReceiptResponse(), CONFIDENTIAL_ENVELOPE_REFUSED, e.getMessage());
        }
        TransactionReceiptResponse refused = checkSender(inner);
        if (refused != null) {
            return refused;
        }
        TransactionReceipt innerReceipt = run(inner, request.isLocal(), request.getBlockNumber());
        TransactionReceipt sealed = new TransactionReceipt();
        sealed.setResult(innerReceipt.getResult());
        sealed.setGasUsed(innerReceipt.getGasUsed());
        sealed.setOutput(envelope.seal(receiptRlp(innerReceipt)));
        if (request.isLocal()) {
            TransactionReceiptResponse resp = new TransactionReceiptResponse();
            resp.setTransactionReceipt(sealed);
            resp.setBlockNumber(queryBlockHeight());
            return resp;
        }
        if (outer.getHash() == null || outer.getHash().isEmpty()) {
            outer.calcHash();
        }
        return commit(outer, sealed);
    }

    /**
     * @return the refusal when the sender is unknown or frozen, else null
     */
    private TransactionReceiptResponse checkSender(Transaction tx) {
        Account sender = queryAccount(tx.getFrom());
        if (sender == null) {
            return fail(new TransactionReceiptResponse(), ACCOUNT_NOT_EXIST, "sender "
                    + (tx.getFrom() == null ? null : tx.getFrom().hexStrValue()) + " does not exist");
        }
        if (sender.getStatus() == AccountStatus.FREEZE) {
            return fail(new TransactionReceiptResponse(), ACCOUNT_FROZEN, "sender " + tx.getFrom().hexStrValue()
                    + " is frozen");
        }
        return null;
    }

    private TransactionReceipt run(Transaction tx, boolean local, BigInteger atBlock) {
        TransactionReceipt receipt = new TransactionReceipt();
        Identity to = tx.getTo() == null ? null : new Identity(tx.getTo().getValue());
        long result;
        switch (tx.getTxType()) {
            case TX_CREATE_ACCOUNT:
                result = createAccount(to, tx.getData(), local);
                break;
            case TX_DEPLOY_CONTRACT:
                result = deployContract(to, tx.getData(), local);
                break;
            case TX_UPDATE_CONTRACT:
                result = updateContract(to, tx.getData(), local);
                break;
            case TX_CALL_CONTRACT:
                // there is no contract VM: a call to an existing contract succeeds with empty output
                result = existsContract(to, local ? atBlock : null) ? SUCCESS : CONTRACT_NOT_EXIST;
                break;
            case TX_FREEZE_ACCOUNT_CONTRACT:
            case TX_UNFREEZE_ACCOUNT_CONTRACT:
                result = setStatus(to, tx.getTxType() == TransactionType.TX_FREEZE_ACCOUNT_CONTRACT
                        ? AccountStatus.FREEZE : AccountStatus.NORMAL, local);
                break;
            case TX_DEPOSIT_DATA:
            case TX_RELATED_DEPOSIT_DATA:
                result = SUCCESS;
                break;
            case TX_SET_CONTRACT_ACL:
                result = setAcl(to, tx.getData(), local);
                break;
            case TX_GET_CONTRACT_ACL:
                result = existsContract(to, null) ? SUCCESS : CONTRACT_NOT_EXIST;
                if (result == SUCCESS) {
                    try {
                        receipt.setOutput(getAcl(to, tx.getData()));
                    } catch (RuntimeException e) {
                        result = INVALID_TRANSACTION;
                    }
                }
                break;
            default:
                result = UNSUPPORTED_TRANSACTION;
        }
        receipt.setResult(result);
        return receipt;
    }

    private long createAccount(Identity id, byte[] data, boolean local) {
        if (id == null || accounts.containsKey(id)) {
            return ACCOUNT_ALREADY_EXIST;
        }
        // data: the account RLP [id, balance, recoverKey, recoverTime, status, code, storageRoot, codeHash,
        // encryptionKey, [version], RLP(authMap: key, weight, ...)]
        Account account = new Account();
        try {
            RlpList list = (RlpList) Rlp.decode2(data).get(0);
            account.setIdentity(id);
            account.setRecoverKey(new PublicKey(list.get(2).getRlpData()));
            account.setEncryptionKey(list.get(8).getRlpData());
            RlpList auth = (RlpList) Rlp.decode2(list.get(10).getRlpData()).get(0);
            AuthMap authMap = new AuthMap();
            for (int i = 0; i + 1 < auth.size(); i += 2) {
                authMap.getAuthMap().put(new PublicKey(auth.get(i).getRlpData()),
                        ByteUtils.byteArrayToInt(auth.get(i + 1).getRlpData()));
            }
            account.setAuthMap(authMap);
        } catch (RuntimeException e) {
            return INVALID_TRANSACTION;
        }
        if (!local) {
            accounts.put(id, account);
            createdAt.put(id, queryBlockHeight().add(BigInteger.ONE));
        }
        return SUCCESS;
    }

    private long deployContract(Identity id, byte[] data, boolean local) {
        if (id == null || accounts.containsKey(id)) {
            return CONTRACT_ALREADY_EXIST;
        }
        Contract contract = new Contract();
        contract.setIdentity(id);
        long result = setCode(contract, data, true);
        if (result == SUCCESS && !local) {
            accounts.put(id, contract);
            createdAt.put(id, queryBlockHeight().add(BigInteger.ONE));
        }
        return result;
    }

    private long updateContract(Identity id, byte[] data, boolean local) {
        if (!existsContract(id, null)) {
            return CONTRACT_NOT_EXIST;
        }
        Contract contract = (Contract) accounts.get(id);
        return local ? SUCCESS : setCode(contract, data, false);
    }

    /**
     * deploy data is the RLP list [vm type byte || code, init parameters]; update data is vm type byte || code.
     */
    private static long setCode(Contract contract, byte[] data, boolean deploy) {
        byte[] code;
        try {
            code = deploy ? ((RlpList) Rlp.decode2(data).get(0)).get(0).getRlpData() : data;
        } catch (RuntimeException e) {
            return INVALID_TRANSACTION;
        }
        if (code == null || code.length == 0) {
            return INVALID_TRANSACTION;
        }
        contract.setCode(code);
        contract.setCodeHash(new Hash(SealedEnvelope.sha256(code)));
        return SUCCESS;
    }

    private boolean existsContract(Identity id, BigInteger atBlock) {
        if (id == null || !(accounts.get(id) instanceof Contract)) {
            return false;
        }
        return atBlock == null || createdAt.get(id).compareTo(atBlock) <= 0;
    }

    private long setStatus(Identity id, AccountStatus status, boolean local) {
        Account account = id == null ? null : accounts.get(id);
        if (account == null) {
            return ACCOUNT_NOT_EXIST;
        }
        if (!local) {
            account.setStatus(status);
        }
        return SUCCESS;
    }

    /**
     * data: WASM "SetAcl", uint32 0, count, then per pair bytes32 contract id and uint8 acl.
     */
    private long setAcl(Identity dataContract, byte[] data, boolean local) {
        if (!existsContract(dataContract, null)) {
            return CONTRACT_NOT_EXIST;
        }
        Map<Identity, Byte> set = new LinkedHashMap<>();
        try {
            WasmCodec.Reader reader = new WasmCodec.Reader(data, 0);
            reader.readString();
            reader.readInt(4, false);
            int count = reader.readInt(4, false).intValueExact();
            for (int i = 0; i < count; i++) {
                set.put(new Identity(reader.readFixed(32)), reader.readFixed(1)[0]);
            }
        } catch (RuntimeException e) {
            return INVALID_TRANSACTION;
        }
        if (!local) {
            Map<Identity, Byte> map = acls.get(dataContract);
            if (map == null) {
                map = new HashMap<>();
                acls.put(dataContract, map);
            }
            map.putAll(set);
        }
        return SUCCESS;
    }

    /**
     * data: WASM "GetAcl", uint32 0, count, then the bytes32 contract ids; output: one acl byte per asked contract.
     */
    private byte[] getAcl(Identity dataContract, byte[] data) {
        WasmCodec.Reader reader = new WasmCodec.Reader(data, 0);
        reader.readString();
        reader.readInt(4, false);
        int count = reader.readInt(4, false).intValueExact();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            out.write(queryContractAcl(dataContract, new Identity(reader.readFixed(32))));
        }
        return out.toByteArray();
    }

    private TransactionReceiptResponse commit(Transaction tx, TransactionReceipt receipt) {
        List<Transaction> txs = new ArrayList<>();
        txs.add(tx);
        List<TransactionReceipt> receipts = new ArrayList<>();
        receipts.add(receipt);
        Block block = appendBlock(txs, receipts);
        txLocations.put(new Hash(tx.getHash().getValue()), new int[]{blocks.size() - 1, 0});
        TransactionReceiptResponse resp = new TransactionReceiptResponse();
        resp.setTransactionReceipt(receipt);
        resp.setBlockNumber(block.getBlockHeader().getNumber());
        resp.setTxIndex(0);
        return resp;
    }

    private Block appendBlock(List<Transaction> txs, List<TransactionReceipt> receipts) {
        BlockHeader header = new BlockHeader();
        header.setNumber(BigInteger.valueOf(blocks.size()));
        header.setParentHash(blocks.isEmpty() ? new Hash(new byte[32]) : queryLastBlock().getBlockHeader().getHash());
        header.setVersion(1);
        header.setTimestamp(System.currentTimeMillis());
        header.setLogBloom(new byte[256]);
        ByteArrayOutputStream txRoot = new ByteArrayOutputStream();
        ByteArrayOutputStream receiptRoot = new ByteArrayOutputStream();
        for (int i = 0; i < txs.size(); i++) {
            txRoot.write(txs.get(i).getHash().getValue(), 0, 32);
            byte[] r = receiptRlp(receipts.get(i));
            receiptRoot.write(r, 0, r.length);
        }
        header.setTransactionRoot(new Hash(SealedEnvelope.sha256(txRoot.toByteArray())));
        header.setReceiptRoot(new Hash(SealedEnvelope.sha256(receiptRoot.toByteArray())));
        // Unlike a real Mychain node, whose state root commits to the account state, this stub
        // hashes only the number of accounts.
        header.setStateRoot(new Hash(SealedEnvelope.sha256(ByteUtils.longToBytes(accounts.size()))));
        header.setHash(new Hash(SealedEnvelope.sha256(Rlp.encodeList(Rlp.encodeBigInteger(header.getNumber()),
                Rlp.encodeElement(header.getParentHash().getValue()), Rlp.encodeElement(header.getTransactionRoot().getValue()),
                Rlp.encodeElement(header.getReceiptRoot().getValue()), Rlp.encodeElement(header.getStateRoot().getValue()),
                Rlp.encodeLong(header.getTimestamp())))));
        BlockBody body = new BlockBody();
        body.setTransactionList(txs);
        body.setReceiptList(receipts);
        Block block = new Block();
        block.setBlockHeader(header);
        block.setBlockBody(body);
        blocks.add(block);
        return block;
    }

    /**
     * a receipt as 004's ReceiptModel RLP reads it: [result, gasUsed, [logs], output] (this node writes no logs).
     */
    static byte[] receiptRlp(TransactionReceipt receipt) {
        return Rlp.encodeList(Rlp.encodeBigInteger(BigInteger.valueOf(receipt.getResult())),
                Rlp.encodeBigInteger(receipt.getGasUsed()), Rlp.encodeList(new ArrayList<byte[]>()),
                Rlp.encodeElement(receipt.getOutput()));
    }

    private static QueryBlockResponse blockResponse(Block block) {
        QueryBlockResponse resp = new QueryBlockResponse();
        resp.setBlock(block);
        return block != null ? resp : fail(resp, BLOCK_NOT_EXIST, "block not found");
    }

    private static <T extends Response> T fail(T resp, long code, String message) {
        resp.setErrorCode(code);
        resp.setExceptionMessage(message);
        return resp;
    }
}
