/*
 * Builds one YAML and one JSON Jackson mapper at class load and hands out the same instances, so a
 * configuration change made by any caller affects every user.
 */
package com.alipay.chainstack.cdl.commons.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

/**
 * shared Jackson mappers for settings files.
 *
 */
public final class MapperUtils {

    private static final ObjectMapper YAML_MAPPER = configure(new ObjectMapper(new YAMLFactory()));

    private static final ObjectMapper JSON_MAPPER = configure(new ObjectMapper());

    private MapperUtils() {
    }

    public static ObjectMapper getYamlMapper() {
        return YAML_MAPPER;
    }

    public static ObjectMapper getJsonMapper() {
        return JSON_MAPPER;
    }

    private static ObjectMapper configure(ObjectMapper objectMapper) {
        // Null fields are left out of the output, and objects with no serializable properties are
        // written as empty instead of throwing.
        return objectMapper
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }
}
