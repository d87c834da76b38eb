/*
 * Describes the security DRC (number 828), which carries built-in meta and has no sub-elements.
 * Its hooks return fixed C++ text: an init call on OwnableContract, the name of an
 * exported-interfaces macro, and the contract class name.
 */
package com.alipay.chainstack.cdl.commons.model.drc;

import java.util.List;

/**
 * Define Security representation.
 *
 */
public class SecurityDrc extends BaseDrc {

    /**
     * Drc name.
     */
    public static final String NAME   = "security";

    /**
     * Drc Number.
     */
    public static final int    NUMBER = 828;

    @Override
    public List<Object> getSubElements() {
        // Returns null rather than an empty list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public String initFunc() {
        return "cstack::drc::security::OwnableContract::Init();";
    }

    @Override
    public String exportedInterfaces() {
        return "DRC828_EXPORT_CSTACK_INTERFACES";
    }

    @Override
    public String contractClass() {
        return "cstack::drc::security::DRC828Contract";
    }

    @Override
    public void merge(Drc another) {
        // Merging is a no-op for this drc.
        return;
    }

    @Override
    public boolean hasBuiltInMeta() {
        return true;
    }

    @Override
    public Integer getNumber() {
        return NUMBER;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
