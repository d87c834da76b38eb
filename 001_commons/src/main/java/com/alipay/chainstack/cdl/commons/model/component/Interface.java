/*
 * Describes one interface method: its name, its input fields (params), its output fields
 * (returns), an alias and a doc. It also holds three flags that say whether BAO methods, test
 * cases and parser methods are generated for it. Jackson builds it through InterfaceDeserializer.
 * The name getters derive other casings of the name, and the void and return helpers read params
 * and returns.
 */
package com.alipay.chainstack.cdl.commons.model.component;

import com.alipay.chainstack.cdl.commons.model.doc.InterfaceDoc;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.InterfaceDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.CaseFormat;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Jackson builds instances with InterfaceDeserializer rather than binding fields by name.
 */
@JsonDeserialize(using = InterfaceDeserializer.class)
public class Interface {

  /* The comments intended to go on the method decl. */
  private InterfaceDoc doc;
  /* The name of the interface */
  private String name;
  /* The fields(properties) of the request(input) object*/
  private List<Field> params;
  /* The fields(properties) of the response(output) object. */
  private List<Field> returns;
  /* The alias of the interface */
  private String alias;

  /**
   * All three generation flags start true, so each output is produced unless a caller turns it
   * off.
   */
  protected boolean generateBAOMethod = true;
  protected boolean generateTestCase = true;
  protected boolean generateParserMethod = true;

  /**
   * Starts with empty lists, so isVoidInput and isVoidOutput are both true until fields are added.
   */
  public Interface() {
    params = new ArrayList<>();
    returns = new ArrayList<>();
  }

  public Interface(String interfaceName) {
    this.name = interfaceName;
    this.params = new ArrayList<>();
    this.returns = new ArrayList<>();
  }

  /**
   * Stores the given lists as is, so they may be null; isVoidInput and isVoidOutput count null as
   * empty.
   */
  public Interface(String interfaceName, List<Field> params, List<Field> returns, InterfaceDoc doc) {
    this.name = interfaceName;
    this.params = params;
    this.returns = returns;
    this.doc = doc;
  }

  public InterfaceDoc getDoc() {
    return doc;
  }

  public Interface setDoc(final InterfaceDoc interfaceDoc) {
    this.doc = interfaceDoc;
    return this;
  }

  /**
   * The source and target format are the same, so Guava returns name unchanged.
   */
  public String getNameUpperCamel() {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.UPPER_CAMEL, name);
  }

  public String getNameLowerCamel() {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, name);
  }

  /**
   * With name "QueryBalance", this gives "query_balance".
   */
  public String getNameLowerUnderscore() {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, name);
  }

  /**
   * With name "QueryBalance", this gives "query-balance".
   */
  public String getNameLowerHyphen() {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_HYPHEN, name);
  }

  public String getName() {
    return name;
  }

  public List<Field> getParams() {
    return params;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParams(List<Field> params) {
    this.params = params;
  }

  public List<Field> getReturns() {
    return returns;
  }

  public boolean isVoidInput() {
    return CollectionUtils.isEmpty(this.params);
  }

  public boolean isVoidOutput() {
    return CollectionUtils.isEmpty(this.returns);
  }

  /**
   * True only with two or more returns; a null list or a single return gives false.
   */
  public boolean isMultiParamReturn() {
    return this.returns != null && this.returns.size() > 1;
  }

  /**
   * Gives the first return, or null when returns is null or empty; with several returns, the rest
   * are ignored.
   */
  public Field getReturn() {
    return isVoidOutput() ? null : returns.get(0);
  }

  public void setReturns(final List<Field> returns) {
    this.returns = returns;
  }

  public String getAlias() {
    return alias;
  }

  public Interface setAlias(final String alias) {
    this.alias = alias;
    return this;
  }

  public boolean isGenerateBAOMethod() {
    return generateBAOMethod;
  }

  /**
   * Returns this so the flag setters can be chained.
   */
  public Interface setGenerateBAOMethod(boolean generateBAOMethod) {
    this.generateBAOMethod = generateBAOMethod;
    return this;
  }

  public boolean isGenerateTestCase() {
    return generateTestCase;
  }

  public Interface setGenerateTestCase(boolean generateTestCase) {
    this.generateTestCase = generateTestCase;
    return this;
  }

  public boolean isGenerateParserMethod() {
    return generateParserMethod;
  }

  public Interface setGenerateParserMethod(boolean generateParserMethod) {
    this.generateParserMethod = generateParserMethod;
    return this;
  }
}
