package com.alipay.chainstack.jbcc.mychainx.model;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.rlp.RlpList;

public interface IMychainObject<T> {

    /**
     * To rlp.
     *
     * @return the byte[].
     */
    byte[] toRlp();

    /**
     * From rlp.
     *
     * @param list list data.
     * @return T.
     */
    T fromRlp(RlpList list);

    /**
     * To json.
     *
     * @return json.
     */
    JSONObject toJson();

    /**
     * From json.
     *
     * @param json json.
     * @return T.
     */
    T fromJson(JSONObject json);


}
