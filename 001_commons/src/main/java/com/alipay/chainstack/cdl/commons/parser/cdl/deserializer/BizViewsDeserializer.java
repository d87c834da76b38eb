/*
 * Reads the JSON object of named BizView definitions into a BizViewDrc holding an
 * insertion-ordered map from name to BizView. Each key must be UpperCamel, and each value must be
 * a non-null object. Each value is read as BizView through the outer codec, and its name is then
 * set from the key. A JSON null for the whole section returns null, while a null entry inside it
 * throws.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.component.BizView;
import com.alipay.chainstack.cdl.commons.model.drc.BizViewDrc;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BizViewsDeserializer extends StdDeserializer<BizViewDrc> {

    public BizViewsDeserializer() {
        this(null);
    }

    public BizViewsDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public BizViewDrc deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
                                                                                                       throws IOException,
                                                                                                       JsonProcessingException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        // An absent or null section gives no BizViewDrc at all, rather than an empty one.
        if (node.isNull()) {
            return null;
        }
        if (!node.isObject()) {
            throw new RuntimeException(String.format("非法BizView定义: %s", node));
        }

        Map<String, BizView> bizViewMap = new LinkedHashMap<>(node.size());
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> childEntry = it.next();
            String bizViewName = childEntry.getKey();
            if (!CDLStringUtils.isUpperCamel(bizViewName)) {
                throw new RuntimeException(
                    String.format("命名不规范，Biz View名称需为大驼峰命名: %s", bizViewName));
            }

            JsonNode bizViewDef = childEntry.getValue();
            if (bizViewDef.isNull()) {
                throw new RuntimeException(String.format("BizView定义不能为空: %s", bizViewName));
            }
            if (!bizViewDef.isObject()) {
                throw new RuntimeException(String.format("非法BizView定义: %s", bizViewName));
            }
            // Rejects a name already stored in the map.
            if (bizViewMap.containsKey(bizViewName)) {
                throw new RuntimeException(String.format("重复BizView定义: %s", bizViewName));
            }

            // Each definition gets its own parser with the outer codec, so readValueAs can hand it
            // to the BizView deserializer chosen by that codec.
            JsonParser childParser = bizViewDef.traverse();
            childParser.setCodec(jsonParser.getCodec());
            BizView bizViewInfo = childParser.readValueAs(BizView.class);
            // The name comes only from the map key and is set after reading, so it overrides
            // whatever the definition itself produced.
            bizViewInfo.setName(bizViewName);
            bizViewMap.put(bizViewName, bizViewInfo);
        }
        BizViewDrc bizViewDrc = new BizViewDrc();
        bizViewDrc.setBizViews(bizViewMap);
        return bizViewDrc;
    }
}
