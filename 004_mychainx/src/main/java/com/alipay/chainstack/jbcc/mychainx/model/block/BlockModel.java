/*
 * Whole block as a header model plus a body model, encoded as the two-item RLP list header then
 * body, or as a JSON object with keys header and body. All field encoding is done by the two part
 * models; this class only orders them.
 */
package com.alipay.chainstack.jbcc.mychainx.model.block;

import com.alibaba.fastjson.JSONObject;
import com.alipay.chainstack.jbcc.mychainx.model.IMychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

/**
 * @Description: BlockModel
 *
 */
public class BlockModel implements IMychainObject<BlockModel> {

    private BlockHeaderModel blockHeader;

    private BlockBodyModel   blockBody;

    public BlockHeaderModel getBlockHeader() {
        return blockHeader;
    }

    public BlockModel setBlockHeader(BlockHeaderModel blockHeader) {
        this.blockHeader = blockHeader;
        return this;
    }

    public BlockBodyModel getBlockBody() {
        return blockBody;
    }

    public BlockModel setBlockBody(BlockBodyModel blockBody) {
        this.blockBody = blockBody;
        return this;
    }

    /**
     * Both header and body must be set first, otherwise the call throws NullPointerException.
     */
    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(blockHeader.toRlp(), blockBody.toRlp());
    }

    /**
     * Index 0 is read as the header and index 1 as the body, matching the order toRlp writes.
     */
    @Override
    public BlockModel fromRlp(RlpList list) {
        blockHeader = new BlockHeaderModel();
        blockHeader.fromRlp((RlpList) list.get(0));

        blockBody = new BlockBodyModel();
        blockBody.fromRlp((RlpList) list.get(1));
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject header = blockHeader.toJson();
        jsonObject.put("header", header);

        JSONObject body = blockBody.toJson();
        jsonObject.put("body", body);

        return jsonObject;
    }

    /**
     * If "header" or "body" is missing, null is passed on. BlockBodyModel.fromJson then calls
     * getJSONArray on null and throws NullPointerException.
     */
    @Override
    public BlockModel fromJson(JSONObject jsonObject) {
        blockHeader = new BlockHeaderModel();
        blockHeader.fromJson(jsonObject.getJSONObject("header"));

        blockBody = new BlockBodyModel();

        blockBody.fromJson(jsonObject.getJSONObject("body"));
        return this;
    }

    @Override
    public String toString() {
        return "BlockModel{" + "blockHeader=" + blockHeader + ", blockBody=" + blockBody + '}';
    }
}
