package com.alipay.chainstack.providers.baasrest.converter;

import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.antfinancial.mychain.baas.tool.restclient.model.Method;

import java.util.EnumMap;
import java.util.Map;

/**
 * Converts a transaction type to the BaaS REST method that sends a transaction signed by the client
 */
public class BaaSRestMethodConverter {

    private static final Map<TransactionType, Method> TX_TYPE_TO_METHOD = new EnumMap<>(TransactionType.class);

    static {
        TX_TYPE_TO_METHOD.put(TransactionType.TX_DEPLOY_CONTRACT, Method.DEPLOYCONTRACT);
        TX_TYPE_TO_METHOD.put(TransactionType.TX_CALL_CONTRACT, Method.CALLCONTRACT);
        TX_TYPE_TO_METHOD.put(TransactionType.TX_UPDATE_CONTRACT, Method.UPDATECONTRACT);
        TX_TYPE_TO_METHOD.put(TransactionType.TX_DEPOSIT_DATA, Method.DEPOSIT);
    }

    /**
     * get the rest method of a transaction type
     * @param txType transaction type
     * @return rest method
     * @throws RuntimeException if baas rest has no method for the transaction type
     */
    public static Method getMethodFromTxType(TransactionType txType) {
        Method method = txType == null ? null : TX_TYPE_TO_METHOD.get(txType);
        if (method == null) {
            throw new RuntimeException(String.format("transaction type %s is not supported by baas rest", txType));
        }
        return method;
    }
}
