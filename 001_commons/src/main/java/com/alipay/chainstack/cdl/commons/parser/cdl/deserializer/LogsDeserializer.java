/*
 * Turns a JSON object of log topics into a map of Log objects keyed by topic name, kept in
 * declaration order. Each key must pass the upper-camel check, and each value must be a non-null
 * object. The value is bound as a Log through the codec, and the key is stored as its topic name.
 * A top-level JSON null returns null.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.component.Log;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Log 反序列化
 */
public class LogsDeserializer extends StdDeserializer<Map<String, Log>> {

    public LogsDeserializer() {
        this(null);
    }

    public LogsDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Map<String, Log> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);
        if (node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            throw new RuntimeException(String.format("非法日志定义: %s", node));
        }

        Map<String, Log> logs = new LinkedHashMap<>(node.size());

        Iterator<Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Entry<String, JsonNode> childEntry = it.next();

            String topicName = childEntry.getKey();
            if (!CDLStringUtils.isUpperCamel(topicName)) {
                throw new RuntimeException(String.format("命名不规范，log名称需为大写驼峰命名: %s", topicName));
            }

            JsonNode logDef = childEntry.getValue();
            // Unlike interface definitions, a null log body is rejected here, so readValueAs below
            // is only given an object.
            if (!logDef.isObject()) {
                throw new RuntimeException(String.format("非法日志定义: %s", logDef));
            }

            if (logs.containsKey(topicName)) {
                throw new RuntimeException(String.format("重复Topic定义: %s", topicName));
            }

            // The outer codec is copied so the traversed parser can bind the Log. The topic name
            // is set after binding because the key is not part of the body.
            JsonParser childParser = logDef.traverse();
            childParser.setCodec(jp.getCodec());
            Log logInfo = childParser.readValueAs(Log.class);
            logInfo.setTopicName(topicName);

            logs.put(topicName, logInfo);
        }

        return logs;
    }

}
