/*
 * Describes one business view parsed from CDL: a name, version, fields, class doc, extensions and
 * the CDL context it belongs to. Jackson builds it through BizViewDeserializer, and the name
 * getters derive other casings of the name for generated code. Most setters return the instance so
 * calls can be chained.
 */
package com.alipay.chainstack.cdl.commons.model.component;

import com.alipay.chainstack.cdl.commons.context.CDLContext;
import com.alipay.chainstack.cdl.commons.model.doc.ClassDoc;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.BizViewDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.CaseFormat;

import java.util.List;

/**
 * Jackson builds instances with BizViewDeserializer rather than binding fields by name.
 */
@JsonDeserialize(using = BizViewDeserializer.class)
public class BizView {

  /* The name of the BizView */
  private String name;
  /* The version of the BizView */
  private String version;
  /* The fields(properties) of the BizView */
  private List<Field> fields;
  /* The comments intended to go on the class decl. */
  private ClassDoc doc;
  /* The extensions of the BizView */
  private BizViewExtensions extensions;

  /* The CDL context this BizView belongs to */
  private CDLContext cdlContext;

  public String getName() {
    return name;
  }

  /**
   * Treats name as UpperCamel, so "OrderInfo" gives "order_info"; Guava's CaseFormat throws
   * NullPointerException if name is still null.
   */
  public String getNameLowerUnderscore() {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, name);
  }

  /**
   * With name "OrderInfo", this gives "ORDER_INFO".
   */
  public String getNameUpperUnderscore() {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, name);
  }

  /**
   * With name "OrderInfo", this gives "orderInfo".
   */
  public String getNameLowerCamel() {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, name);
  }

  public BizViewExtensions getExtensions() {
    return extensions;
  }

  /**
   * Unlike setName, setVersion, setFields and setDoc, this returns void and cannot be chained.
   */
  public void setExtensions(BizViewExtensions extensions) {
    this.extensions = extensions;
  }

  public ClassDoc getDoc() {
    return doc;
  }

  /**
   * Returns this so it can be chained with setName, setVersion and setFields.
   */
  public BizView setDoc(final ClassDoc doc) {
    this.doc = doc;
    return this;
  }

  public BizView setName(final String name) {
    this.name = name;
    return this;
  }

  public String getVersion() {
    return version;
  }

  public BizView setVersion(final String version) {
    this.version = version;
    return this;
  }

  public List<Field> getFields() {
    return fields;
  }

  public BizView setFields(final List<Field> fields) {
    this.fields = fields;
    return this;
  }

  public CDLContext getCdlContext() {
    return cdlContext;
  }

  /**
   * Returns void, like setExtensions, so it ends a chain.
   */
  public void setCdlContext(final CDLContext cdlContext) {
    this.cdlContext = cdlContext;
  }
}
