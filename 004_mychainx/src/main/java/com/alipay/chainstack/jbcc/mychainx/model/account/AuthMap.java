/*
 * Keeps a set of public keys, each with an integer weight, and checks whether the weights reach a
 * threshold. It also converts the set to a flat RLP list or a JSON array. A LinkedHashMap keeps
 * insertion order, so both encodings list keys in the order they were first added. AccountModel
 * embeds both forms in its own record.
 */
package com.alipay.chainstack.jbcc.mychainx.model.account;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthMap implements Serializable {

    private static final long serialVersionUID = -3309297039357729846L;

    /**
     * Keyed by PublicKey, so putting an existing key again replaces its weight instead of adding a
     * second entry.
     */
    private Map<PublicKey, Integer> authMap = new LinkedHashMap<>(1);

    public Map<PublicKey, Integer> getAuthMap() {
        return authMap;
    }

    public AuthMap setAuthMap(Map<PublicKey, Integer> authMap) {
        this.authMap = authMap;
        return this;
    }

    /**
     * A null key or weight is ignored without error. An existing key has its weight overwritten,
     * e.g. adding weight 30 and then 70 for one key leaves 70.
     */
    public AuthMap updateAuth(PublicKey authKey, Integer authWeight) {
        if (null == authKey || null == authWeight) {
            return this;
        }
        this.authMap.put(authKey, authWeight);
        return this;
    }

    public AuthMap deleteAuth(PublicKey authKey) {
        if (null == authKey) {
            return this;
        }
        if (this.authMap.containsKey(authKey)) {
            this.authMap.remove(authKey);
            return this;
        }
        return this;
    }

    /**
     * Sums every weight and requires at least 100. Weights 60 and 40 give 100 and pass, 60 alone
     * fails, and an empty map sums to 0 and fails.
     */
    public boolean isValid() {
        if (this.authMap == null) {
            return false;
        }
        Integer totalWeight = 0;
        for (Map.Entry<PublicKey, Integer> entry : this.authMap.entrySet()) {
            totalWeight += entry.getValue();
        }
        return totalWeight >= 100;
    }

    /**
     * Writes keys and weights alternately into one flat list, e.g. two keys give [k1, w1, k2, w2].
     */
    public byte[] toRlp() {
        List<byte[]> listData = new ArrayList<>();
        for (Map.Entry<PublicKey, Integer> entry : this.authMap.entrySet()) {
            listData.add(Rlp.encodeElement(entry.getKey().getValue()));
            listData.add(Rlp.encodeInt(entry.getValue()));
        }
        return Rlp.encodeList(listData);
    }

    public AuthMap fromRlp(RlpList list) {
        // Integer division reads items two by two; an odd trailing item is ignored, so a five-item
        // list yields two entries.
        int length = list.size() / 2;
        for (int i = 0; i < length; i++) {
            this.authMap.put(new PublicKey(list.get(i * 2).getRlpData()), ByteUtils.byteArrayToInt(
                list.get(i * 2 + 1).getRlpData()));
        }
        return this;
    }

    public JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<PublicKey, Integer> entry : this.authMap.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", ByteUtils.toHexString(entry.getKey().getValue()));
            jsonObject.put("value", entry.getValue());
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * A null array leaves the map unchanged. Each element must be a JSON object with a hex "key"
     * and a "value"; otherwise the cast throws ClassCastException.
     */
    public AuthMap fromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return this;
        }
        for (Object o : jsonArray) {
            JSONObject jsonObject = (JSONObject) o;
            this.authMap.put(new PublicKey(jsonObject.getString("key")), jsonObject.getInteger("value"));
        }
        return this;
    }

    @Override
    public String toString() {
        return "AuthMap{" +
                "authMap=" + this.toJson().toJSONString() +
                '}';
    }
}
