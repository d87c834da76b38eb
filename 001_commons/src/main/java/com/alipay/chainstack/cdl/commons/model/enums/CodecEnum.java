/*
 * Names the supported codecs, each flagged as implemented or not.
 */
package com.alipay.chainstack.cdl.commons.model.enums;

public enum CodecEnum {
    /**
     * JSON
     */
    JSON(true),
    /**
     * MyBuffer
     */
    MyBuffer;

    private final boolean implemented;

    /**
     * Constants with no argument, such as MyBuffer, come through here and count as not
     * implemented.
     */
    CodecEnum() {
        this.implemented = false;
    }

    CodecEnum(boolean implemented) {
        this.implemented = implemented;
    }

    /**
     * isImplemented
     *
     * @return bool
     */
    public boolean isImplemented() {
        return implemented;
    }

    /**
     * The match is exact and case-sensitive on the constant name; a null or unknown name returns
     * null.
     */
    public static CodecEnum getValueByName(String codecName) {
        for (CodecEnum en : CodecEnum.values()) {
            if (en.name().equals(codecName)) {
                return en;
            }
        }
        return null;
    }
}
