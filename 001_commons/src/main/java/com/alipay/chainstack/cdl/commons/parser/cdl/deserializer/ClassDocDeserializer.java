/*
 * Turns a class doc entry from the contract description into a ClassDoc, from either a plain
 * string or an object. deserialize reads the current value as a tree and branches on its kind.
 * Text becomes the description, split into lines. An object is walked key by key, and each value
 * is re-read through a child parser that borrows the caller's codec. Only the version, author,
 * contact, description and participant keys are accepted; any other key, or a value that is
 * neither text nor object, stops parsing with a RuntimeException.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.doc.ClassDoc;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * 合约类文档描述反序列化器
 */
public class ClassDocDeserializer extends StdDeserializer<ClassDoc> {

    private static final String VERSION_FIELD_DEFINITION         = "version";

    private static final String AUTHOR_FIELD_DEFINITION          = "author";

    private static final String CONTACT_FIELD_DEFINITION         = "contact";

    private static final String DESC_FIELD_DEFINITION            = "description";

    private static final String PARTICIPANT_FIELD_DEFINITION     = "participant";

    /**
     * No-arg constructor so Jackson can create the deserializer itself; no handled type is passed
     * to the base class.
     */
    public ClassDocDeserializer() {
        this(null);
    }

    public ClassDocDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public ClassDoc deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // Reading the whole value as a tree first lets the method check its kind before deciding
        // how to bind it.
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (node.isTextual()) {
            return parseStringDoc(node.textValue());
        } else if (node.isObject()) {
            return parseStructuralDoc(jsonParser, node);
        } else {
            throw new RuntimeException(String.format("非法Doc字段定义: %s", node.toString()));
        }
    }

    private static ClassDoc parseStringDoc(String doc) {
        ClassDoc classDoc = new ClassDoc();
        // Splits on newline characters, so "a\nb" gives ["a", "b"]; String.split drops trailing
        // empty pieces, so "a\n" gives just ["a"].
        classDoc.setDescription(Arrays.asList(doc.split("\\n")));
        return classDoc;
    }

    private static ClassDoc parseStructuralDoc(JsonParser parentParser, JsonNode node) throws IOException {
        ClassDoc classDoc = new ClassDoc();
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> childEntry = it.next();
            JsonNode childNode = childEntry.getValue();
            // A parser from traverse has no codec of its own and readValueAs would fail without
            // one, hence the codec is copied from the outer parser.
            JsonParser childParser = childNode.traverse();
            childParser.setCodec(parentParser.getCodec());
            if (VERSION_FIELD_DEFINITION.equals(childEntry.getKey())) {
                classDoc.setVersion(childParser.readValueAs(String.class));
            } else if (AUTHOR_FIELD_DEFINITION.equals(childEntry.getKey())) {
                // author and participant are read as string arrays and wrapped by Arrays.asList,
                // which gives fixed-size lists.
                classDoc.setAuthor(Arrays.asList(childParser.readValueAs(String[].class)));
            } else if (CONTACT_FIELD_DEFINITION.equals(childEntry.getKey())) {
                classDoc.setContact(childParser.readValueAs(String.class));
            } else if (DESC_FIELD_DEFINITION.equals(childEntry.getKey())) {
                classDoc.setDescription(Arrays.asList(childParser.readValueAs(String.class).split("\\n")));
            } else if (PARTICIPANT_FIELD_DEFINITION.equals(childEntry.getKey())) {
                classDoc.setParticipant(Arrays.asList(childParser.readValueAs(String[].class)));
            } else {
                throw new RuntimeException(String.format("未知结构体文档字段: %s", childEntry.getKey()));
            }
        }

        return classDoc;
    }
}
