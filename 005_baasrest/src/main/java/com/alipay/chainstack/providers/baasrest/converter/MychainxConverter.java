/*
 * Converts the chainstack mychainx model objects (chain ids, identities, extensions, whole
 * transactions) into the matching mychain SDK domain types, and maps model transaction types to
 * SDK request and response message types. convertTransaction is the main path: it copies each
 * field of a TransactionModel and hands identities and extension lists to the smaller helpers. The
 * two lookup tables are filled once in static initializers and only read afterwards, so every
 * method is static and keeps no per-call state.
 */
package com.alipay.chainstack.providers.baasrest.converter;

import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Extension;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MychainxConverter {
    private static final int DEFAULT_PORT = 18130;

    /**
     * Request-side table holding all 14 model transaction types; any type missing from it resolves
     * to MSG_TYPE_INVALID in convertMessageType.
     */
    private static final Map<TransactionType, MessageType> TX_TYPE_TO_MSG_TYPE_MAP = new HashMap<>();

    static {
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_DEPOSIT_DATA, MessageType.MSG_TYPE_TX_REQ_NATIVE_DEPOSIT_DATA);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_RELATED_DEPOSIT_DATA, MessageType.MSG_TYPE_TX_REQ_RELATED_DEPOSIT_DATA);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_CREATE_ACCOUNT, MessageType.MSG_TYPE_TX_REQ_ACCOUNT_CREATE);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_DEPLOY_CONTRACT, MessageType.MSG_TYPE_TX_REQ_CONTRACT_DEPLOY);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_CALL_CONTRACT, MessageType.MSG_TYPE_TX_REQ_CONTRACT_CALL);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_UPDATE_CONTRACT, MessageType.MSG_TYPE_TX_REQ_CONTRACT_UPDATE);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_FREEZE_ACCOUNT_CONTRACT, MessageType.MSG_TYPE_TX_REQ_FREEZE_ACCOUNT);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_UNFREEZE_ACCOUNT_CONTRACT, MessageType.MSG_TYPE_TX_REQ_UNFREEZE_ACCOUNT);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_ENCRYPTION_ENVELOP, MessageType.MSG_TYPE_TX_REQ_ENCRYPTION_ENVELOPE);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_TRANSFER_BALANCE, MessageType.MSG_TYPE_TX_REQ_TRANS_BALANCE);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_CONFIDENTIAL, MessageType.MSG_TYPE_TX_REQ_CONFIDENTIAL_TX);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_DEPOSIT_ENVELOP, MessageType.MSG_TYPE_TX_REQ_DEPOSIT_ENVELOPE);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_ISSUE_ASSETS, MessageType.MSG_TYPE_TX_REQ_ASSETS_ISSUE);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_REDEEM_ASSETS, MessageType.MSG_TYPE_TX_REQ_ASSETS_REDEEM);
    }

    /**
     * Response-side table with only 9 entries: TX_ENCRYPTION_ENVELOP, TX_TRANSFER_BALANCE,
     * TX_DEPOSIT_ENVELOP, TX_ISSUE_ASSETS and TX_REDEEM_ASSETS have a request type but no response
     * type, so convertRespMessageType returns MSG_TYPE_INVALID for them.
     */
    private static final Map<TransactionType, MessageType> RESP_MESSAGE_TYPE_MAPPING = new HashMap<>();

    static {
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_CREATE_ACCOUNT, MessageType.MSG_TYPE_TX_RESP_ACCOUNT_CREATE);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_FREEZE_ACCOUNT_CONTRACT, MessageType.MSG_TYPE_TX_RESP_FREEZE_ACCOUNT);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_UNFREEZE_ACCOUNT_CONTRACT, MessageType.MSG_TYPE_TX_RESP_UNFREEZE_ACCOUNT);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_CONFIDENTIAL, MessageType.MSG_TYPE_TX_RESP_CONFIDENTIAL_TX);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_CALL_CONTRACT, MessageType.MSG_TYPE_TX_RESP_CONTRACT_CALL);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_UPDATE_CONTRACT, MessageType.MSG_TYPE_TX_RESP_CONTRACT_UPDATE);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_DEPLOY_CONTRACT, MessageType.MSG_TYPE_TX_RESP_CONTRACT_DEPLOY);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_DEPOSIT_DATA, MessageType.MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_RELATED_DEPOSIT_DATA, MessageType.MSG_TYPE_TX_RESP_RELATED_DEPOSIT_DATA);
    }

    /**
     * Checks only length before building the SDK value: 40 hex characters encode the 20 bytes a
     * Fixed20ByteArray holds. Null or empty input fails first with its own message, and any other
     * length such as 42 fails with the second message; both are unchecked RuntimeExceptions.
     */
    public static BaseFixedSizeByteArray.Fixed20ByteArray convertChainId(String chainId) {
        if (StringUtils.isEmpty(chainId)) {
            throw new RuntimeException("chain id cannot be empty");
        }
        if (chainId.length() != 40) {
            throw new RuntimeException(String.format("invalid chain id %s, length must be 40 characters hex string", chainId));
        }
        return BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(chainId);
    }

    /**
     * Null passes through as null; otherwise the model's raw value is wrapped in a new SDK
     * Identity.
     */
    public static Identity convertIdentity(com.alipay.chainstack.jbcc.mychainx.model.account.Identity identity) {
        return null == identity ? null : new Identity(identity.getValue());
    }

    /**
     * A null txType does not throw: a HashMap with no null key returns the default, so null also
     * yields MSG_TYPE_INVALID.
     */
    public static MessageType convertMessageType(TransactionType txType) {
        return TX_TYPE_TO_MSG_TYPE_MAP.getOrDefault(txType, MessageType.MSG_TYPE_INVALID);
    }

    public static MessageType convertRespMessageType(TransactionType txType) {
        return RESP_MESSAGE_TYPE_MAPPING.getOrDefault(txType, MessageType.MSG_TYPE_INVALID);
    }

    public static Extension convertExtension(com.alipay.chainstack.jbcc.mychainx.model.transaction.Extension extension) {
        return extension == null ? null : new Extension(extension.getKey(), extension.getValue());
    }

    /**
     * Returns null rather than an empty list for null input; size and order are kept, and a null
     * element becomes a null entry through convertExtension.
     */
    public static List<Extension> convertExtensionList(List<com.alipay.chainstack.jbcc.mychainx.model.transaction.Extension> extensionList) {
        if (extensionList == null) {
            return null;
        }
        List<Extension> exts = new ArrayList<>(extensionList.size());
        for (com.alipay.chainstack.jbcc.mychainx.model.transaction.Extension ext : extensionList) {
            exts.add(convertExtension(ext));
        }
        return exts;
    }

    public static Transaction convertTransaction(TransactionModel transactionModel) {
        if (transactionModel == null) {
            return null;
        }
        Transaction transaction = new Transaction();
        // The SDK enum is looked up by the model type's numeric value, so the two enums must agree
        // on their numbering for this to pick the same kind.
        transaction.setTxType(transactionModel.getTxType() == null ? null : com.alipay.mychain.sdk.domain.transaction.TransactionType.forNumber(transactionModel.getTxType().getValue()));
        // Data, signature list and hash are passed to the SDK transaction as they are, with no
        // conversion.
        transaction.setData(transactionModel.getData());
        transaction.setSignatureList(transactionModel.getSignatureList());
        transaction.setHash(transactionModel.getHash());
        transaction.setFrom(convertIdentity(transactionModel.getFrom()));
        transaction.setTo(convertIdentity(transactionModel.getTo()));
        transaction.setTimestamp(transactionModel.getTimestamp());
        transaction.setPeriod(transactionModel.getPeriod());
        // A missing nonce and a zero nonce are treated alike and both get the shared ZERO
        // constant; a nonce of 5, for example, goes to valueOf and becomes a 64-bit unsigned value
        // of 5.
        if (transactionModel.getNonce() == null || transactionModel.getNonce().getValue().equals(BigInteger.ZERO)) {
            transaction.setNonce(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO);
        } else {
            transaction.setNonce(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(transactionModel.getNonce().getValue()));
        }
        transaction.setGas(transactionModel.getGas());
        // Extensions follow convertExtensionList, so a null list on the model stays null on the
        // transaction.
        transaction.setExtensions(convertExtensionList(transactionModel.getExtensions()));
        // Unlike the nonce, a missing value is left null instead of being defaulted to zero.
        transaction.setValue(transactionModel.getValue() == null ? null : BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(transactionModel.getValue().getValue()));
        // A missing group id becomes the fixed 20-byte default value; otherwise the SDK value is
        // built from the model's group id bytes.
        transaction.setGroupId(transactionModel.getGroupId() == null ? BaseFixedSizeByteArray.Fixed20ByteArray.defaultValue() : BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(transactionModel.getGroupId().getData()));
        return transaction;
    }
}
