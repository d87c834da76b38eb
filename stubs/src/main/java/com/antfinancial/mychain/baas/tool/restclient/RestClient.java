package com.antfinancial.mychain.baas.tool.restclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.antfinancial.mychain.baas.tool.restclient.model.ClientParam;
import com.antfinancial.mychain.baas.tool.restclient.model.Method;
import com.antfinancial.mychain.baas.tool.restclient.response.BaseResp;
import com.antfinancial.mychain.baas.tool.restclient.utils.RestClientUtils;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Base64;

import org.bouncycastle.util.encoders.Hex;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Replacement of the BaaS REST client's RestClient, written for Chainstack from its callers.
 * It talks JSON over HTTP, with the RestTemplate it is given, to the configured rest URL:
 * <ul>
 * <li>{@code POST /api/contract/shakeHand} {accessId, time, secret}: secret is the hex signature of
 * accessId + time with the access secret key; the answer's data is the token used by later calls;</li>
 * <li>{@code POST /api/contract/chainCall} {bizid, method, hash, signData, accessId, token, tenantid};</li>
 * <li>{@code POST /api/contract/chainCallForBiz}: the same with an orderId, signData being the base64
 * transaction raw bytes (reliable transactions).</li>
 * </ul>
 * Every answer is a {@link BaseResp}.
 */
public class RestClient {

    private static final String SHAKE_HAND_PATH = "/api/contract/shakeHand";

    private static final String CHAIN_CALL_PATH = "/api/contract/chainCall";

    private static final String CHAIN_CALL_FOR_BIZ_PATH = "/api/contract/chainCallForBiz";

    /** retries receipt queries until the receipt is there */
    public RetryTemplate retryTemplate;

    private final RestTemplate restTemplate;

    private final RestClientProperties restClientProperties;

    /** token of the last successful handshake, null before */
    private volatile String restToken;

    public RestClient(RestTemplate restTemplate, RestClientProperties restClientProperties) {
        this.restTemplate = restTemplate;
        this.restClientProperties = restClientProperties;
    }

    public RestClientProperties getRestClientProperties() {
        return restClientProperties;
    }

    /**
     * handshake: proves the access secret key and keeps the token the server gives;
     * an unsuccessful answer leaves the client without a token
     * @throws Exception if the key can't be read or the server can't be reached
     */
    public void init() throws Exception {
        PrivateKey accessKey = RestClientUtils.parsePrivateKey(
                RestClientUtils.readKeyFile(restClientProperties, restClientProperties.getAccessSecret()));
        String time = String.valueOf(System.currentTimeMillis());
        byte[] signature = RestClientUtils.sign(accessKey,
                (restClientProperties.getAccessId() + time).getBytes(StandardCharsets.UTF_8));
        JSONObject request = new JSONObject();
        request.put("accessId", restClientProperties.getAccessId());
        request.put("time", time);
        request.put("secret", Hex.toHexString(signature));
        BaseResp resp = post(SHAKE_HAND_PATH, request);
        this.restToken = resp.isSuccess() ? resp.getData() : null;
    }

    /**
     * sends a chain call of the configured bizid
     * @param hash hash of the request (tx hash), may be empty
     * @param signData request data
     * @param method method
     * @return server answer
     */
    public BaseResp chainCall(String hash, String signData, Method method) throws Exception {
        return chainCall(restClientProperties.getBizid(), hash, signData, method);
    }

    /**
     * sends a chain call
     * @param bizid chain id
     * @param hash hash of the request (tx hash), may be empty
     * @param signData request data
     * @param method method
     * @return server answer
     */
    private BaseResp chainCall(String bizid, String hash, String signData, Method method) throws Exception {
        JSONObject request = baseRequest(bizid, method);
        request.put("hash", hash);
        request.put("signData", signData);
        return post(CHAIN_CALL_PATH, request);
    }

    /**
     * sends a reliable transaction: the server executes it once per order id and answers its hash
     * @param bizid chain id
     * @param orderId order id of the application
     * @param txRaw rlp of the signed transaction request
     * @param method method
     * @return server answer, data is the tx hash
     */
    public BaseResp chainCallForBiz(String bizid, String orderId, byte[] txRaw, Method method) throws Exception {
        JSONObject request = baseRequest(bizid, method);
        request.put("orderId", orderId);
        request.put("signData", Base64.getEncoder().encodeToString(txRaw));
        return post(CHAIN_CALL_FOR_BIZ_PATH, request);
    }

    /**
     * queries the receipt of a tx, again while the answer is unsuccessful, as the retry template allows
     * @param bizid chain id
     * @param txHash tx hash
     * @return the last answer
     */
    public BaseResp multipleQueryReceipt(String bizid, final String txHash) throws Exception {
        if (retryTemplate == null) {
            return chainCall(bizid, txHash, "", Method.QUERYRECEIPT);
        }
        final BaseResp[] last = new BaseResp[1];
        return retryTemplate.execute(context -> {
            last[0] = chainCall(bizid, txHash, "", Method.QUERYRECEIPT);
            if (!last[0].isSuccess()) {
                throw new IllegalStateException("receipt not available yet: " + last[0].getData());
            }
            return last[0];
        }, context -> {
            if (last[0] == null) {
                throw new Exception("failed to query receipt", context.getLastThrowable());
            }
            return last[0];
        });
    }

    /**
     * sign data of an account query
     * @param accountName account name
     * @return request parameters
     */
    public ClientParam createQueryAccountParam(String accountName) {
        JSONObject signData = new JSONObject();
        signData.put("queryAccount", accountName);
        ClientParam clientParam = new ClientParam();
        clientParam.setHash("");
        clientParam.setSignData(signData.toJSONString());
        return clientParam;
    }

    private JSONObject baseRequest(String bizid, Method method) {
        JSONObject request = new JSONObject();
        request.put("bizid", bizid);
        request.put("method", method.name());
        request.put("accessId", restClientProperties.getAccessId());
        request.put("token", restToken);
        request.put("tenantid", restClientProperties.getTenantid());
        return request;
    }

    private BaseResp post(String path, JSONObject request) {
        String url = restClientProperties.getRestUrl();
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(new MediaType(MediaType.APPLICATION_JSON, StandardCharsets.UTF_8));
        String body = restTemplate.postForObject(url + path, new HttpEntity<String>(request.toJSONString(), headers), String.class);
        BaseResp resp = JSON.parseObject(body, BaseResp.class);
        if (resp == null) {
            throw new IllegalStateException("empty answer from " + url + path);
        }
        return resp;
    }
}
