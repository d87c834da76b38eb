package com.alipay.chainstack.cdl.commons.model.doc;

import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.ClassDocDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonDeserialize(using = ClassDocDeserializer.class)
@SuppressWarnings({ "PMD.CommentSize", "PMD.BeanMembersShouldSerialize", "PMD.MethodReturnsInternalArray" })
public class ClassDoc {
    private String       version;
    private List<String> author;
    private String       contact;
    private List<String> description;
    private List<String> participant;

    public String getVersion() {
        return version;
    }

    /**
     * Set the version.
     *
     * @param version version
     * @return this
     */
    public ClassDoc setVersion(String version) {
        this.version = version;
        return this;
    }

    public List<String> getAuthor() {
        return author;
    }

    /**
     * Set the author.
     *
     * @param author author
     * @return this
     */
    public ClassDoc setAuthor(List<String> author) {
        this.author = author;
        return this;
    }

    public String getContact() {
        return contact;
    }

    /**
     * Set the contact.
     *
     * @param contact contact
     * @return this
     */
    public ClassDoc setContact(String contact) {
        this.contact = contact;
        return this;
    }

    public List<String> getDescription() {
        return description;
    }

    /**
     * Set the description.
     *
     * @param description description
     * @return this
     */
    public ClassDoc setDescription(List<String> description) {
        this.description = description;
        return this;
    }

    public List<String> getParticipant() {
        return participant;
    }

    /**
     * Set the participant.
     *
     * @param participant participant
     * @return this
     */
    public ClassDoc setParticipant(List<String> participant) {
        this.participant = participant;
        return this;
    }
}
