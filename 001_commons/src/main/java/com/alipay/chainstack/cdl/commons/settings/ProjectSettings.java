/*
 * Models the top-level project settings: name, contract type, integration language, and the nested
 * compiler, template, docker, codegen and network settings. It can be built in two ways.
 * newDefault fills in defaults and builds compiler and template settings directly. deserialize
 * reads each key from a JSON object and also records the contract type and integration language in
 * the shared ParseContext. The compiler and codegen factories read those context values to choose
 * which concrete settings class to build.
 */
package com.alipay.chainstack.cdl.commons.settings;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.lang.LanguageType;
import com.alipay.chainstack.cdl.commons.settings.codegen.CodegenSettingsFactory;
import com.alipay.chainstack.cdl.commons.settings.codegen.base.CodegenSettings;
import com.alipay.chainstack.cdl.commons.settings.compiler.CompilerSettingsFactory;
import com.alipay.chainstack.cdl.commons.settings.compiler.base.CompilerSettings;
import com.alipay.chainstack.cdl.commons.settings.docker.DockerSettings;
import com.alipay.chainstack.cdl.commons.settings.network.NetworkSettingsFactory;
import com.alipay.chainstack.cdl.commons.settings.network.base.NetworkSettings;
import com.alipay.chainstack.cdl.commons.settings.template.TemplateSettings;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProjectSettings implements ISettings {

    /**
     * Used by newDefault when the name passed in is null or empty.
     */
    private static final String DEFAULT_PROJECT_NAME = "ChainStackExample";

    @JsonProperty("name")
    private String name;

    @JsonProperty("contract_type")
    private String contractType;

    @JsonProperty("integration_lang")
    private String integrationLang;

    @JsonProperty("compiler")
    private CompilerSettings compiler;

    @JsonProperty("template")
    private TemplateSettings template;

    @JsonProperty("networks")
    private Map<String, NetworkSettings> networks;

    @JsonProperty("codegen")
    private CodegenSettings codegen;

    @JsonProperty("docker")
    private DockerSettings docker;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContractType() {
        return this.contractType;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public String getIntegrationLang() {
        return this.integrationLang;
    }

    public void setIntegrationLang(String integrationLang) {
        this.integrationLang = integrationLang;
    }

    public CompilerSettings getCompiler() {
        return this.compiler;
    }

    public void setCompiler(CompilerSettings compiler) {
        this.compiler = compiler;
    }

    public TemplateSettings getTemplate() {
        return this.template;
    }

    public void setTemplate(TemplateSettings template) {
        this.template = template;
    }

    public Map<String, NetworkSettings> getNetworks() {
        return this.networks;
    }

    public void setNetworks(Map<String, NetworkSettings> networks) {
        this.networks = networks;
    }

    public CodegenSettings getCodegen() {
        return this.codegen;
    }

    public void setCodegen(CodegenSettings codegen) {
        this.codegen = codegen;
    }

    public DockerSettings getDocker() {
        return this.docker;
    }

    public void setDocker(DockerSettings docker) {
        this.docker = docker;
    }

    /**
     * Each empty argument falls back to a default. For example, newDefault(null, "", null, cv, tv)
     * gives the name ChainStackExample, the contract type MYCHAIN_CPPWASM and the integration
     * language JAVA. The two version arguments are stored as given, even when null. networks,
     * codegen and docker are left null.
     */
    public static ProjectSettings newDefault(String name, String contractType, String integrationLang,
                                             String compilerVersion, String templateVersion) {
        ProjectSettings projectSettings = new ProjectSettings();
        projectSettings.setName(StringUtils.isEmpty(name) ? DEFAULT_PROJECT_NAME : name);
        projectSettings.setContractType(StringUtils.isEmpty(contractType) ?
                LanguageType.ContractType.MYCHAIN_CPPWASM.name() : contractType);
        projectSettings.setIntegrationLang(StringUtils.isEmpty(integrationLang) ?
                LanguageType.IntegrationLang.JAVA.name() : integrationLang);
        // compiler settings
        CompilerSettings compilerSettings = CompilerSettingsFactory.getByContractType(projectSettings.getContractType());
        compilerSettings.setVersion(compilerVersion);
        projectSettings.setCompiler(compilerSettings);
        // template settings
        TemplateSettings templateSettings = new TemplateSettings();
        templateSettings.setVersion(templateVersion);
        projectSettings.setTemplate(templateSettings);

        return projectSettings;
    }

    @Override
    public void validate() {

    }

    /**
     * Keys that are missing or of the wrong JSON type are skipped silently, and their fields keep
     * their earlier values. Only a null or non-object root node raises an error.
     */
    @Override
    public ProjectSettings deserialize(final ParseContext context, final JsonNode jsonNode) {
        if (jsonNode != null && jsonNode.isObject()) {
            // name
            final JsonNode nameJsonNode = jsonNode.get("name");
            if (nameJsonNode != null && nameJsonNode.isTextual()) {
                this.name = nameJsonNode.textValue();
            }
            // contract type
            final JsonNode contractTypeJsonNode = jsonNode.get("contract_type");
            if (contractTypeJsonNode != null && contractTypeJsonNode.isTextual()) {
                this.contractType = contractTypeJsonNode.textValue();
                // Recording the contract type in the context must happen before "compiler" and
                // "codegen" are read below. Their factories take the contract type from the
                // context, not from this field. If the key is absent, the context keeps whatever
                // it held before this call.
                context.setContractType(contractType);
            }
            // integration lang
            final JsonNode integrationLangJsonNode = jsonNode.get("integration_lang");
            if (integrationLangJsonNode != null && integrationLangJsonNode.isTextual()) {
                this.integrationLang = integrationLangJsonNode.textValue();
                // The codegen factory combines this language with the contract type to pick its
                // class, so it also has to be set before "codegen" is read.
                context.setIntegrationLang(integrationLang);
            }
            // compiler
            final JsonNode compilerJsonNode = jsonNode.get("compiler");
            if (compilerJsonNode != null && compilerJsonNode.isObject()) {
                // The concrete compiler class depends on the contract type already stored in the
                // context. The factory throws if no class is registered for it.
                this.compiler = CompilerSettingsFactory.getFromJson(context, compilerJsonNode);
            }
            // template
            final JsonNode templateJsonNode = jsonNode.get("template");
            if (templateJsonNode != null && templateJsonNode.isObject()) {
                // Template and docker settings have a single class each, so no factory is needed.
                // Each nested object is parsed into a fresh instance.
                this.template = (new TemplateSettings()).deserialize(context, templateJsonNode);
            }
            // docker
            final JsonNode dockerJsonNode = jsonNode.get("docker");
            if (dockerJsonNode != null && dockerJsonNode.isObject()) {
                this.docker = (new DockerSettings()).deserialize(context, dockerJsonNode);
            }
            // codegen
            final JsonNode codegenJsonNode = jsonNode.get("codegen");
            if (codegenJsonNode != null && codegenJsonNode.isObject()) {
                // Fails with UNSUPPORTED_INTEGRATION_TYPE when the pair of context contract type
                // and integration language has no registered codegen class.
                this.codegen = CodegenSettingsFactory.getFromJson(context, codegenJsonNode);
            }
            // networks
            final JsonNode networksJsonNode = jsonNode.get("networks");
            if (networksJsonNode != null && networksJsonNode.isObject()) {
                // Each entry of the "networks" object becomes one map entry, built by the network
                // factory with the same context.
                this.networks = NetworkSettingsFactory.getFromJson(context, networksJsonNode);
            }
            return this;
        } else {
            throw new ChainStackCdlException(ErrorCode.INVALID_SETTINGS,
                    String.format("invalid project settings value %s, not object", jsonNode));
        }
    }
}
