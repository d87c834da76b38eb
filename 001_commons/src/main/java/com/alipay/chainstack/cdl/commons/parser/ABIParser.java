/*
 * Reads a contract ABI in JSON and turns it into a CDLContext. The File overloads take the
 * contract name from the file name and open a stream. The stream overload reads every byte, binds
 * it to ABI through one shared mapper, and hands the result to ABI.toCDLContext together with the
 * optional package name and codec. That mapper skips unknown JSON keys, binds members of any
 * visibility, and wraps Jackson's default ABI deserializer in ABIDeserializer.
 */
package com.alipay.chainstack.cdl.commons.parser;

import com.alipay.chainstack.cdl.commons.context.CDLContext;
import com.alipay.chainstack.cdl.commons.model.abi.ABI;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.ABIDeserializer;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.base.CaseFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Description: 解析abi文件, 生成CDL
 */
public class ABIParser {

    /**
     * Built once when the class loads and shared by every call. It is fully configured before
     * first use, which is what lets one Jackson ObjectMapper serve concurrent reads.
     */
    private static final ObjectMapper JSON_MAPPER = configure(new ObjectMapper());

    private static ObjectMapper configure(ObjectMapper objectMapper) {

        // Unknown keys are skipped here, where CDLParser fails on them, so extra properties in ABI
        // JSON do not raise an error. Visibility ANY lets Jackson bind private fields that have no
        // setters.
        objectMapper
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);

        SimpleModule module = new SimpleModule();
        // Jackson calls this modifier for each bean type it builds a deserializer for. Only ABI is
        // wrapped, and the wrapper receives the default deserializer so it can delegate to it;
        // every other type keeps its default.
        module.setDeserializerModifier(new BeanDeserializerModifier() {

            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config,
                                                          BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                if (beanDesc.getBeanClass() == ABI.class) {
                    return new ABIDeserializer(deserializer);
                }
                return deserializer;
            }
        });

        objectMapper.registerModule(module);
        return objectMapper;
    }

    /**
     * Description: 解析abi文件
     *
     * @param abiFile: abi文件
     * @return: CDLContext CDL上下文
     */
    public static CDLContext parseABI(File abiFile) throws IOException {
        // Package name and codec are passed on as null, and toCDLContext receives them unchanged.
        return parseABI(abiFile, null, null);
    }

    /**
     * Description: 解析abi文件
     *
     * @param abiFile: abi文件
     * @return: CDLContext CDL上下文
     */
    public static CDLContext parseABI(File abiFile, String packageName, String codec) throws IOException {
        String fileName = abiFile.getName();
        // The split is on a literal dot, so "my_token.abi" gives "my_token" as split[0], which is
        // then recased with UPPER_CAMEL as the target. String.split drops trailing empty strings,
        // so the length-0 check fires only for names made entirely of dots.
        String[] split = fileName.split("\\.");
        if (split.length == 0) {
            throw new RuntimeException(String.format("非法文件名: %s，无法解析合约名称", fileName));
        }
        // try-with-resources closes the file stream even if reading or binding throws.
        try (InputStream inputStream = abiFile.toURI().toURL().openStream()) {
            return parseABI(CDLStringUtils.anyCaseToAnyCase(split[0], CaseFormat.UPPER_CAMEL),
                    inputStream, packageName, codec);
        }
    }

    /**
     * Description: 解析abi inputStream
     *
     * @param inputStream: abi输入流
     * @return: CDLContext
     */
    public static CDLContext parseABI(String contractName, InputStream inputStream, String packageName,
                                      String codec) throws IOException {
        // The whole stream is buffered in memory. In this overload the caller owns the stream and
        // must close it.
        byte[] abiSource = IOUtils.toByteArray(inputStream);
        ABI abi = JSON_MAPPER.readValue(abiSource, ABI.class);
        return abi.toCDLContext(contractName, packageName, codec);
    }
}
