package com.alipay.mychain.sdk.message.transaction;

import java.io.Serializable;
import java.math.BigInteger;

import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Replacement of the Mychain SDK's AbstractTransactionRequest, written for Chainstack from its callers: a signed
 * transaction sent to a node, as a transaction or as a local (read-only) call at the latest or a given block.
 * <p>RLP ({@link #toRlp()}): list [ message type number, transaction RLP (see {@link Transaction}), local (0 or 1),
 * block number of a local call (0 = latest), group id ]; {@link #fromRlp(byte[])} reads it back.</p>
 */
public abstract class AbstractTransactionRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MessageType msgType;
    private Transaction       transaction;
    private Fixed20ByteArray  groupId = Fixed20ByteArray.defaultValue();
    private boolean           local;
    private BigInteger        blockNumber;

    public AbstractTransactionRequest(MessageType msgType) {
        this.msgType = msgType;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public Fixed20ByteArray getGroupId() {
        return groupId;
    }

    public void setGroupId(Fixed20ByteArray groupId) {
        this.groupId = groupId;
    }

    /**
     * Makes this a local call at the latest block.
     */
    public void setLocal() {
        this.local = true;
        this.blockNumber = null;
    }

    /**
     * Makes this a local call at the given block.
     */
    public void setLocal(BigInteger blockNumber) {
        this.local = true;
        this.blockNumber = blockNumber;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * @return the block of a local call, null for the latest
     */
    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public byte[] toRlp() {
        return Rlp.encodeList(Rlp.encodeInt(msgType.getValue()), transaction.toRlp(), Rlp.encodeInt(local ? 1 : 0),
            Rlp.encodeBigInteger(blockNumber), Rlp.encodeElement(groupId == null ? null : groupId.getData()));
    }

    /**
     * Reads a request written by {@link #toRlp()}.
     */
    public static AbstractTransactionRequest fromRlp(byte[] rlp) {
        RlpList list = (RlpList) Rlp.decode2(rlp).get(0);
        AbstractTransactionRequest request = new AbstractTransactionRequest(
            MessageType.forNumber(ByteUtils.byteArrayToInt(list.get(0).getRlpData()))) {
            private static final long serialVersionUID = 1L;
        };
        request.setTransaction(Transaction.fromRlp((RlpList) list.get(1)));
        if (ByteUtils.byteArrayToInt(list.get(2).getRlpData()) == 1) {
            byte[] block = list.get(3).getRlpData();
            request.setLocal(block.length == 0 ? null : ByteUtils.byteArrayToBigInteger(block));
        }
        byte[] group = list.get(4).getRlpData();
        request.setGroupId(group.length == 0 ? null : Fixed20ByteArray.valueOf(group));
        return request;
    }
}
