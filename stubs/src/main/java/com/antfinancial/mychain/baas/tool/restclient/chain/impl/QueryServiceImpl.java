package com.antfinancial.mychain.baas.tool.restclient.chain.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.AccountStatus;
import com.alipay.mychain.sdk.domain.account.AuthMap;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.antfinancial.mychain.baas.tool.restclient.RestClient;
import com.antfinancial.mychain.baas.tool.restclient.chain.QueryService;
import com.antfinancial.mychain.baas.tool.restclient.model.Method;
import com.antfinancial.mychain.baas.tool.restclient.response.BaseResp;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of the BaaS REST client's QueryServiceImpl, written for Chainstack from its callers:
 * queries a contract with a QUERYCONTRACT chain call, whose data is the contract JSON
 * (snake_case fields, hex bytes), and answers it as the SDK's QueryContractResponse.
 */
public class QueryServiceImpl implements QueryService {

    private RestClient restClient;

    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
    }

    @Override
    public QueryContractResponse queryContract(String contractName) throws Exception {
        JSONObject signData = new JSONObject();
        signData.put("queryContract", contractName);
        BaseResp resp = restClient.chainCall("", signData.toJSONString(), Method.QUERYCONTRACT);
        QueryContractResponse response = new QueryContractResponse();
        if (!resp.isSuccess()) {
            response.setErrorCode(parseCode(resp.getCode()));
            response.setExceptionMessage(resp.getData());
            return response;
        }
        response.setContract(toContract(JSON.parseObject(resp.getData())));
        return response;
    }

    private static Contract toContract(JSONObject json) {
        Contract contract = new Contract();
        contract.setIdentity(new Identity(json.getString("id")));
        contract.setBalance(json.getBigInteger("balance"));
        contract.setRecoverKey(new PublicKey(ByteUtils.hexStringToBytes(json.getString("recovery_key"))));
        contract.setRecoverTimestamp(json.getLongValue("recovery_time"));
        int status = json.getIntValue("status");
        for (AccountStatus s : AccountStatus.values()) {
            if (s.getValue() == status) {
                contract.setStatus(s);
            }
        }
        contract.setEncryptionKey(ByteUtils.hexStringToBytes(json.getString("encryption_key")));
        Map<PublicKey, Integer> keys = new HashMap<>();
        JSONArray authMap = json.getJSONArray("auth_map");
        if (authMap != null) {
            for (Object o : authMap) {
                JSONObject entry = (JSONObject) o;
                keys.put(new PublicKey(ByteUtils.hexStringToBytes(entry.getString("key"))), entry.getInteger("value"));
            }
        }
        AuthMap map = new AuthMap();
        map.setAuthMap(keys);
        contract.setAuthMap(map);
        contract.setCode(ByteUtils.hexStringToBytes(json.getString("code")));
        contract.setCodeHash(new Hash(ByteUtils.hexStringToBytes(json.getString("code_hash"))));
        contract.setStorageRoot(new Hash(ByteUtils.hexStringToBytes(json.getString("storage_root"))));
        return contract;
    }

    private static long parseCode(String code) {
        try {
            return Long.parseLong(code);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }
}
