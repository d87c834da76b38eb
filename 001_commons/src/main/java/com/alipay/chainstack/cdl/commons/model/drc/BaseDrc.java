/*
 * Serves as the shared base for DRC definitions, keeping interfaces, models and logs in name-keyed
 * maps that start empty and are left out of JSON binding. It exposes these maps directly through
 * the Drc getters, with the model map returned by getTypes. Only the interface map has a setter,
 * so subclasses change the others through the protected fields.
 */
package com.alipay.chainstack.cdl.commons.model.drc;

import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.component.Log;
import com.alipay.chainstack.cdl.commons.model.component.Model;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseDrc implements Drc {
    @JsonIgnore
    protected Map<String, Interface> interfaces   = new HashMap<>();

    @JsonIgnore
    protected Map<String, Model>     models       = new HashMap<>();

    @JsonIgnore
    protected Map<String, Log>       logs         = new HashMap<>();

    @Override
    public Map<String, Interface> getInterfaces() {
        return interfaces;
    }

    @Override
    public Map<String, Model> getTypes() {
        return models;
    }

    @Override
    public Map<String, Log> getLogs() {
        return logs;
    }

    public void setInterfaces(Map<String, Interface> interfaces) {
        this.interfaces = interfaces;
    }
}
