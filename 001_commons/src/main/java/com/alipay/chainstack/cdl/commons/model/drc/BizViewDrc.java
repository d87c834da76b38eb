/*
 * Describes the bizview DRC (number 1113), whose content is a name-keyed map of BizView objects
 * filled in by BizViewsDeserializer. It gives no init function, exported interfaces or contract
 * class, and it has no built-in meta.
 */
package com.alipay.chainstack.cdl.commons.model.drc;

import com.alipay.chainstack.cdl.commons.model.component.BizView;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.BizViewsDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Define BizView representation.
 *
 */
@JsonDeserialize(using = BizViewsDeserializer.class)
public class BizViewDrc extends BaseDrc {

    /**
     * drc name.
     */
    public static final String NAME   = "bizview";

    /**
     * drc number.
     */
    public static final int    NUMBER = 1113;

    /**
     * Map of BizViews.
     * Key = name / Value = BizView Representation.
     */
    private Map<String, BizView> bizViews;

    /**
     * Getter of bizViews.
     *
     * @return the biz view map.
     */
    public Map<String, BizView> getBizViews() {
        return bizViews;
    }

    /**
     * Sets biz views.
     *
     * @param bizViews the biz views
     */
    public void setBizViews(Map<String, BizView> bizViews) {
        this.bizViews = bizViews;
    }

    @Override
    public List<Object> getSubElements() {
        // Copies the values into a new list, so an unset map gives an empty list rather than null,
        // and callers can change the result without touching the map.
        return bizViews == null ? new ArrayList<>() : new ArrayList<>(this.bizViews.values());
    }

    @Override
    public String initFunc() {
        return null;
    }

    @Override
    public String exportedInterfaces() {
        return null;
    }

    @Override
    public String contractClass() {
        return null;
    }

    @Override
    public void merge(Drc another) {
        // A DRC of any other type is ignored, and this one stays unchanged.
        if (!(another instanceof BizViewDrc)) {
            return;
        }
        BizViewDrc converted = (BizViewDrc) another;

        // With no map of its own, this DRC takes the other's map object itself, so both then share
        // it. Otherwise the entries are added, and on a duplicate name the other DRC's BizView
        // replaces this one's.
        if (this.bizViews == null) {
            this.bizViews = converted.bizViews;
        } else if (converted.bizViews != null) {
            this.bizViews.putAll(converted.bizViews);
        }
    }

    @Override
    public boolean hasBuiltInMeta() {
        return false;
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
