/*
 * Keeps a string-keyed map of values that subclasses share and extend. add checks its key and
 * value through AssertUtils before storing, while addAll only checks the map itself, so its
 * entries skip those checks.
 */
package com.alipay.chainstack.cdl.commons.context;

import com.alipay.chainstack.commons.utils.AssertUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * base mutable context, not thread safe
 */
public abstract class BaseMutableContext {

  protected Map<String, Object> contextHolder = new HashMap<>();

  public void add(String key, Object value) {
    AssertUtils.mustNotBeEmpty(key, "context key cannot be empty");
    AssertUtils.mustNotBeNull(value, "context value cannot be null");

    // A repeated key replaces the earlier value.
    contextHolder.put(key, value);
  }

  public void addAll(Map<String, Object> values) {
    AssertUtils.mustNotBeNull(values, "context values cannot be null");
    contextHolder.putAll(values);
  }

  public Object get(String key) {
    AssertUtils.mustNotBeEmpty(key, "context key cannot be empty");
    return contextHolder.get(key);
  }

  public boolean has(String key) {
    // A null or empty key gives false here, where get would reject it.
    if (StringUtils.isEmpty(key) || !contextHolder.containsKey(key)) {
      return false;
    }
    return true;
  }

  public Map<String, Object> getAll() {
    // Returns the live backing map, so changes made through it change this context.
    return contextHolder;
  }
}
