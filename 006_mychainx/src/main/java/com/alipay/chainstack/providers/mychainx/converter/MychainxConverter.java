/*
 * Static helpers that turn this project's client options and transaction models into the chain
 * SDK's own types. convertClientEnv builds the SDK client environment from network and SSL
 * settings. convertTransaction copies a transaction model field by field, using convertIdentity
 * and convertExtensionList for the nested values. convertConfidentialRequest wraps that result in
 * a confidential request. Two lookup tables are filled once in the static initializer and never
 * written afterwards; they map a transaction type to its request and response message types.
 */
package com.alipay.chainstack.providers.mychainx.converter;

import com.alipay.chainstack.jbcc.mychainx.model.request.ConfidentialRequestModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionModel;
import com.alipay.chainstack.jbcc.mychainx.model.transaction.TransactionType;
import com.alipay.chainstack.providers.mychainx.chain.model.TransactionRequest;
import com.alipay.chainstack.providers.mychainx.option.ClientOption;
import com.alipay.mychain.sdk.api.env.ChainIdOption;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.env.NetworkOption;
import com.alipay.mychain.sdk.api.env.SslBytesOption;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Extension;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.confidential.ConfidentialRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class MychainxConverter {

    /**
     * Port used when a host entry has no port part, or when its port part does not parse as an
     * int.
     */
    private static final int DEFAULT_PORT = 18130;

    /**
     * Returns null for a null option. A null host list stays null in the network option rather
     * than becoming an empty list. SSL material and passwords are passed to the builder as given,
     * with no checks here.
     */
    public static ClientEnv convertClientEnv(ClientOption option) {
        if (option == null) {
            return null;
        }

        SslBytesOption sslOption = new SslBytesOption.Builder()
                .keyBytes(option.getSslKey())
                .keyPassword(option.getKeyPassword())
                .certBytes(option.getCert())
                .trustStoreBytes(option.getTrustStore())
                .trustStorePassword(option.getTrustStorePassword())
                .build();

        // convert string host to InetSocketAddress with resolve flag false
        List<InetSocketAddress> socketAddressArrayList = option.getHosts() == null ? null :
                option.getHosts()
                        .stream()
                        .map(it -> {
                            String host;
                            int port;
                            String[] addr = StringUtils.split(it, ":");
                            if (addr.length == 1) {
                                host = addr[0];
                                port = DEFAULT_PORT;
                            } else if (addr.length == 2) {
                                host = addr[0];
                                port = NumberUtils.toInt(addr[1], DEFAULT_PORT);
                            } else {
                                throw new RuntimeException(String.format("invalid node address format %s, please use ip:port", it));
                            }

                            // Unresolved addresses do no DNS lookup during conversion, so a bad
                            // host name only fails later, when a connection is made.
                            return InetSocketAddress.createUnresolved(host, port);
                        })
                        .collect(Collectors.toList());

        NetworkOption networkOption = new NetworkOption();
        networkOption.setSocketAddressList(socketAddressArrayList);

        // Copied unconditionally, so a null network type in the option is passed through as null.
        networkOption.setNetworkType(option.getNetworkType());

        // A chain id option is added only when a subnet id is present; a null or empty id leaves
        // it unset.
        if (!StringUtils.isEmpty(option.getSubnetId())) {
            networkOption.setChainIdOption(new ChainIdOption(BaseFixedSizeByteArray.Fixed4ByteArray.valueOf(option.getSubnetId())));
        }

        ClientEnv clientEnv = new ClientEnv();
        clientEnv.setNetworkOption(networkOption);
        clientEnv.setSslOption(sslOption);

        return clientEnv;
    }

    /**
     * Rejects null or empty ids and any length other than 40, which is two hex characters per byte
     * of the 20-byte result. Only the length is checked here; the characters themselves are left
     * to Fixed20ByteArray.valueOf.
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

    public static Identity convertIdentity(com.alipay.chainstack.jbcc.mychainx.model.account.Identity identity) {
        return null == identity ? null : new Identity(identity.getValue());
    }


    /**
     * Request message type for each transaction type; holds 16 entries.
     */
    private static final Map<TransactionType, MessageType> TX_TYPE_TO_MSG_TYPE_MAP = new HashMap<>();

    /**
     * Response message types; holds 11 entries. Envelope, balance-transfer, deposit-envelope and
     * asset issue/redeem types have a request mapping but no response mapping, so
     * convertRespMessageType returns MSG_TYPE_INVALID for them.
     */
    private static final Map<TransactionType, MessageType> RESP_MESSAGE_TYPE_MAPPING ;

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
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_SET_CONTRACT_ACL, MessageType.MSG_TYPE_TX_REQ_SET_CONTRACT_ACL);
        TX_TYPE_TO_MSG_TYPE_MAP.put(TransactionType.TX_GET_CONTRACT_ACL, MessageType.MSG_TYPE_TX_REQ_GET_CONTRACT_ACL);

        RESP_MESSAGE_TYPE_MAPPING = new HashMap<>();
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_CREATE_ACCOUNT, MessageType.MSG_TYPE_TX_RESP_ACCOUNT_CREATE);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_FREEZE_ACCOUNT_CONTRACT, MessageType.MSG_TYPE_TX_RESP_FREEZE_ACCOUNT);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_UNFREEZE_ACCOUNT_CONTRACT, MessageType.MSG_TYPE_TX_RESP_UNFREEZE_ACCOUNT);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_CONFIDENTIAL, MessageType.MSG_TYPE_TX_RESP_CONFIDENTIAL_TX);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_CALL_CONTRACT, MessageType.MSG_TYPE_TX_RESP_CONTRACT_CALL);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_UPDATE_CONTRACT, MessageType.MSG_TYPE_TX_RESP_CONTRACT_UPDATE);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_DEPLOY_CONTRACT, MessageType.MSG_TYPE_TX_RESP_CONTRACT_DEPLOY);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_DEPOSIT_DATA, MessageType.MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_RELATED_DEPOSIT_DATA, MessageType.MSG_TYPE_TX_RESP_RELATED_DEPOSIT_DATA);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_SET_CONTRACT_ACL, MessageType.MSG_TYPE_TX_RESP_SET_CONTRACT_ACL);
        RESP_MESSAGE_TYPE_MAPPING.put(TransactionType.TX_GET_CONTRACT_ACL, MessageType.MSG_TYPE_TX_RESP_GET_CONTRACT_ACL);

    }

    /**
     * Any type not in the table, including null, maps to MSG_TYPE_INVALID instead of null, so
     * callers must compare against that value.
     */
    public static MessageType convertMessageType(TransactionType txType) {

        return TX_TYPE_TO_MSG_TYPE_MAP.getOrDefault(txType, MessageType.MSG_TYPE_INVALID);
    }

    /**
     * Same fallback as convertMessageType, but it reads the smaller response table.
     */
    public static MessageType convertRespMessageType(TransactionType txType) {

        return RESP_MESSAGE_TYPE_MAPPING.getOrDefault(txType, MessageType.MSG_TYPE_INVALID);
    }

    public static Extension convertExtension(com.alipay.chainstack.jbcc.mychainx.model.transaction.Extension extension) {
        return extension == null ? null : new Extension(extension.getKey(), extension.getValue());
    }

    /**
     * Keeps size and order. A null element becomes a null entry in the result rather than being
     * skipped.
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

    /**
     * Returns null for a null model. Data, signatures, hash, timestamp, period and gas are copied
     * as given; the other fields are converted below.
     */
    public static Transaction convertTransaction(TransactionModel transactionModel) {
        if (transactionModel == null) {
            return null;
        }
        Transaction transaction = new Transaction();
        // The SDK enum is looked up by the model type's numeric value, so the two enums must keep
        // matching numbers.
        transaction.setTxType(transactionModel.getTxType() == null
                ? null : com.alipay.mychain.sdk.domain.transaction.TransactionType.forNumber(transactionModel.getTxType().getValue()));
        transaction.setData(transactionModel.getData());
        transaction.setSignatureList(transactionModel.getSignatureList());
        transaction.setHash(transactionModel.getHash());
        transaction.setFrom(convertIdentity(transactionModel.getFrom()));
        transaction.setTo(convertIdentity(transactionModel.getTo()));
        transaction.setTimestamp(transactionModel.getTimestamp());
        transaction.setPeriod(transactionModel.getPeriod());
        // Both a missing nonce and a zero nonce become the shared ZERO constant, so the result's
        // nonce is never null.
        if (transactionModel.getNonce() == null || transactionModel.getNonce().getValue().equals(BigInteger.ZERO)) {
            transaction.setNonce(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO);
        } else {
            transaction.setNonce(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(transactionModel.getNonce().getValue()));
        }
        transaction.setGas(transactionModel.getGas());
        transaction.setExtensions(convertExtensionList(transactionModel.getExtensions()));
        // Unlike the nonce, a missing value stays null on the SDK transaction.
        transaction.setValue(transactionModel.getValue() == null
                ? null : BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(transactionModel.getValue().getValue()));
        // A missing group id becomes the default 20-byte value, not null. A present one is rebuilt
        // from its raw data.
        transaction.setGroupId(transactionModel.getGroupId() == null
                ? BaseFixedSizeByteArray.Fixed20ByteArray.defaultValue() : BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(transactionModel.getGroupId().getData()));
        return transaction;
    }

    /**
     * The outer message type is always the confidential request type, whatever type the inner
     * transaction carries.
     */
    public static ConfidentialRequest convertConfidentialRequest(ConfidentialRequestModel confidentialRequestModel) {

        TransactionModel request = confidentialRequestModel.getRequestTransaction();


        // Converted with the same rules as any other transaction, so the null-nonce and
        // null-group-id defaults apply here too.
        Transaction transaction = convertTransaction(request);

        TransactionRequest transactionRequest = new TransactionRequest(MessageType.MSG_TYPE_TX_REQ_CONFIDENTIAL_TX);
        transactionRequest.setTransaction(transaction);
        // Only when the model asks for a local call is the inner transaction's block number passed
        // to setLocal; otherwise no block number is set on the request.
        if (confidentialRequestModel.isLocalCall()) {
            transactionRequest.setLocal(request.getBlockNumber());
        }

        // Envelope seal keys and the transaction key are handed to the SDK request as they come
        // from the model.
        return new ConfidentialRequest(transactionRequest,
                confidentialRequestModel.getEnvelopeSealKeys(),
                confidentialRequestModel.getTransactionKey());
    }
}
