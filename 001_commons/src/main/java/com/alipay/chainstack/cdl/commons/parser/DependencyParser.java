/*
 * Reads dependency settings from YAML or JSON into DependencySettings, and writes them back as
 * YAML. Each parse reads a Jackson tree through MapperUtils and lets
 * DependencySettings.deserialize walk it with the given ParseContext. It then calls validate
 * before returning, so a caller gets either settings that passed validate or an exception. For
 * output, toMap flattens the settings to a single "dependencies" map of name to version, which
 * toYamlBytes writes.
 */
package com.alipay.chainstack.cdl.commons.parser;

import com.alipay.chainstack.cdl.commons.context.ParseContext;
import com.alipay.chainstack.cdl.commons.lang.LanguageType;
import com.alipay.chainstack.cdl.commons.settings.DependencySettings;
import com.alipay.chainstack.cdl.commons.settings.dependency.Dependency;
import com.alipay.chainstack.cdl.commons.utils.MapperUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: yaml文件依赖配置
 *
 */
public class DependencyParser {
    /**
     * Description: 解析yaml文件
     *
     * @param parseContext: 解析上下文
     * @param settingsYaml: yaml文件内容
     * @return {@link DependencySettings}
     */
    public static DependencySettings parseYaml(ParseContext parseContext, byte[] settingsYaml) throws IOException {
        // The byte overload does not set a file path on parseContext, so the context keeps
        // whatever path it already had.
        DependencySettings settings = new DependencySettings()
                .deserialize(parseContext, MapperUtils.getYamlMapper().readTree(settingsYaml));
        // validate runs only after deserialize has filled the object, and any exception it throws
        // reaches the caller.
        settings.validate();
        return settings;
    }

    /**
     * Description: 解析yaml文件
     *
     * @param parseContext: 解析上下文
     * @param settingsYaml: yaml文件路径
     * @return {@link DependencySettings}
     */
    public static DependencySettings parseYaml(ParseContext parseContext, Path settingsYaml) throws IOException {
        // Delegates to the File overload so the file path is recorded in the context.
        return parseYaml(parseContext, settingsYaml.toFile());
    }

    /**
     * Description: 解析yaml文件
     *
     * @param parseContext: 解析上下文
     * @param settingsYaml: yaml文件
     * @return {@link DependencySettings}
     */
    public static DependencySettings parseYaml(ParseContext parseContext, File settingsYaml) throws IOException {
        // The caller's ParseContext is changed before reading, and the path stays set after
        // return, even if parsing or validation fails.
        parseContext.setFilePath(settingsYaml.toPath());
        DependencySettings settings = new DependencySettings()
                .deserialize(parseContext, MapperUtils.getYamlMapper().readTree(settingsYaml));
        settings.validate();
        return settings;
    }

    /**
     * Description: 解析json文件
     *
     * @param parseContext: 解析上下文
     * @param settingsJson: json字节数组
     * @return {@link DependencySettings}
     */
    public static DependencySettings parseJson(ParseContext parseContext, byte[] settingsJson) throws IOException {
        DependencySettings settings = new DependencySettings()
                .deserialize(parseContext, MapperUtils.getJsonMapper().readTree(settingsJson));
        settings.validate();
        return settings;
    }

    /**
     * Description: 将yaml依赖对象转为yaml对应的字节数组
     *
     * @param dependencySettings: 依赖对象
     * @return byte[] yaml对应的字节数组
     */
    public static byte[] toYamlBytes(DependencySettings dependencySettings) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Writes only the flattened name-to-version view from toMap, so fields of a Dependency
        // other than name and version are not written.
        MapperUtils.getYamlMapper().writeValue(outputStream, toMap(dependencySettings));
        return outputStream.toByteArray();
    }


    /**
     * Description: 将依赖对象转换为map结构
     * @param dependencySettings : 依赖配置对象
     * @return : {@link Map}
     */
    public static Map<String, Map<String, String>> toMap(DependencySettings dependencySettings) {
        // HashMaps give no stable key order in the output.
        Map<String, Map<String, String>> dependencyMap = new HashMap<>();
        Map<String, String> result = new HashMap<>();
        dependencyMap.put("dependencies", result);

        // Null settings or a null dependency map still return {"dependencies": {}} with an empty
        // inner map, never null.
        if (dependencySettings == null || dependencySettings.getDependencies() == null) {
            return dependencyMap;
        }

        for (Dependency dependency : dependencySettings.getDependencies().values()) {
            // Keyed by dependency name, so two dependencies with the same name keep only the last
            // version seen.
            result.put(dependency.getName(), dependency.getVersion());
        }

        return dependencyMap;
    }

    /**
     * Manual run: parses a fixed local settings file with a MYCHAIN_CPPWASM context and prints the
     * result.
     */
    public static void main(String[] args) throws IOException {
        ParseContext parseContext = new ParseContext();
        parseContext.setContractType(LanguageType.ContractType.MYCHAIN_CPPWASM);

        DependencySettings settings = DependencyParser.parseYaml(parseContext,
                Paths.get("/Users/dev/java/chainstackboot/build/test/bin/demo/project-settings.yaml"));

        System.out.println(settings);
    }
}
