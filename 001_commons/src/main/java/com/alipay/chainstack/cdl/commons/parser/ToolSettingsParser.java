/*
 * Reads tool settings from YAML or JSON into a ToolSettings object, and writes one back as YAML
 * bytes. Every parse first builds a Jackson tree with a MapperUtils mapper, then lets a fresh
 * ToolSettings deserialize itself from the tree and a ParseContext, then calls validate. The File
 * overload also puts the file's path into the context, which the byte-array overloads never do.
 */
package com.alipay.chainstack.cdl.commons.parser;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.settings.tool.ToolSettings;
import com.alipay.chainstack.cdl.commons.utils.MapperUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Tool Settings Parser
 */
public class ToolSettingsParser {

    /**
     * Byte input has no source file, so a bare ParseContext is passed.
     */
    public static ToolSettings parseYaml(byte[] settingsYaml) throws IOException {
        ToolSettings settings = new ToolSettings().deserialize(new ParseContext(),
            MapperUtils.getYamlMapper().readTree(settingsYaml));
        settings.validate();
        return settings;
    }

    /**
     * Delegates through toFile so the path gets recorded in the context.
     */
    public static ToolSettings parseYaml(Path settingsYaml) throws IOException {
        return parseYaml(settingsYaml.toFile());
    }

    public static ToolSettings parseYaml(File settingsYaml) throws IOException {
        ParseContext parseContext = new ParseContext();
        // Must come before deserialize for the path to be available during it.
        parseContext.setFilePath(settingsYaml.toPath());
        ToolSettings settings = new ToolSettings().deserialize(parseContext,
            MapperUtils.getYamlMapper().readTree(settingsYaml));
        settings.validate();
        return settings;
    }

    /**
     * @param settingsJson tool settings 的 JSON 内容
     * @return ToolSettings
     */
    public static ToolSettings parseJson(byte[] settingsJson) throws IOException {
        // JSON variant of the byte route, with the same deserialize-then-validate order.
        ToolSettings settings = new ToolSettings().deserialize(new ParseContext(),
            MapperUtils.getJsonMapper().readTree(settingsJson));
        settings.validate();
        return settings;
    }

    /**
     * Writes through the YAML mapper into memory, not through deserialize.
     */
    public static byte[] toYamlBytes(ToolSettings settings) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        MapperUtils.getYamlMapper().writeValue(outputStream, settings);
        return outputStream.toByteArray();
    }

    /**
     * Loads a fixed settings file from the local home folder and prints it.
     */
    public static void main(String[] args) throws IOException {
        ToolSettings settings = ToolSettingsParser
                .parseYaml(Paths.get("/Users/someuser/.chainstack/config/cstack-settings.yaml"));
        System.out.println(settings);
    }

}
