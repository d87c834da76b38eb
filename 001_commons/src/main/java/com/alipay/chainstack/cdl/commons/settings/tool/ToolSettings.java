/*
 * Reads the tool-wide settings with the remote and local repository locations, and checks that the
 * remote one is an http or https URL. deserialize only copies text values and does not call
 * validate, so the URL check runs only when validate is called on its own.
 */
package com.alipay.chainstack.cdl.commons.settings.tool;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.settings.ISettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * settings of the chainstack tool itself (~/.chainstack/config/cstack-settings.yaml):
 * {@code {remote_repo: <http(s) url of the package repository>, local_repo: <folder of installed packages>}}.
 *
 */
public class ToolSettings implements ISettings {

    @JsonProperty("remote_repo")
    private String remoteRepo;

    @JsonProperty("local_repo")
    private String localRepo;

    public String getRemoteRepo() {
        return this.remoteRepo;
    }

    public String getLocalRepo() {
        return this.localRepo;
    }

    @Override
    public void validate() {
        // An absent remote repo passes.
        if (this.remoteRepo == null) {
            return;
        }
        try {
            // The URL constructor throws for text without a known protocol. A parsable URL with
            // another protocol, such as ftp, gets the same exception thrown by hand, so both cases
            // leave through one catch.
            String protocol = new URL(this.remoteRepo).getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                throw new MalformedURLException("protocol is not http(s)");
            }
        } catch (MalformedURLException e) {
            // Rethrown as REMOTE_REPO_FORMAT_ERROR with the cause attached.
            throw new ChainStackCdlException(ErrorCode.REMOTE_REPO_FORMAT_ERROR,
                String.format("invalid remote repo %s, not an http(s) url", this.remoteRepo), e);
        }
    }

    @Override
    public ToolSettings deserialize(final ParseContext context, final JsonNode node) {
        // Non-object input fails with LOAD_TOOL_CONFIG_FAIL, not the INVALID_SETTINGS used by the
        // network, key and template settings.
        if (node == null || !node.isObject()) {
            throw new ChainStackCdlException(ErrorCode.LOAD_TOOL_CONFIG_FAIL,
                String.format("invalid tool settings value %s, not object", node));
        }

        final JsonNode remoteRepoJson = node.get("remote_repo");
        if (remoteRepoJson != null && remoteRepoJson.isTextual()) {
            this.remoteRepo = remoteRepoJson.textValue();
        }
        final JsonNode localRepoJson = node.get("local_repo");
        if (localRepoJson != null && localRepoJson.isTextual()) {
            this.localRepo = localRepoJson.textValue();
        }

        return this;
    }
}
