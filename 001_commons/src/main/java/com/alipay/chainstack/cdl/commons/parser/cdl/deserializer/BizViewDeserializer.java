/*
 * Builds a single BizView from a JSON object whose only allowed keys are fields, version,
 * extensions and doc; any other key throws. "fields" may be an array of Field objects, or an
 * object keyed by lowerCamel field name, which parseBizViewFieldsMap turns into named Fields. Each
 * value is read through the outer codec, and the keys may come in any order. After the loop,
 * fields must exist, be non-empty and have unique names, and version must be non-empty. Only then
 * is the BizView assembled.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.component.BizView;
import com.alipay.chainstack.cdl.commons.model.component.BizViewExtensions;
import com.alipay.chainstack.cdl.commons.model.component.Field;
import com.alipay.chainstack.cdl.commons.model.doc.ClassDoc;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class BizViewDeserializer extends StdDeserializer<BizView> {

    private static final String    EXTENSIONS_DEFINITION = "extensions";
    private static final String    FIELDS_DEFINITION     = "fields";
    private static final String    VERSION_DEFINITION    = "version";
    private static final String    DOC_DEFINITION        = "doc";

    public BizViewDeserializer() {
        this(null);
    }

    public BizViewDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public BizView deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
                                                                                                   throws IOException,
                                                                                                   JsonProcessingException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (!node.isObject()) {
            throw new RuntimeException(String.format("非法BizView定义: %s", node.toString()));
        }

        // These stay null until their key is seen, so a missing key can be detected after the
        // loop.
        Field[] fields = null;
        String version = null;
        BizViewExtensions extensions = null;
        ClassDoc doc = null;

        // 提取数据
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> entry = it.next();
            String fieldName = entry.getKey();

            JsonParser childParser = entry.getValue().traverse();
            childParser.setCodec(jsonParser.getCodec());
            if (FIELDS_DEFINITION.equals(fieldName)) {
                // A value that is neither an array nor an object, such as a string, leaves fields
                // null and fails the check just below.
                if (entry.getValue().isArray()) {
                    fields = childParser.readValueAs(Field[].class);
                } else if (entry.getValue().isObject()) {
                    fields = parseBizViewFieldsMap(childParser, entry.getValue());
                }
                // This also catches an empty array [] or an empty object {}.
                if (fields == null || fields.length == 0) {
                    throw new RuntimeException("BizView下没有配置任何字段");
                }

                // 检查是否有重复字段
                Set<String> existingFields = new HashSet<>();
                for (Field field : fields) {
                    if (existingFields.contains(field.getName())) {
                        throw new RuntimeException(String.format("重复的biz view字段定义: %s", field.getName()));
                    }
                    existingFields.add(field.getName());
                }
            } else if (VERSION_DEFINITION.equals(fieldName)) {
                version = childParser.readValueAs(String.class);
            } else if (EXTENSIONS_DEFINITION.equals(fieldName)) {
                extensions = childParser.readValueAs(BizViewExtensions.class);
            } else if (DOC_DEFINITION.equals(fieldName)) {
                doc = childParser.readValueAs(ClassDoc.class);
            } else {
                throw new RuntimeException(String.format("非法BizView定义: 未知字段%s", fieldName));
            }
        }

        // Catches the case where the "fields" key is missing altogether, which the in-loop check
        // never sees.
        if (fields == null) {
            throw new RuntimeException("BizView下没有配置任何字段");
        }
        // isEmpty rejects both a missing version (null) and "".
        if (StringUtils.isEmpty(version)) {
            throw new RuntimeException("BizView下version为空");
        }

        // 封装数据模型
        BizView bizView = new BizView();
        // Arrays.asList gives a fixed-size list backed by the parsed array.
        bizView.setFields(Arrays.asList(fields));
        bizView.setVersion(version);
        bizView.setExtensions(extensions);
        bizView.setDoc(doc);
        return bizView;
    }

    /**
     * Turns {"amount": {...}, "owner": {...}} into Fields named amount and owner, in JSON order.
     * Each key must pass the lowerCamel check, so "Amount" or "owner_id" throws. The name is set
     * from the key after reading, so any name inside the value is overwritten. The codec reaches
     * each field parser through childParser.
     */
    private static Field[] parseBizViewFieldsMap(JsonParser parentParser, JsonNode node)
                                                                                        throws IOException {
        JsonParser childParser = node.traverse();
        childParser.setCodec(parentParser.getCodec());

        List<Field> fields = new ArrayList<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> childEntry = it.next();
            String fieldName = childEntry.getKey();
            if (!CDLStringUtils.isLowerCamel(fieldName)) {
                throw new RuntimeException(
                    String.format("非法BizView字段定义: %s, 必须为小写驼峰格式", fieldName));
            }

            JsonParser fieldParser = childEntry.getValue().traverse();
            fieldParser.setCodec(childParser.getCodec());
            Field field = fieldParser.readValueAs(Field.class);
            field.setName(fieldName);
            fields.add(field);
        }
        return fields.toArray(new Field[0]);
    }

}
