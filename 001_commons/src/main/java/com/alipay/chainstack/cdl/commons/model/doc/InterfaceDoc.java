package com.alipay.chainstack.cdl.commons.model.doc;

import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.InterfaceDocDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonDeserialize(using = InterfaceDocDeserializer.class)
@SuppressWarnings({ "PMD.CommentSize", "PMD.BeanMembersShouldSerialize", "PMD.MethodReturnsInternalArray" })
public class InterfaceDoc {
    private List<String>                  description;
    private final Map<String, List<String>> paramDoc = new HashMap<>();
    private List<String>                  returnDoc;
    private boolean                       readOnly;
    private boolean                       externalCall;

    public List<String> getDescription() {
        return description;
    }

    /**
     * Set the description.
     *
     * @param description description
     * @return this
     */
    public InterfaceDoc setDescription(List<String> description) {
        this.description = description;
        return this;
    }

    public Map<String, List<String>> getParamDoc() {
        return paramDoc;
    }

    /**
     * Add all entries of the given map to the parameter docs.
     *
     * @param paramDoc paramDoc
     * @return this
     */
    public InterfaceDoc setParamDoc(Map<String, List<String>> paramDoc) {
        if (paramDoc != null) {
            this.paramDoc.putAll(paramDoc);
        }
        return this;
    }

    public List<String> getReturnDoc() {
        return returnDoc;
    }

    /**
     * Set the return doc.
     *
     * @param returnDoc returnDoc
     * @return this
     */
    public InterfaceDoc setReturnDoc(List<String> returnDoc) {
        this.returnDoc = returnDoc;
        return this;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Set the read-only flag.
     *
     * @param readOnly readOnly
     * @return this
     */
    public InterfaceDoc setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public boolean isExternalCall() {
        return externalCall;
    }

    /**
     * Set the external-call flag.
     *
     * @param externalCall externalCall
     * @return this
     */
    public InterfaceDoc setExternalCall(boolean externalCall) {
        this.externalCall = externalCall;
        return this;
    }
}
