/*
 * Describes one log entry from CDL: a topic name, its fields and a class doc. Jackson builds it
 * through LogDeserializer.
 */
package com.alipay.chainstack.cdl.commons.model.component;

import com.alipay.chainstack.cdl.commons.model.doc.ClassDoc;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.LogDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.CaseFormat;

import java.util.List;

/**
 * Jackson builds instances with LogDeserializer rather than binding fields by name.
 */
@JsonDeserialize(using = LogDeserializer.class)
public class Log {

  /* The comments intended to go on the log decl. */
  private ClassDoc doc;
  /* The topic name of the log */
  private String topicName;
  /* The fields(properties) of the Log*/
  private List<Field> fields;

  public void setTopicName(String topicName) {
    this.topicName = topicName;
  }

  public void setFields(List<Field> fields) {
    this.fields = fields;
  }

  public List<Field> getFields() {
    return fields;
  }

  public String getTopicName() {
    return topicName;
  }

  /**
   * Treats topicName as UpperCamel, so "TransferEvent" gives "transfer_event"; Guava throws
   * NullPointerException if topicName is null.
   */
  public String getTopicNameLowerUnderscore() {
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, topicName);
  }

  public ClassDoc getDoc() {
    return doc;
  }

  /**
   * Returns this so it can be chained, unlike setTopicName and setFields, which return void.
   */
  public Log setDoc(final ClassDoc logDoc) {
    this.doc = logDoc;
    return this;
  }
}
