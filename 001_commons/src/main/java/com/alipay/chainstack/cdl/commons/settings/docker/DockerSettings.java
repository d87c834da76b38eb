/*
 * Docker client settings holding a repository and a URL, read from a JSON object by deserialize.
 */
package com.alipay.chainstack.cdl.commons.settings.docker;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.settings.ISettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * docker client settings.
 *
 */
public class DockerSettings implements ISettings {

    @JsonProperty("repo")
    private String repo;

    @JsonProperty("url")
    private String url;

    /**
     * Nothing is checked; any repo or url, including null, is accepted.
     */
    @Override
    public void validate() {

    }

    public String getRepo() {
        return this.repo;
    }

    public void setRepo(String repo) {
        this.repo = repo;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public DockerSettings deserialize(final ParseContext context, final JsonNode node) {

        // Null or non-object input is rejected with INVALID_SETTINGS, and the message embeds the
        // node's text.
        if (node == null || !node.isObject()) {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                String.format("invalid docker settings value %s, not object", node));
        }

        final JsonNode repoJson = node.get("repo");
        // Keys that are absent or not strings leave the field unchanged, so calling deserialize on
        // an already filled object overwrites only the keys present.
        if (repoJson != null && repoJson.isTextual()) {
            this.repo = repoJson.textValue();
        }

        final JsonNode urlJson = node.get("url");
        if (urlJson != null && urlJson.isTextual()) {
            this.url = urlJson.textValue();
        }

        return this;
    }
}
