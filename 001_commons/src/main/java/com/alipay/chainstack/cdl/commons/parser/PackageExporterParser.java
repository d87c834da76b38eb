/*
 * Parses a UTF-8 export file into a map from package name to its versions, each set ordered by
 * VersionUtils.compareVersions. Blank lines, lines starting with '#', and lines not splitting into
 * exactly two parts on '_' are skipped.
 */
package com.alipay.chainstack.cdl.commons.parser;

import com.alipay.chainstack.cdl.commons.utils.VersionUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 合约包导出解析
 *
 */
public class PackageExporterParser {

    /**
     * Description: 解析导出文件, 返回包名到版本集合的映射
     *
     * @param exportFile
     * @return: {@link Map<String, Set<String>>}
     */
    public static Map<String, Set<String>> parsMyChainCppWasmExportFile(byte[] exportFile) {
        Map<String, Set<String>> result = new HashMap<>();

        String content = new String(exportFile, StandardCharsets.UTF_8);
        if (StringUtils.isEmpty(content)) {
            return result;
        }

        // A run of CR/LF characters counts as one break, so CRLF endings give no empty entries.
        String[] lines = content.split("[\\r\\n]+");
        for (String line : lines) {
            String trimmed = line.trim();
            if (!StringUtils.isEmpty(trimmed)) {
                if (trimmed.startsWith("#")) {
                    continue;
                }

                String[] nameVersion = trimmed.split("_");
                // For example, "token_1.2" gives name "token" and version "1.2", while
                // "my_token_1.2" has three parts and is dropped.
                if (nameVersion.length != 2) {
                    continue;
                }

                String name = nameVersion[0];
                String version = nameVersion[1];

                if (!result.containsKey(name)) {
                    // sort by version number
                    result.put(name, new TreeSet<>(VersionUtils::compareVersions));
                }

                // Versions that compare equal are stored only once.
                result.get(name).add(version);
            }
        }

        return result;
    }

}
