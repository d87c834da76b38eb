package com.alipay.chainstack.commons.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;

/**
 * reads resources: a path with the {@code classpath:} prefix is read from the classpath, any other from the file system.
 *
 */
public final class ResourceUtils {

    public static final String CLASSPATH_PREFIX = "classpath:";

    private ResourceUtils() {
    }

    /**
     * @param path {@code classpath:} resource or file path
     * @return resource content
     * @throws UncheckedIOException when the resource is missing or unreadable
     */
    public static byte[] readResourceBytes(String path) {
        try {
            if (path.startsWith(CLASSPATH_PREFIX)) {
                URL url = getClasspathUrl(path);
                try (InputStream inputStream = url.openStream()) {
                    return IOUtils.toByteArray(inputStream);
                }
            }
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(String.format("failed to read resource %s", path), e);
        }
    }

    /**
     * @param path {@code classpath:} resource or file path
     * @return the path of the resource in the file system (or its URL path when packed in a jar)
     * @throws FileNotFoundException when the resource does not exist
     */
    public static String getResourcePath(String path) throws FileNotFoundException {
        if (path.startsWith(CLASSPATH_PREFIX)) {
            URL url = getClasspathUrl(path);
            try {
                return "file".equals(url.getProtocol()) ? new File(url.toURI()).getAbsolutePath() : url.getPath();
            } catch (URISyntaxException e) {
                return url.getPath();
            }
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(String.format("resource %s not found", path));
        }
        return file.getAbsolutePath();
    }

    private static URL getClasspathUrl(String path) throws FileNotFoundException {
        String name = path.substring(CLASSPATH_PREFIX.length());
        URL url = ResourceUtils.class.getClassLoader().getResource(name);
        if (url == null) {
            throw new FileNotFoundException(String.format("classpath resource %s not found", name));
        }
        return url;
    }
}
