/*
 * Turns an interface doc entry into an InterfaceDoc, from a plain string used as the description
 * or from an object with description, readOnly, externalCall, paramDoc and returnDoc keys. Text
 * values are split on newlines into line lists, and the two flags are bound as Booleans. paramDoc
 * is read as a name-to-text map whose entries are added one by one into the doc's own param map.
 * Unknown keys, and values that are neither text nor object, raise a RuntimeException.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.doc.InterfaceDoc;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * 合约接口文档描述反序列化器
 */
public class InterfaceDocDeserializer extends StdDeserializer<InterfaceDoc> {

    private static final String  DESC_FIELD_DEFINITION      = "description";

    private static final String  PARAM_DOC_FIELD_DEFINITION = "paramDoc";

    private static final String  RETURN_DOC_FIELD_DEFINITION = "returnDoc";

    private static final String  READ_ONLY_FIELD_DEFINITION = "readOnly";

    private static final String  EXT_CALL_FIELD_DEFINITION  = "externalCall";

    public InterfaceDocDeserializer() {
        this(null);
    }

    public InterfaceDocDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public InterfaceDoc deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
                                                                                                         throws IOException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (node.isTextual()) {
            return parseStringDoc(node.textValue());
        } else if (node.isObject()) {
            return parseStructuralDoc(jsonParser, node);
        } else {
            throw new RuntimeException(String.format("非法Doc字段定义: %s", node.toString()));
        }
    }

    /**
     * A string doc sets only the description; the flags and param docs stay as a fresh
     * InterfaceDoc has them.
     */
    private static InterfaceDoc parseStringDoc(String doc) {
        InterfaceDoc interfaceDoc = new InterfaceDoc();
        interfaceDoc.setDescription(Arrays.asList(doc.split("\\n")));
        return interfaceDoc;
    }

    private static InterfaceDoc parseStructuralDoc(JsonParser parentParser, JsonNode node) throws IOException {
        InterfaceDoc interfaceDoc = new InterfaceDoc();
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> childEntry = it.next();
            JsonNode childNode = childEntry.getValue();
            JsonParser childParser = childNode.traverse();
            // readValueAs needs a codec, and a parser from traverse has none until this copy.
            childParser.setCodec(parentParser.getCodec());
            if (DESC_FIELD_DEFINITION.equals(childEntry.getKey())) {
                interfaceDoc.setDescription(Arrays.asList(childParser.readValueAs(String.class).split("\\n")));
            } else if (READ_ONLY_FIELD_DEFINITION.equals(childEntry.getKey())) {
                interfaceDoc.setReadOnly(childParser.readValueAs(Boolean.class));
            } else if (EXT_CALL_FIELD_DEFINITION.equals(childEntry.getKey())) {
                interfaceDoc.setExternalCall(childParser.readValueAs(Boolean.class));
            } else if (PARAM_DOC_FIELD_DEFINITION.equals(childEntry.getKey())) {
                // The anonymous TypeReference keeps the Map<String, String> type, so the values
                // bind as strings.
                Map<String, String> paramDoc = childParser.readValueAs(new TypeReference<Map<String, String>>() { });
                // Entries are put into the existing map rather than replacing it, so {"to":
                // "payee\naddress"} adds to -> ["payee", "address"] alongside any entries already
                // there.
                paramDoc.forEach((param, doc) -> interfaceDoc.getParamDoc().put(param, Arrays.asList(doc.split("\\n"))));
            } else if (RETURN_DOC_FIELD_DEFINITION.equals(childEntry.getKey())) {
                interfaceDoc.setReturnDoc(Arrays.asList(childParser.readValueAs(String.class).split("\\n")));
            } else {
                throw new RuntimeException(String.format("未知接口文档字段: %s", childEntry.getKey()));
            }
        }

        return interfaceDoc;
    }
}
