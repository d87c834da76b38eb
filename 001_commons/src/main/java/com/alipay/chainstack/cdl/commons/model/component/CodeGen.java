/*
 * Groups the per-target code generation settings, read by Jackson from the "bal" and "plain_vo"
 * keys.
 */
package com.alipay.chainstack.cdl.commons.model.component;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CodeGen {
    /**
     * The JSON key names differ from the Java field names, so these annotations carry the mapping.
     */
    @JsonProperty("bal")
    private Bal bal;
    @JsonProperty("plain_vo")
    private PlainVO plainVO;

    public Bal getBal() {
        return bal;
    }

    public void setBal(Bal bal) {
        this.bal = bal;
    }

    public PlainVO getPlainVO() {
        return plainVO;
    }

    public void setPlainVO(PlainVO plainVO) {
        this.plainVO = plainVO;
    }
}
