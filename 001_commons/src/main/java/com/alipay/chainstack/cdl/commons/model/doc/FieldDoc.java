/*
 * Holds one field's documentation as a list of description lines. Jackson builds it with
 * FieldDocDeserializer instead of default bean binding, and the setter returns the instance so
 * that calls can be chained.
 */
package com.alipay.chainstack.cdl.commons.model.doc;

import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.FieldDocDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonDeserialize(using = FieldDocDeserializer.class)
@SuppressWarnings({ "PMD.CommentSize", "PMD.BeanMembersShouldSerialize", "PMD.MethodReturnsInternalArray" })
public class FieldDoc {
    private List<String> description;

    public List<String> getDescription() {
        return description;
    }

    /**
     * Set the description.
     *
     * @param description description
     * @return this
     */
    public FieldDoc setDescription(List<String> description) {
        this.description = description;
        return this;
    }
}
