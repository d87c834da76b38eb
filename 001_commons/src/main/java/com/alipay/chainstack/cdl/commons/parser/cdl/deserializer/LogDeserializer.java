/*
 * Builds a Log from a JSON object that may hold only two keys, log_data and doc, and rejects any
 * other key. log_data may be an array of field objects, or an object that maps lower-camel names
 * to field bodies. Both forms are bound to Field values through the outer parser's codec. Every
 * field must report itself as basic and must carry no rule group. The doc value is bound as a
 * ClassDoc, and both results are stored in a new Log.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.component.Field;
import com.alipay.chainstack.cdl.commons.model.component.Log;
import com.alipay.chainstack.cdl.commons.model.doc.ClassDoc;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * Log 反序列化
 */
public class LogDeserializer extends StdDeserializer<Log> {

    private static final String LOG_DATA_DEFINITION = "log_data";

    private static final String DOC_DEFINITION = "doc";

    public LogDeserializer() {
        this(null);
    }

    public LogDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Log deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

        JsonNode node = jp.getCodec().readTree(jp);
        if (!node.isObject()) {
            throw new RuntimeException(String.format("非法日志定义: %s", node.toString()));
        }

        // Both stay null when their key is absent, so a Log without log_data ends up with null
        // fields rather than an error.
        Field[] logFields = null;
        ClassDoc doc = null;

        Iterator<Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Entry<String, JsonNode> entry = it.next();
            String fieldName = entry.getKey();
            JsonParser childParser = entry.getValue().traverse();
            // The traversed parser needs the outer codec before readValueAs can bind anything.
            childParser.setCodec(jp.getCodec());

            if (LOG_DATA_DEFINITION.equals(fieldName)) {
                if (entry.getValue().isArray()) {
                    logFields = childParser.readValueAs(Field[].class);
                } else if (entry.getValue().isObject()) {
                    logFields = parseLogFieldsMap(childParser, entry.getValue());
                }

                // This check also catches a log_data that is neither an array nor an object, such
                // as a string, because logFields is then still null. An empty [] or {} fails here
                // too.
                if (logFields == null || logFields.length == 0) {
                    throw new RuntimeException("非法日志定义: 日志字段为空");
                }

                // These checks run after binding and apply to both input forms. The array form
                // gets them even though it skips the naming check in parseLogFieldsMap.
                for (Field field : logFields) {
                    if (!field.ifBasic()) {
                        throw new RuntimeException(
                            String.format("非法日志定义: 日志字段只能定义基础类型(int, uint, string, boolean) %s", field.getName()));
                    }

                    if (field.getRuleGroup() != null) {
                        throw new RuntimeException(
                            String.format("非法日志定义: 日志字段不能定义校验规则 %s", field.getName()));
                    }
                }
            } else if (DOC_DEFINITION.equals(fieldName)) {
                doc = childParser.readValueAs(ClassDoc.class);
            } else {
                throw new RuntimeException(String.format("非法日志定义: 未知字段%s", fieldName));
            }
        }

        Log log = new Log();
        log.setFields(logFields == null ? null : Lists.newArrayList(logFields));
        log.setDoc(doc);

        return log;
    }

    /**
     * Reads the object form of log_data. Each key must pass the lower-camel check and becomes the
     * name of the Field bound from its value, so {"amount": {...}} gives one Field named amount.
     * Fields follow the object's order.
     */
    private static Field[] parseLogFieldsMap(JsonParser parentParser, JsonNode node) throws IOException {
        JsonParser childParser = node.traverse();
        childParser.setCodec(parentParser.getCodec());

        List<Field> fields = new ArrayList<>();

        Iterator<Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Entry<String, JsonNode> childEntry = it.next();
            String fieldName = childEntry.getKey();

            if (!CDLStringUtils.isLowerCamel(fieldName)) {
                throw new RuntimeException(String.format("非法日志字段定义: %s, 必须为小写驼峰格式", fieldName));
            }

            JsonParser fieldParser = childEntry.getValue().traverse();
            fieldParser.setCodec(childParser.getCodec());

            Field field = fieldParser.readValueAs(Field.class);
            field.setName(fieldName);

            fields.add(field);
        }

        return fields.toArray(new Field[] {});
    }

}
