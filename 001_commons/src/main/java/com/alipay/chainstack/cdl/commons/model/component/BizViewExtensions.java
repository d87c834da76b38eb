package com.alipay.chainstack.cdl.commons.model.component;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * free-form extensions of a BizView: every key under {@code extensions} is kept as it is.
 *
 */
public class BizViewExtensions {

    /**
     * A LinkedHashMap keeps keys in the order they were read, so writing them back emits them in
     * that same order.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnySetter
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }
}
