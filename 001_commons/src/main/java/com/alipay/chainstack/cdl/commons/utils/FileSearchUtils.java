package com.alipay.chainstack.cdl.commons.utils;

import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * file search helpers.
 *
 */
public final class FileSearchUtils {

    private static final String PROJECT_SETTINGS_FILE = "project-settings.yaml";

    private FileSearchUtils() {
    }

    /**
     * find the project root: the folder holding project-settings.yaml, searched upwards from the working directory.
     *
     * @return project root
     * @throws ChainStackCdlException when no folder up from the working directory holds project-settings.yaml
     */
    public static Path findProjectRoot() {
        Path start = Paths.get(System.getProperty("user.dir")).toAbsolutePath().normalize();
        for (Path dir = start; dir != null; dir = dir.getParent()) {
            if (Files.isRegularFile(dir.resolve(PROJECT_SETTINGS_FILE))) {
                return dir;
            }
        }
        throw new ChainStackCdlException(ErrorCode.OPEN_FILE_FAIL,
            String.format("no %s found in %s or any folder above it", PROJECT_SETTINGS_FILE, start));
    }
}
