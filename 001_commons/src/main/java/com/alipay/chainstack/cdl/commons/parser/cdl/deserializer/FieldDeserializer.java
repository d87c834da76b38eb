/*
 * Builds a Field either from a compact "name:type[:rule]" string or from an object with type,
 * validation and doc keys. Both forms tag the field with the contract type taken from the
 * deserialization context. In the object form, a validation string is parsed into rule objects
 * against the full CDL type, so the type must be known by the time validation is handled. Any
 * other JSON shape, a wrong part count or an unknown key fails with a RuntimeException.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.model.component.Field;
import com.alipay.chainstack.cdl.commons.model.doc.FieldDoc;
import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;
import com.alipay.chainstack.cdl.commons.model.validation.BaseRule;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.alipay.chainstack.cdl.commons.validation.RuleParser;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 字段反序列化器
 */
public class FieldDeserializer extends BaseCdlDeserializer<Field>{

    /**
     * String.split drops trailing empty parts, so "amount:int:" yields 2 parts and is treated as
     * having no rule.
     */
    private static final String  PROPERTY_DELIMINATOR                 = ":";

    private static final String  STRUCTURAL_FIELD_TYPE_DEFINITION     = "type";

    private static final String  STRUCTURAL_FIELD_VALIDATION_DEFINITION = "validation";

    private static final String  STRUCTURAL_FIELD_DOC_DEFINITION      = "doc";

    /**
     * A rule containing ':' itself would raise the part count above 3 and be rejected.
     */
    private static final int     MAX_PROPERTY_NUM                     = 3;

    private static final int     MIN_PROPERTY_NUM                     = 2;

    /**
     * These are positions in the split array: name, then type, then the optional rule.
     */
    private static final int     FIELD_NAME_PLACE_HOLDER              = 0;

    private static final int     FIELD_TYPE_PLACE_HOLDER              = 1;

    private static final int     FIELD_VALIDATION_RULE_PLACE_HOLDER   = 2;

    public FieldDeserializer() {
        this(null);
    }

    public FieldDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Field deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // The contract type is resolved before the tree is read so that both forms stamp the same
        // value on the Field.
        ContractTypeEnum contractType = getContractType(deserializationContext);
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        if (node.isTextual()) {
            return parseStringField(contractType, node.textValue());
        } else if (node.isObject()) {
            return parseStructuralField(contractType, jsonParser, node);
        } else {
            throw new RuntimeException(String.format("非法结构体字段定义: %s", node.toString()));
        }
    }

    /**
     * Walks the object's keys in order, and each value gets its own tree parser sharing the outer
     * codec. Only type, validation and doc are accepted.
     */
    private static Field parseStructuralField(ContractTypeEnum contractType, JsonParser jsonParser, JsonNode node) throws IOException {
        Field field = new Field().setContractType(contractType);
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            String fieldName = entry.getKey();
            JsonNode childNode = entry.getValue();
            JsonParser childParser = childNode.traverse();
            childParser.setCodec(jsonParser.getCodec());
            if (STRUCTURAL_FIELD_TYPE_DEFINITION.equals(fieldName)) {
                // If a validation key came first, it has already loaded the type, so a later type
                // key is skipped rather than read twice.
                if (field.getCdlType() == null) {
                    field.setCdlType(childParser.readValueAs(String.class));
                }
            } else if (STRUCTURAL_FIELD_VALIDATION_DEFINITION.equals(fieldName)) {
                String fieldType = field.getCdlType();
                if (fieldType == null) {
                    // When validation precedes type, e.g. {"validation": "...", "type": "int"},
                    // the type is looked up ahead of time because rule parsing needs it.
                    if (!node.has(STRUCTURAL_FIELD_TYPE_DEFINITION)) {
                        throw new RuntimeException(String.format("非法字段定义: 未定义%s", STRUCTURAL_FIELD_TYPE_DEFINITION));
                    }
                    JsonParser fieldTypeParser = node.get(STRUCTURAL_FIELD_TYPE_DEFINITION).traverse();
                    fieldTypeParser.setCodec(jsonParser.getCodec());
                    fieldType = fieldTypeParser.readValueAs(String.class);
                    field.setCdlType(fieldType);
                }
                String ruleString = childParser.readValueAs(String.class);
                // A JSON null validation value leaves both the raw rule and the parsed rules
                // unset.
                if (ruleString != null) {
                    field.setRawValidationRule(ruleString);
                    field.setRules(parseRules(contractType, fieldType, ruleString));
                }
            } else if (STRUCTURAL_FIELD_DOC_DEFINITION.equals(fieldName)) {
                field.setDoc(childParser.readValueAs(FieldDoc.class));
            } else {
                throw new RuntimeException(String.format("非法字段定义: 未知属性%s", fieldName));
            }
        }
        return field;
    }

    /**
     * 规定字符串定义的参数特征分割符为':'
     */
    private static Field parseStringField(ContractTypeEnum contractType, String rawField) {
        // For example, "balance:uint:>0" gives 3 parts and "balance:uint" gives 2, while "balance"
        // or "a:b:c:d" fail the 2 to 3 bound.
        String[] split = rawField.split(PROPERTY_DELIMINATOR);
        if (split.length < MIN_PROPERTY_NUM || split.length > MAX_PROPERTY_NUM) {
            // 2~3个属性为有效取值
            throw new RuntimeException(String.format("非法参数定义：%s，请遵循'参数名:类型:[校验规则]'的规则定义参数", rawField));
        }
        String fieldName = split[FIELD_NAME_PLACE_HOLDER];
        // Only the name is checked for naming style here; the type string is passed on as written.
        if (!CDLStringUtils.isLowerCamel(fieldName)) {
            throw new RuntimeException(String.format("命名不规范，参数名称需为小驼峰命名: %s", fieldName));
        }
        String fieldType = split[FIELD_TYPE_PLACE_HOLDER];
        String rawValidationRule = null;
        // The rule is present only when there is a third part; otherwise it stays null.
        if (split.length > FIELD_VALIDATION_RULE_PLACE_HOLDER) {
            rawValidationRule = split[FIELD_VALIDATION_RULE_PLACE_HOLDER];
        }
        // The string form carries no doc, so that argument is null. The raw rule is handed to the
        // constructor unparsed.
        return new Field(fieldName, fieldType, rawValidationRule, null, contractType);
    }

    private static List<BaseRule> parseRules(ContractTypeEnum contractType, String fieldType, String ruleString) {
        // The field type string is first resolved through CDLTypeFactory for the given contract
        // type, so the RuleParser sees the full type rather than its bare name.
        RuleParser parser = new RuleParser();
        // 使用完整的类型信息解析表达式
        return parser.parse(CDLTypeFactory.get().getCDLType(contractType, fieldType), ruleString);
    }
}
