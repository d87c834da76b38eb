/*
 * Turns project settings given as YAML or JSON into a ProjectSettings object, and turns one back
 * into YAML bytes. Each parse reads the input into a Jackson tree through MapperUtils, fills a new
 * ProjectSettings from that tree with a ParseContext, and calls validate before returning. Only
 * the File route records a source path in the context.
 */
package com.alipay.chainstack.cdl.commons.parser;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.ProjectSettings;
import com.alipay.chainstack.cdl.commons.utils.MapperUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Project Settings Parser
 */
public class ProjectSettingsParser {

    /**
     * Parses in-memory YAML, so the context carries no file path, unlike the File overload.
     */
    public static ProjectSettings parseYaml(byte[] settingsYaml) throws IOException {
        ProjectSettings settings = new ProjectSettings().deserialize(new ParseContext(),
            MapperUtils.getYamlMapper().readTree(settingsYaml));
        settings.validate();
        return settings;
    }

    /**
     * Converts to a File and delegates, so Path and File inputs take the same route.
     */
    public static ProjectSettings parseYaml(Path settingsYaml) throws IOException {
        return parseYaml(settingsYaml.toFile());
    }

    public static ProjectSettings parseYaml(File settingsYaml) throws IOException {
        ParseContext parseContext = new ParseContext();
        // Set before deserialize so the context already holds the source path while the tree is
        // read.
        parseContext.setFilePath(settingsYaml.toPath());
        ProjectSettings settings = new ProjectSettings().deserialize(parseContext,
            MapperUtils.getYamlMapper().readTree(settingsYaml));
        settings.validate();
        return settings;
    }

    /**
     * @param settingsJson project settings 的 JSON 内容
     * @return ProjectSettings
     */
    public static ProjectSettings parseJson(byte[] settingsJson) throws IOException {
        // Same steps as the YAML byte route, only with the JSON mapper.
        ProjectSettings settings = new ProjectSettings().deserialize(new ParseContext(),
            MapperUtils.getJsonMapper().readTree(settingsJson));
        settings.validate();
        return settings;
    }

    /**
     * Serializes with the YAML mapper's writeValue into an in-memory buffer and returns its bytes.
     */
    public static byte[] toYamlBytes(ProjectSettings projectSettings) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        MapperUtils.getYamlMapper().writeValue(outputStream, projectSettings);
        return outputStream.toByteArray();
    }

    /**
     * Parses one fixed local settings file and prints the result.
     */
    public static void main(String[] args) throws IOException {
        ProjectSettings settings = ProjectSettingsParser
                .parseYaml(Paths.get("/Users/someuser/Project/ChainStack/Demo/project-settings.yaml"));
        System.out.println(settings);
    }

}
