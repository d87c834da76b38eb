/*
 * Turns a JSON object of model definitions into a map from each model name to its Model, as a
 * Jackson deserializer. Each top-level key must be upper camel case, and its value is either an
 * array of field objects or an object with an optional "doc" entry and a required "fields" map
 * whose keys are lower camel field names. Nested values are read by traversing their subtree with
 * a parser that is given the outer parser's codec, so Field and ClassDoc are bound by the same
 * mapper. Any rule that is broken throws a RuntimeException whose message names the offending
 * model.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.component.Field;
import com.alipay.chainstack.cdl.commons.model.component.Model;
import com.alipay.chainstack.cdl.commons.model.doc.ClassDoc;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 结构体反序列化
 */
public class ModelsDeserializer extends StdDeserializer<Map<String, Model>> {

    private static final String ROOT_NODE_NAME = "_root_";

    private static final String MODEL_DOC_DEFINITION = "doc";

    private static final String FIELDS_DEFINITION = "fields";

    public ModelsDeserializer() {
        this(null);
    }

    public ModelsDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Map<String, Model> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // The whole input is read as a tree first, so each entry can be checked and routed by node
        // type before any binding happens.
        JsonNode node = jp.getCodec().readTree(jp);
        // A JSON null yields a null map rather than an empty one.
        if (node.isNull()) {
            return null;
        }

        if (!node.isObject()) {
            throw new RuntimeException(String.format("非法结构体定义: %s", node));
        }

        Map<String, Model> models = new HashMap<>(node.size());

        Iterator<Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Entry<String, JsonNode> childEntry = it.next();
            String modelName = childEntry.getKey();

            if (!CDLStringUtils.isUpperCamel(modelName)) {
                throw new RuntimeException(String.format("命名不规范，结构体名称需为大驼峰命名: %s", modelName));
            }

            JsonNode modelNode = childEntry.getValue();

            if (modelNode.isNull()) {
                throw new RuntimeException("非法结构体字段定义: 结构体字段不能为空");
            }

            if (models.containsKey(modelName)) {
                throw new RuntimeException(String.format("重复结构体定义: %s", modelName));
            }

            Model model;
            // The value's shape picks the parser: "User": [{...}, {...}] goes to the array form,
            // while "User": {"doc": ..., "fields": {...}} goes to the object form.
            if (modelNode.isArray()) {
                model = parseModelFieldsArray(modelName, jp, modelNode);
            } else if (modelNode.isObject()) {
                model = parseModelObject(modelName, jp, modelNode);
            } else {
                throw new RuntimeException(String.format("非法结构体定义: %s", modelName));
            }

            models.put(modelName, model);
        }

        return models;
    }

    private static List<Field> parseModelFieldsMap(String modelName, JsonParser parentParser, JsonNode node)
                                                                                                            throws IOException {
        // Each field value gets its own traversing parser, and the codec is passed down to it
        // through this parser.
        JsonParser childParser = node.traverse();
        childParser.setCodec(parentParser.getCodec());

        List<Field> fields = new ArrayList<>();

        Iterator<Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Entry<String, JsonNode> childEntry = it.next();
            String fieldName = childEntry.getKey();

            // The map key is the field name, so it is checked here; names inside the array form
            // are not checked this way.
            if (!CDLStringUtils.isLowerCamel(fieldName)) {
                throw new RuntimeException(String.format("非法字段名称定义: %s, 必须为小写驼峰格式", fieldName));
            }

            JsonParser fieldParser = childEntry.getValue().traverse();
            fieldParser.setCodec(childParser.getCodec());

            Field field = fieldParser.readValueAs(Field.class);
            // The name is set after binding, so the map key replaces any name given inside the
            // field's value.
            field.setName(fieldName);

            fields.add(field);
        }

        // An empty "fields" map is rejected here, just as a missing one is rejected by the caller.
        if (fields.isEmpty()) {
            throw new RuntimeException(String.format("非法结构体定义: %s, 结构体未定义任何字段", modelName));
        }

        return fields;
    }

    private static Model parseModelFieldsArray(String modelName, JsonParser parentParser, JsonNode node)
                                                                                                        throws IOException {
        JsonParser childParser = node.traverse();
        childParser.setCodec(parentParser.getCodec());

        // The whole array is bound in a single call, and each element supplies its own name.
        Field[] fields = childParser.readValueAs(Field[].class);

        if (fields == null || fields.length == 0) {
            throw new RuntimeException(String.format("非法结构体定义: %s, 结构体未定义任何字段", modelName));
        }

        // Names are tracked in a set, so for example [{name: a}, {name: a}] fails on the second
        // element.
        Set<String> definedFields = new HashSet<>();

        for (Field field : fields) {
            if (definedFields.contains(field.getName())) {
                throw new RuntimeException(String.format("非法结构体定义: %s, 重复字段 %s", modelName, field.getName()));
            }
            definedFields.add(field.getName());
        }

        return new Model(modelName, Lists.newArrayList(fields), null);
    }

    private static Model parseModelObject(String modelName, JsonParser parentParser, JsonNode node) throws IOException {
        // The model starts empty and is filled per key, so "doc" and "fields" may appear in either
        // order.
        Model model = new Model();

        Iterator<Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Entry<String, JsonNode> childEntry = it.next();
            JsonNode childNode = childEntry.getValue();

            JsonParser childParser = childNode.traverse();
            childParser.setCodec(parentParser.getCodec());

            if (MODEL_DOC_DEFINITION.equals(childEntry.getKey())) {
                model.setDoc(childParser.readValueAs(ClassDoc.class));
            } else if (FIELDS_DEFINITION.equals(childEntry.getKey())) {
                // The child parser is passed in as the parent so that its codec reaches the
                // per-field parsers.
                model.setFields(parseModelFieldsMap(modelName, childParser, childNode));
            } else {
                throw new RuntimeException(
                    String.format("非法结构体定义: %s, 未知字段: %s", modelName, childEntry.getKey()));
            }
        }

        // An object holding only "doc", or no keys at all, ends with no fields and is rejected
        // here.
        if (model.getFields() == null) {
            throw new RuntimeException(String.format("非法结构体定义: %s, 结构体未定义任何字段", modelName));
        }
        // The no-argument constructor sets no name, so the model name is applied once the loop has
        // finished.
        model.setClassName(modelName);
        return model;
    }
}
