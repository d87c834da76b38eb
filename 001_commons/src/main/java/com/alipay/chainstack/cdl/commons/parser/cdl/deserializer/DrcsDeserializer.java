/*
 * Turns a JSON object whose keys name supported DRC kinds into a DrcCollection, keeping the keys
 * in the order written. Each key is resolved through SupportedDrcs.getDrc. Its value is either
 * bound to that kind's class through the outer parser's codec or, when it is JSON null, replaced
 * by a new instance from the class's no-arg constructor. A top-level JSON null yields null, and
 * any other non-object, or an unknown key, fails with a RuntimeException.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.drc.Drc;
import com.alipay.chainstack.cdl.commons.model.drc.DrcCollection;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 合约行为化集合定义反序列化器
 */
public class DrcsDeserializer extends StdDeserializer<DrcCollection> {

    public DrcsDeserializer() {
        this(null);
    }

    public DrcsDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public DrcCollection deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // The value is read as a tree first so that each key can pick the class its value is bound
        // to before any binding happens.
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (node.isNull()) {
            return null;
        }
        if (!node.isObject()) {
            throw new RuntimeException(String.format("invalid drc definition: %s", node));
        }
        // LinkedHashMap keeps the insertion order, so the collection lists DRCs in the order they
        // appear in the definition.
        Map<DrcCollection.SupportedDrcs, Drc> result = new LinkedHashMap<>(node.size());
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> childEntry = it.next();
            String drcName = childEntry.getKey();
            DrcCollection.SupportedDrcs drc = DrcCollection.SupportedDrcs.getDrc(drcName);
            if (drc == null) {
                throw new RuntimeException(String.format("unsupported drc: %s", drcName));
            }
            JsonNode drcDef = childEntry.getValue();
            Drc drcInstance;
            // An entry such as "someDrc": null still enables that DRC, with default settings from
            // the no-arg constructor.
            if (drcDef.isNull()) {
                try {
                    drcInstance = drc.getClazz().newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException(String.format("failed to instantiate new drc instance: %s", drc.getName()));
                }
            } else {
                JsonParser childParser = drcDef.traverse();
                // Without the outer codec, readValueAs on a tree-backed parser has no ObjectMapper
                // to bind with and throws.
                childParser.setCodec(jsonParser.getCodec());
                drcInstance = childParser.readValueAs(drc.getClazz());
            }
            result.put(drc, drcInstance);
        }
        DrcCollection drcCollection = new DrcCollection();
        drcCollection.setDrcCollection(result);
        return drcCollection;
    }
}
