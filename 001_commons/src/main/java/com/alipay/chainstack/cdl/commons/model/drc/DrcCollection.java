package com.alipay.chainstack.cdl.commons.model.drc;

import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.google.common.base.CaseFormat;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Drc collection.
 *
 */
public class DrcCollection {

    /**
     * drc collection.
     */
    private Map<SupportedDrcs, Drc> drcCollection;

    /**
     * Getter of drcCollection.
     *
     * @return map
     */
    public Map<SupportedDrcs, Drc> getDrcCollection() {
        return drcCollection;
    }

    /**
     * Setter of drcCollection.
     *
     * @param drcCollection drcCollection
     */
    public void setDrcCollection(Map<SupportedDrcs, Drc> drcCollection) {
        this.drcCollection = drcCollection;
    }

    /**
     * Whether collection contains drc number or name.
     *
     * @param drc drc number or name
     * @return bool
     */
    public boolean hasDrc(String drc) {
        SupportedDrcs actualDrc = SupportedDrcs.getDrc(drc);
        return hasDrc(actualDrc);
    }

    /**
     * Whether collection contains the drc.
     *
     * @param drc {@link SupportedDrcs}
     * @return bool
     */
    public boolean hasDrc(SupportedDrcs drc) {
        if (drc == null) {
            return false;
        }
        return drcCollection.containsKey(drc);
    }

    /**
     * Returns formatted string of inheritance code in the contract.
     *
     * @return string
     */
    public String getContractDrcBaseClasses() {
        Set<String> contractClasses = new LinkedHashSet<>();
        if (drcCollection != null) {
            for (Drc drc : drcCollection.values()) {
                if (!StringUtils.isEmpty(drc.contractClass())) {
                    contractClasses.add(drc.contractClass());
                }
            }
        }

        // add base class
        if (contractClasses.isEmpty()) {
            contractClasses.add("Contract");
        }

        return contractClasses.stream().map(c -> String.format("public %s", c)).collect(Collectors.joining(", "));
    }

    /**
     * Get drc object with drc name or number.
     *
     * @param drc drc number or name
     * @return drc object
     */
    public Drc getDrc(String drc) {
        return getDrc(SupportedDrcs.getDrc(drc));
    }

    /**
     * Get drc object.
     *
     * @param drc {@link SupportedDrcs}
     * @return drc object
     */
    public Drc getDrc(SupportedDrcs drc) {
        if (drc == null) {
            return null;
        }
        return drcCollection.get(drc);
    }

    /**
     * Merge another drc collection.
     *
     * @param another another drc collection
     */
    public void merge(DrcCollection another) {
        if (another == null || another.drcCollection == null) {
            return;
        }

        // 1. merge drc content
        for (SupportedDrcs drc : another.drcCollection.keySet()) {
            if (!this.drcCollection.containsKey(drc)) {
                this.drcCollection.put(drc, another.getDrc(drc));
            } else {
                this.drcCollection.get(drc).merge(another.getDrc(drc));
            }
        }
    }

    /**
     * Supported drcs.
     */
    public enum SupportedDrcs {
        /**
         * Biz view drc.
         */
        BIZVIEW_DRC(BizViewDrc.NUMBER, BizViewDrc.NAME, BizViewDrc.class),

        /**
         * Security drc.
         */
        SECURITY_DRC(SecurityDrc.NUMBER, SecurityDrc.NAME, SecurityDrc.class),

        /**
         * Digital asset drc.
         */
        DIGITAL_ASSET_DRC(DigitalAssetDrc.NUMBER, DigitalAssetDrc.NAME, DigitalAssetDrc.class);

        /**
         * drc number.
         */
        private final int number;

        /**
         * drc name.
         */
        private final String name;

        /**
         * drc class.
         */
        private final Class<? extends Drc> clazz;

        /**
         * drc package name.
         */
        private final String packageName;

        SupportedDrcs(int drcNumber, String drcName, Class<? extends Drc> drcClass) {
            this.name = drcName;
            this.number = drcNumber;
            this.clazz = drcClass;
            this.packageName =
                String.format("drc-%d-%s", drcNumber,
                    CDLStringUtils.anyCaseToAnyCase(drcName, CaseFormat.LOWER_HYPHEN));
        }

        /**
         * Getter of number.
         *
         * @return int
         */
        public int getNumber() {
            return number;
        }

        /**
         * Getter of name.
         *
         * @return string
         */
        public String getName() {
            return name;
        }

        /**
         * Getter of clazz.
         *
         * @return Class<? extends Drc>
         */
        public Class<? extends Drc> getClazz() {
            return clazz;
        }

        /**
         * Getter of packageName.
         *
         * @return String
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * Returns {@link SupportedDrcs} by number or name.
         *
         * @param drc drc number or name （ignore character case）
         * @return Drc Data Type Enum
         */
        public static SupportedDrcs getDrc(String drc) {
            try {
                return getDrcByNumber(Integer.parseInt(drc));
            } catch (Exception e) {
                return getDrcByName(drc);
            }
        }

        /**
         * Returns {@link SupportedDrcs} by number.
         *
         * @param drcNumber drc number
         * @return Drc Data Type Enum
         */
        public static SupportedDrcs getDrcByNumber(int drcNumber) {
            for (SupportedDrcs drc : SupportedDrcs.values()) {
                if (drc.number == drcNumber) {
                    return drc;
                }
            }
            return null;
        }

        /**
         * Returns {@link SupportedDrcs} by name.
         *
         * @param drcName drc name （ignore character case）
         * @return Drc Data Type
         */
        public static SupportedDrcs getDrcByName(String drcName) {
            for (SupportedDrcs drc : SupportedDrcs.values()) {
                if (drc.name.equalsIgnoreCase(drcName)) {
                    return drc;
                }
            }
            return null;
        }
    }
}
