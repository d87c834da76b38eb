/*
 * Describes a data model by class name, fields and class doc. It keeps an object name derived from
 * the class name. Identity depends only on the class name, so models with the same class name are
 * equal whatever their fields or doc.
 */
package com.alipay.chainstack.cdl.commons.model.component;

import com.alipay.chainstack.cdl.commons.model.doc.ClassDoc;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.google.common.base.CaseFormat;

import java.util.List;
import java.util.Objects;

public class Model {

  /* The class name of the model(object). */
  private String className;
  /* The object name, i.e. the class name with a lower-case first letter. */
  private String objectName;
  /* The fields(properties) of the model(object). */
  private List<Field> fields;
  /* The comments intended to go on the class decl. */
  private ClassDoc doc;

  public Model() {
  }

  /**
   * Derives objectName from className here, so callers only supply the class name.
   */
  public Model(final String className, final List<Field> fields, final ClassDoc classDoc) {
    this.className = className;
    this.doc = classDoc;
    this.objectName = CDLStringUtils.toLowerCaseFirstOne(className);
    this.fields = fields;
  }

  public ClassDoc getDoc() {
    return doc;
  }

  public Model setDoc(final ClassDoc classDoc) {
    this.doc = classDoc;
    return this;
  }

  public String getClassName() {
    return className;
  }

  /**
   * With className "AccountInfo", this gives "account_info".
   */
  public String getClassNameLowerUnderscore() {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, className);
  }

  /**
   * Recomputes objectName each time, so any earlier setObjectName value is overwritten.
   */
  public void setClassName(String className) {
    this.className = className;
    this.objectName = CDLStringUtils.toLowerCaseFirstOne(className);
  }

  public String getObjectName() {
    return objectName;
  }

  /**
   * Sets objectName on its own; a later setClassName replaces it.
   */
  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public List<Field> getFields() {
    return fields;
  }

  public void setFields(List<Field> fields) {
    this.fields = fields;
  }

  /**
   * Compares className only, so models with different fields or docs but the same className are
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Model model = (Model) o;
    return Objects.equals(className, model.className);
  }

  /**
   * Hashes className alone so that it agrees with equals.
   */
  @Override
  public int hashCode() {
    return Objects.hash(className);
  }
}
