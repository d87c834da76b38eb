package com.alipay.chainstack.cdl.commons.model.drc;

import java.util.List;

/**
 * Define DigitalAsset representation.
 *
 */
public class DigitalAssetDrc extends BaseDrc {

    /**
     * drc name.
     */
    public static final String NAME   = "digital_asset";

    /**
     * drc number.
     */
    public static final int    NUMBER = 721;

    /**
     * meta information.
     */
    private Meta               meta;

    /**
     * Getter of meta.
     *
     * @return meta
     */
    public Meta getMeta() {
        return meta;
    }

    /**
     * Setter of meta.
     *
     * @param meta meta.
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    @Override
    public List<Object> getSubElements() {
        return null;
    }

    @Override
    public String initFunc() {
        return String.format("cstack::drc::digital_asset::DRC721Contract::Init(\"%s\", \"%s\");", meta.name,
            meta.symbol);
    }

    @Override
    public String exportedInterfaces() {
        return "DRC721_EXPORT_CSTACK_INTERFACES";
    }

    @Override
    public String contractClass() {
        return "cstack::drc::digital_asset::DRC721Contract";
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

    /**
     * Metadata of drc 721.
     */
    public static class Meta {
        /**
         * name.
         */
        private String name;

        /**
         * symbol.
         */
        private String symbol;

        /**
         * Getter of name.
         *
         * @return string
         */
        public String getName() {
            return name;
        }

        /**
         * Setter of name.
         *
         * @param name name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Getter of symbol.
         *
         * @return string
         */
        public String getSymbol() {
            return symbol;
        }

        /**
         * Setter of symbol.
         *
         * @param symbol symbol
         */
        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }
    }
}
