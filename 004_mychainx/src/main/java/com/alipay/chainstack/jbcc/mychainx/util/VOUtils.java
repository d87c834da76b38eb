/*
 * Moves request and response metadata between value objects and the request and response contexts
 * by reading and writing named properties through ReflectionUtil, so any object exposing a
 * "reqContext" or "respContext" property works without a shared type. copyRequestContext reads the
 * nested request context into RequestContext. copyResponseContext writes status and receipt
 * details back into the nested response context. checkRequestVersion compares the nested version
 * with an expected one. Reflection failures are rethrown as RuntimeException.
 */
package com.alipay.chainstack.jbcc.mychainx.util;

import com.alipay.chainstack.commons.utils.ReflectionUtil;
import com.alipay.chainstack.commons.utils.StringUtils;
import com.alipay.chainstack.jbcc.mychainx.model.account.Identity;
import com.alipay.chainstack.jbcc.mychainx.model.account.NamedIdentity;
import com.alipay.chainstack.jbcc.mychainx.model.receipt.ReceiptModel;
import com.alipay.chainstack.jbcc.mychainx.model.request.RequestContext;
import com.alipay.chainstack.jbcc.mychainx.model.response.ResponseContext;

import java.math.BigInteger;

/**
 * the common vo utils
 *
 */
public abstract class VOUtils {

    /**
     * These names are looked up on the object held under REQ_CONTEXT_FIELD, so each must match a
     * property name of that nested object exactly.
     */
    public static final String REQ_CONTEXT_FIELD              = "reqContext";
    public static final String REQ_CONTEXT_ACCOUNT_FIELD      = "accountNameHex";
    public static final String REQ_CONTEXT_ACCOUNT_NAME_FIELD = "accountName";
    public static final String REQ_CONTEXT_CONTRACT_FIELD     = "contractNameHex";
    public static final String REQ_CONTEXT_CONTRACT_NAME_FIELD = "contractName";
    public static final String REQ_CONTEXT_BLOCK_NUMBER_FIELD = "blockNumber";
    public static final String REQ_CONTEXT_LOCAL_CALL_FIELD = "localCall";
    public static final String REQ_CONTEXT_VERSION_FIELD = "version";

    /**
     * These names are written onto the object held under RESP_CONTEXT_FIELD; blockNumber matches
     * the request-side constant only by value.
     */
    public static final String RESP_CONTEXT_FIELD             = "respContext";
    public static final String RESP_CONTEXT_SUCCESS_FIELD     = "success";
    public static final String RESP_CONTEXT_TX_HASH_FIELD     = "txHash";
    public static final String RESP_CONTEXT_TX_INDEX_FIELD    = "txIndex";
    public static final String RESP_CONTEXT_BLOCK_NUMBER_FIELD = "blockNumber";
    public static final String RESP_CONTEXT_RESULT_CODE_FIELD = "resultCode";
    public static final String RESP_CONTEXT_ERROR_MSG_FIELD   = "errorMsg";

    /**
     * copy request context from vo to bao request context
     * @param valueObject
     * @param requestContext
     */
    public static void copyRequestContext(Object valueObject, RequestContext requestContext) {
        // A null on either side makes the call a no-op rather than an error.
        if (valueObject == null || requestContext == null) {
            return;
        }

        try {
            Object reqContext = ReflectionUtil.getPropertyWithFallback(valueObject,
                REQ_CONTEXT_FIELD);

            String accountName = (String) ReflectionUtil.getPropertyWithFallback(reqContext,
                REQ_CONTEXT_ACCOUNT_NAME_FIELD);
            // A name wins over a hex id: accountName "acct1" with accountNameHex "ab12" yields a
            // NamedIdentity for "acct1". The hex id is used only when the name is null or empty,
            // and when both are empty the account is left as it was.
            if (StringUtils.isEmpty(accountName)) {
                String accountHexId = (String) ReflectionUtil.getPropertyWithFallback(reqContext,
                    REQ_CONTEXT_ACCOUNT_FIELD);
                if (!StringUtils.isEmpty(accountHexId)) {
                    Identity identity = new Identity(accountHexId);
                    requestContext.setAccount(identity);
                }
            } else {
                NamedIdentity namedIdentity = new NamedIdentity(accountName);
                requestContext.setAccount(namedIdentity);
            }

            String contractName = (String) ReflectionUtil.getPropertyWithFallback(reqContext,
                    REQ_CONTEXT_CONTRACT_NAME_FIELD);
            // Contracts follow the same precedence: a non-empty contractName sets the name,
            // otherwise a non-empty contractNameHex sets the hex value, otherwise neither is set.
            if (StringUtils.isEmpty(contractName)) {
                String contractHexId = (String) ReflectionUtil.getPropertyWithFallback(reqContext,
                        REQ_CONTEXT_CONTRACT_FIELD);
                if (!StringUtils.isEmpty(contractHexId)) {
                    requestContext.setContractNameHex(contractHexId);
                }
            } else {
                requestContext.setContractName(contractName);
            }

            Boolean localCall = (Boolean) ReflectionUtil.getPropertyWithFallback(reqContext,
                    REQ_CONTEXT_LOCAL_CALL_FIELD);
            // A missing localCall becomes false, so the request context always receives an
            // explicit flag.
            requestContext.setLocalCall(localCall != null && localCall == true);

            // The block number is copied as is, null included; a value that is not a BigInteger
            // fails the cast and is rewrapped by the catch below.
            requestContext.setBlockNumber((BigInteger) ReflectionUtil.getPropertyWithFallback(reqContext,
                REQ_CONTEXT_BLOCK_NUMBER_FIELD));
        } catch (Exception e) {
            // Any reflection or cast failure surfaces unchecked, keeping the original cause.
            throw new RuntimeException(
                "failed to copy request context from vo to bao request", e);
        }

    }

    /**
     * copy response context to vo from bao response context
     * @param responseContext
     * @param valueObject
     */
    public static void copyResponseContext(ResponseContext responseContext, Object valueObject) {
        if (responseContext == null || valueObject == null) {
            return;
        }

        try {
            Object respContext = ReflectionUtil.getPropertyWithFallback(valueObject,
                RESP_CONTEXT_FIELD);
            // A value object without a response context is skipped silently.
            if (respContext == null) {
                return;
            }
            ReflectionUtil.setPropertyWithFallback(respContext, RESP_CONTEXT_SUCCESS_FIELD,
                responseContext.isSuccess());
            ReflectionUtil.setPropertyWithFallback(respContext, RESP_CONTEXT_RESULT_CODE_FIELD,
                responseContext.getResultCode());
            ReflectionUtil.setPropertyWithFallback(respContext, RESP_CONTEXT_ERROR_MSG_FIELD,
                responseContext.getErrorMsg());

            // Receipt fields are written only when a receipt exists; otherwise the target's
            // blockNumber, txIndex and txHash keep their previous values.
            ReceiptModel receiptModel = responseContext.getReceiptModel();
            if (receiptModel != null) {
                ReflectionUtil.setPropertyWithFallback(respContext,
                    RESP_CONTEXT_BLOCK_NUMBER_FIELD, receiptModel.getBlockNumber());
                ReflectionUtil.setPropertyWithFallback(respContext, RESP_CONTEXT_TX_INDEX_FIELD,
                    receiptModel.getTxIndex());
                // The hash is stored as its hex string, and a null hash is written as null.
                ReflectionUtil.setPropertyWithFallback(respContext, RESP_CONTEXT_TX_HASH_FIELD,
                    receiptModel.getTxHash() == null ? null : receiptModel.getTxHash()
                        .hexStrValue());
            }
        } catch (Exception e) {
            throw new RuntimeException("unable to copy bao response context to vo", e);
        }
    }

    /**
     * check that the version in the request context of the vo is the version the bao request expects
     * @param valueObject request vo
     * @param version expected version, null for no check
     */
    public static void checkRequestVersion(Object valueObject, Integer version) {
        if (valueObject == null || version == null) {
            return;
        }
        // This is declared outside the try, so a read failure and a version mismatch raise
        // different messages.
        Object voVersion;
        try {
            Object reqContext = ReflectionUtil.getPropertyWithFallback(valueObject, REQ_CONTEXT_FIELD);
            voVersion = ReflectionUtil.getPropertyWithFallback(reqContext, REQ_CONTEXT_VERSION_FIELD);
        } catch (Exception e) {
            throw new RuntimeException("failed to read request version from vo", e);
        }
        // The values are compared by string form, so an expected 2 matches a vo version of Integer
        // 2, Long 2 or "2"; a null vo version passes unchecked.
        if (voVersion != null && !version.toString().equals(voVersion.toString())) {
            throw new RuntimeException(String.format("request version %s does not match expected version %s",
                voVersion, version));
        }
    }
}
