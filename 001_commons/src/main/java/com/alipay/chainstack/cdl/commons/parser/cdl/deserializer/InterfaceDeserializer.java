/*
 * Builds an Interface from an object holding optional params, returns and doc keys, then checks
 * and cross-links them. params and returns may be written as an array of Field objects or as an
 * object mapping each name to a Field; the map form goes through parseInterfaceParamsMap, which
 * takes the names from the keys. Once every key is read, per-field doc descriptions are copied
 * into the InterfaceDoc and rule groups are checked: optional inputs are rejected, and so is any
 * rule group on a return.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.component.Field;
import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.doc.InterfaceDoc;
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
import java.util.Map;

/**
 * 合约接口反序列化器
 */
public class InterfaceDeserializer extends StdDeserializer<Interface> {

    private static final String  DOC_DEFINITION       = "doc";

    private static final String  PARAM_DEFINITION     = "params";

    private static final String  RETURN_DEFINITION    = "returns";

    public InterfaceDeserializer() {
        this(null);
    }

    public InterfaceDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Interface deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
                                                                                                      throws IOException {
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (node.isObject()) {
            // These are collected first and merged only after the loop, because doc may come after
            // params or returns in the JSON key order.
            Field[] params = null;
            Field[] returns = null;
            InterfaceDoc doc = null;
            Iterator<Map.Entry<String, JsonNode>> it = node.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                String fieldName = entry.getKey();
                JsonParser childParser = entry.getValue().traverse();
                childParser.setCodec(jsonParser.getCodec());
                if (PARAM_DEFINITION.equals(fieldName)) {
                    // A params value that is neither an object nor an array is skipped, which
                    // leaves params null and later yields an empty list.
                    if (entry.getValue().isObject()) {
                        params = parseInterfaceParamsMap(childParser, entry.getValue());
                    } else if (entry.getValue().isArray()) {
                        params = childParser.readValueAs(Field[].class);
                    }
                } else if (RETURN_DEFINITION.equals(fieldName)) {
                    if (entry.getValue().isObject()) {
                        returns = parseInterfaceParamsMap(childParser, entry.getValue());
                    } else if (entry.getValue().isArray()) {
                        returns = childParser.readValueAs(Field[].class);
                    }
                } else if (DOC_DEFINITION.equals(fieldName)) {
                    doc = childParser.readValueAs(InterfaceDoc.class);
                } else {
                    throw new RuntimeException(String.format("非法接口定义: 未知字段%s", fieldName));
                }
            }

            if (params != null) {
                for (Field param : params) {
                    // Per-param descriptions are recorded only when a doc block exists; with no
                    // doc key they are dropped.
                    if (doc != null && param.getDoc() != null && param.getDoc().getDescription() != null) {
                        doc.getParamDoc().put(param.getName(), param.getDoc().getDescription());
                    }
                    // Optional 类型不能作为输入参数进行传递
                    if (param.getRuleGroup() != null && param.getRuleGroup().isOptional()) {
                        throw new RuntimeException(String.format("非法接口输入字段定义: 接口字段%s不能为Optional", param.getName()));
                    }
                }
            }

            if (returns != null) {
                for (Field returnVar : returns) {
                    if (doc != null && returnVar.getDoc() != null && returnVar.getDoc().getDescription() != null) {
                        // Each return with a description overwrites returnDoc, so when two returns
                        // are described, the second one's text is kept.
                        doc.setReturnDoc(returnVar.getDoc().getDescription());
                    }
                    // RuleGroup必须置空
                    if (returnVar.getRuleGroup() != null) {
                        throw new RuntimeException(String.format("非法接口返回字段定义: Return字段%s不能配置校验规则",
                            returnVar.getName()));
                    }
                }
            }

            Interface interfaceInfo = new Interface();
            // An absent params or returns key yields an empty list rather than null.
            interfaceInfo.setParams(params == null ? Lists.newArrayList() : Lists.newArrayList(params));
            interfaceInfo.setReturns(returns == null ? Lists.newArrayList() : Lists.newArrayList(returns));
            interfaceInfo.setDoc(doc);
            return interfaceInfo;
        } else {
            throw new RuntimeException(String.format("非法接口定义: %s", node.toString()));
        }
    }

    /**
     * Converts the map form, e.g. {"amount": {...}, "to": {...}}, into Field objects in the key
     * order the tree reports, naming each from its key.
     */
    private static Field[] parseInterfaceParamsMap(JsonParser parentParser, JsonNode node) throws IOException {
        JsonParser childParser = node.traverse();
        childParser.setCodec(parentParser.getCodec());
        List<Field> fields = new ArrayList<>();
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> childEntry = it.next();
            String fieldName = childEntry.getKey();
            // Names must be lower camel as judged by CDLStringUtils, and the first bad key aborts
            // the whole interface.
            if (!CDLStringUtils.isLowerCamel(fieldName)) {
                throw new RuntimeException(String.format("非法接口参数定义: %s, 必须为小写驼峰格式", fieldName));
            }
            JsonParser fieldParser = childEntry.getValue().traverse();
            fieldParser.setCodec(childParser.getCodec());
            Field field = fieldParser.readValueAs(Field.class);
            // The map key always replaces any name given inside the field body.
            field.setName(fieldName);
            fields.add(field);
        }

        return fields.toArray(new Field[0]);
    }
}
