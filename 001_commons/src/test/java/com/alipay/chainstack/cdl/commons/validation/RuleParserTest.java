/*
 * Checks that RuleParser turns a bracketed rule string for a CDL type of a given contract platform
 * into BaseRule objects whose C++ statements match expected text. It also checks that nested each
 * and group rules land in a RuleGroup, and that malformed or type-mismatched rules raise a
 * RuntimeException. The helpers build the type through CDLTypeFactory, collect the statements of
 * every parsed rule in parse order, and assert on part of the failure message.
 */
package com.alipay.chainstack.cdl.commons.validation;

import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;
import com.alipay.chainstack.cdl.commons.model.types.CDLTypeFactory;
import com.alipay.chainstack.cdl.commons.model.validation.BaseRule;
import com.alipay.chainstack.cdl.commons.model.validation.RuleGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * parse validation rules and emit C++ checks; rules that must be rejected.
 */
public class RuleParserTest {

    private static CDLType type(ContractTypeEnum contractType, String cdlType) {
        return CDLTypeFactory.get().getCDLType(contractType, cdlType);
    }

    /**
     * The field is passed twice: quoted, as the C++ string literal used in messages, and bare, as
     * the C++ variable name. Statements are appended in rule order, so "[notblank, length=1...32]"
     * yields the NotBlankCheck line before the three size lines.
     */
    private static List<String> cpp(CDLType type, String rule, String field) {
        List<String> statements = new ArrayList<>();
        for (BaseRule baseRule : new RuleParser().parse(type, rule)) {
            statements.addAll(baseRule.getCppStatement("\"" + field + "\"", field));
        }
        return statements;
    }

    /**
     * Any RuntimeException passes only if its message contains the expected part, and a parse that
     * returns normally fails the test. The actual message is the assertion text, so a wrong
     * message shows up in the report.
     */
    private static void assertRejected(CDLType type, String rule, String expectedMessagePart) {
        try {
            new RuleParser().parse(type, rule);
            fail("rule should be rejected: " + rule);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expectedMessagePart));
        }
    }

    @Test
    public void emitsCppChecks() {
        CDLType string = type(ContractTypeEnum.MYCHAIN_CPPWASM, "string");
        // The range 1...32 becomes two uint64_t locals named field_min and field_max, passed by
        // address to SizeCheck against name.size(). Single and double quotes around prefix and
        // suffix values both come out as a double-quoted C++ literal.
        assertEquals(Arrays.asList(
            "Validator::NotBlankCheck<std::string>(\"name\", name);",
            "uint64_t name_min = 1;",
            "uint64_t name_max = 32;",
            "Validator::SizeCheck<uint64_t>(\"name\", &name_min, &name_max, name.size());",
            "Validator::PrefixCheck(\"name\", name, \"T\");",
            "Validator::SuffixCheck(\"name\", name, \"x\");"),
            cpp(string, "[notblank, length=1...32, prefix=\"T\", suffix='x']", "name"));

        // For a uint32 field, value=0...150 declares bounds of the field's own C++ type and
        // applies RangeCheck to the value itself, not to a size.
        assertEquals(Arrays.asList(
            "uint32_t age_min = 0;",
            "uint32_t age_max = 150;",
            "Validator::RangeCheck<uint32_t>(\"age\", &age_min, &age_max, age);"),
            cpp(type(ContractTypeEnum.MYCHAIN_CPPWASM, "uint32"), "[value=0...150]", "age"));

        // The same parser also serves the Aldaba platform, here emitting a single ContainCheck
        // with no setup lines.
        assertEquals(Arrays.asList("Validator::ContainCheck(\"name\", name, \"@\");"),
            cpp(type(ContractTypeEnum.ALDABA_CPPWASM, "string"), "[contains=\"@\"]", "name"));
    }

    @Test
    public void parsesNestedRules() {
        CDLType tags = type(ContractTypeEnum.MYCHAIN_CPPWASM, "[string]");
        // For an array type, each holds the rules for its elements, and length=...10 gives only an
        // upper bound. The flattened each group renders with whatever element name is passed in,
        // here tag.
        RuleGroup each = new RuleGroup(new RuleParser().parse(tags, "[each=[notblank], length=...10]"));
        assertEquals(1, each.getEachRules().size());
        assertEquals(Arrays.asList("Validator::NotBlankCheck<std::string>(\"tag\", tag);"),
            each.getFlattenEachRulesAsGroup().getRuleList().get(0).getCppStatement("\"tag\"", "tag"));

        CDLType name = type(ContractTypeEnum.MYCHAIN_CPPWASM, "string");
        // A group entry names an interface, UpdateUser, in which the field is listed as optional.
        RuleGroup group = new RuleGroup(new RuleParser().parse(name, "[notblank, group=[UpdateUser=[optional]]]"));
        assertEquals(Arrays.asList("UpdateUser"), group.getOptionalInterfaces());
    }

    @Test
    public void rejectsBadRules() {
        CDLType string = type(ContractTypeEnum.MYCHAIN_CPPWASM, "string");
        // In order, the cases are: a missing opening bracket, an unclosed nested bracket, a
        // misspelled rule name, a range wrapped in brackets, prefix on a uint8, and each on a
        // plain string. Each expected message is matched as a substring.
        assertRejected(string, "notblank", "must start with '['");
        assertRejected(string, "[each=[notblank]", "bracket not match");
        assertRejected(string, "[lenght=1...3]", "不支持的参数验证方式");
        assertRejected(string, "[length=[1...3]]", "invalid range");
        assertRejected(type(ContractTypeEnum.MYCHAIN_CPPWASM, "uint8"), "[prefix=\"a\"]", "仅支持string");
        assertRejected(string, "[each=[notblank]]", "each仅支持map，array");
    }
}
