/*
 * Holds lifecycle entries as a map from key to Interface definition, which Jackson fills from
 * parsed input.
 */
package com.alipay.chainstack.cdl.commons.model.component;

import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.AldabaLifecycleDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Map;

public class Aldaba {

  /**
   * AldabaLifecycleDeserializer builds this map instead of default Jackson binding; the setter
   * stores the given map as is.
   */
  @JsonDeserialize(using = AldabaLifecycleDeserializer.class)
  private Map<String, Interface> lifecycle;

  public Map<String, Interface> getLifecycle() {
    return lifecycle;
  }

  public void setLifecycle(Map<String, Interface> lifecycle) {
    this.lifecycle = lifecycle;
  }
}
