/*
 * Field models one named member of a CDL contract: its raw type name, the CDLType resolved for the
 * contract type, optional validation rules parsed into a RuleGroup, and its documentation. Jackson
 * builds it through FieldDeserializer, and code can also use the full constructor or chain the
 * setters. setCdlType and setType keep the type name and the resolved type in step. setCdlType
 * resolves with the current contractType, so setContractType should come first. The name helpers
 * turn a lower-camel name into the other cases.
 */
package com.alipay.chainstack.cdl.commons.model.component;

import com.alipay.chainstack.cdl.commons.model.doc.FieldDoc;
import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;
import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;
import com.alipay.chainstack.cdl.commons.model.validation.BaseRule;
import com.alipay.chainstack.cdl.commons.model.validation.RuleGroup;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.FieldDeserializer;
import com.alipay.chainstack.cdl.commons.utils.CDLTypeUtils;
import com.alipay.chainstack.cdl.commons.validation.RuleParser;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.CaseFormat;
import com.google.common.base.Objects;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonDeserialize(using = FieldDeserializer.class)
public class Field {

    /* The contract type */
    private ContractTypeEnum contractType;
    /* The name of field */
    private String name;
    /* The cdl type name of the field */
    private String cdlType;
    /* The resolved CDLType object of the field */
    private CDLType type;
    /* The RuleGroup object of the field */
    private RuleGroup ruleGroup;
    /* The doc object of the field */
    private FieldDoc doc;
    /* The raw validation rule of this field */
    private String rawValidationRule;

    public Field() {
    }

    /**
     * The type is resolved once through the CDLTypeFactory singleton for the given contract type.
     * Rules are parsed only for a non-empty raw rule. Otherwise ruleGroup stays null.
     */
    public Field(String name, String cdlType, String rawValidationRule, FieldDoc fieldDoc, ContractTypeEnum contractType) {
        this.contractType = contractType;
        this.name = name;
        this.cdlType = cdlType;
        this.type = CDLTypeFactory.get().getCDLType(contractType, cdlType);
        this.rawValidationRule = rawValidationRule;
        this.doc = fieldDoc;

        if (!StringUtils.isEmpty(rawValidationRule)) {
            RuleParser ruleParser = new RuleParser();
            // The rules are parsed against the resolved type together with the raw rule text.
            List<BaseRule> validationRules = ruleParser.parse(CDLTypeFactory.get().getCDLType(contractType, cdlType), rawValidationRule);
            this.ruleGroup = new RuleGroup(validationRules);
        }
    }

    public Field setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * A null name leaves the previously resolved type in place, so cdlType and type can then
     * disagree.
     */
    public Field setCdlType(String cdlType) {
        this.cdlType = cdlType;
        if (cdlType != null) {
            this.type = CDLTypeFactory.get().getCDLType(this.contractType, cdlType);
        }
        return this;
    }

    /**
     * This mirrors setCdlType in the other direction: the name is taken from the type. A null type
     * keeps the old name.
     */
    public Field setType(CDLType type) {
        this.type = type;
        if (type != null) {
            this.cdlType = type.getCdlType();
        }
        return this;
    }

    /**
     * This always builds a new group and leaves rawValidationRule as it was, so the two can
     * describe different rules.
     */
    public Field setRules(List<BaseRule> validationRules) {
        this.ruleGroup = new RuleGroup(validationRules);
        return this;
    }

    public Field setRawValidationRule(String rawValidationRule) {
        this.rawValidationRule = rawValidationRule;
        return this;
    }

    /**
     * Setting null makes isOptional return false.
     */
    public Field setRuleGroup(RuleGroup ruleGroup) {
        this.ruleGroup = ruleGroup;
        return this;
    }

    public Field setDoc(FieldDoc doc) {
        this.doc = doc;
        return this;
    }

    public Field setContractType(ContractTypeEnum contractType) {
        this.contractType = contractType;
        return this;
    }

    public ContractTypeEnum getContractType() {
        return contractType;
    }

    /**
     * Each of the four type checks delegates to type, so type must be set before any of them is
     * called.
     */
    public boolean ifMap() {
        return type.ifMap();
    }

    public boolean ifArray() {
        return type.ifArray();
    }

    public boolean ifStruct() {
        return type.ifStruct();
    }

    public boolean ifBasic() {
        return type.ifBasic();
    }

    public String getRawValidationRule() {
        return rawValidationRule;
    }

    public String getName() {
        return name;
    }

    public FieldDoc getDoc() {
        return doc;
    }

    /**
     * Guava's CaseFormat reads the name as lower camel. For example, "userName" becomes
     * "user_name" here, "USER_NAME" in the next method and "UserName" in the one after.
     */
    public String getNameLowerUnderscore() {
        return CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, name);
    }

    public String getNameUpperUnderscore() {
        return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, name);
    }

    public String getNameUpperCamel() {
        return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, name);
    }

    /**
     * A lower-camel to lower-camel conversion returns the name unchanged.
     */
    public String getNameLowerCamel() {
        return CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_CAMEL, name);
    }

    public String getCdlType() {
        return cdlType;
    }

    public CDLType getType() {
        return type;
    }

    /**
     * The real type is worked out by CDLTypeUtils from the resolved type.
     */
    public CDLType getRealType() {
        return CDLTypeUtils.getRealType(type);
    }

    public RuleGroup getRuleGroup() {
        return ruleGroup;
    }

    /**
     * A field with no rule group counts as not optional.
     */
    public boolean isOptional() {
        return ruleGroup != null && ruleGroup.isOptional();
    }

    /**
     * This requires a non-null ruleGroup, which exists only when rules were parsed or set.
     */
    public List<String> getOptionalInterfaces() {
        return ruleGroup.getOptionalInterfaces();
    }

    /**
     * Basic types report their own contract type string. Any other kind, such as a map, array or
     * struct, is represented as "std::string".
     */
    public String getContractRawType() {
        return ifBasic() ? type.getContractType() : "std::string";
    }

    /**
     * Equality covers all seven fields, including the derived type and ruleGroup. Two fields with
     * the same name but different contract types are therefore unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Field)) {
            return false;
        }
        Field field = (Field) o;
        return  contractType == field.contractType &&
                Objects.equal(name, field.name) &&
                Objects.equal(cdlType, field.cdlType) &&
                Objects.equal(type, field.type) &&
                Objects.equal(ruleGroup, field.ruleGroup) &&
                Objects.equal(doc, field.doc) &&
                Objects.equal(rawValidationRule, field.rawValidationRule);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(contractType, name, cdlType, type, ruleGroup, doc, rawValidationRule);
    }

    @Override
    public String toString() {
        return "Field{" +
                "contract=" + contractType +
                ", name='" + name + '\'' +
                ", cdlType='" + cdlType + '\'' +
                ", type=" + type +
                ", ruleGroup=" + ruleGroup +
                ", doc=" + doc +
                ", rawValidationRule='" + rawValidationRule + '\'' +
                '}';
    }
}
