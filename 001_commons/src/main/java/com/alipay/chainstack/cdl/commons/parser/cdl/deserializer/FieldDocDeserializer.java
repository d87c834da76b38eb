/*
 * Turns a field doc entry into a FieldDoc, from either a plain string or an object whose only
 * allowed key is description. In both forms the description text is split on newlines into a list
 * of lines. An object key other than description, or a value that is neither text nor object,
 * raises a RuntimeException.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.doc.FieldDoc;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * 字段文档描述反序列化器
 */
public class FieldDocDeserializer extends StdDeserializer<FieldDoc> {

    private static final String DESC_FIELD_DEFINITION = "description";

    public FieldDocDeserializer() {
        this(null);
    }

    public FieldDocDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public FieldDoc deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (node.isTextual()) {
            return parseStringDoc(node.textValue());
        } else if (node.isObject()) {
            return parseStructuralDoc(jsonParser, node);
        } else {
            throw new RuntimeException(String.format("非法Doc字段定义: %s", node.toString()));
        }
    }

    private static FieldDoc parseStringDoc(String doc) {
        FieldDoc fieldDoc = new FieldDoc();
        // This is the same line split as the object form, so "x" and {"description": "x"} give
        // identical results.
        fieldDoc.setDescription(Arrays.asList(doc.split("\\n")));
        return fieldDoc;
    }

    private static FieldDoc parseStructuralDoc(JsonParser parentParser, JsonNode node) throws IOException {
        FieldDoc fieldDoc = new FieldDoc();
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> childEntry = it.next();
            JsonNode childNode = childEntry.getValue();
            JsonParser childParser = childNode.traverse();
            // Gives the node-backed parser the outer codec, which readValueAs needs to bind a
            // String.
            childParser.setCodec(parentParser.getCodec());
            if (DESC_FIELD_DEFINITION.equals(childEntry.getKey())) {
                fieldDoc.setDescription(Arrays.asList(childParser.readValueAs(String.class).split("\\n")));
            } else {
                throw new RuntimeException(String.format("未知字段文档字段: %s", childEntry.getKey()));
            }
        }

        return fieldDoc;
    }
}
