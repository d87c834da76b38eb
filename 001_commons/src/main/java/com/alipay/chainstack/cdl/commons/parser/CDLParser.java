/*
 * Parses CDL documents in YAML or JSON into CDLContextImpl, and writes a CDLContext back out as
 * structural YAML. Each parse builds a fresh mapper whose injectable values hold one mutable map
 * under "cdlExtensions", seeded with per-call options such as file path, the validation switch,
 * contract type and codec. During binding, CDLContextDeserializer (installed by configure) can
 * read and add to that map through the static helpers that take a DeserializationContext.
 * Serialization walks the context into nested insertion-ordered maps with snake_case keys and
 * writes them with the shared YAML mapper.
 */
package com.alipay.chainstack.cdl.commons.parser;

import com.alipay.chainstack.cdl.commons.context.CDLContext;
import com.alipay.chainstack.cdl.commons.context.CDLContextImpl;
import com.alipay.chainstack.cdl.commons.model.component.Field;
import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.component.Log;
import com.alipay.chainstack.cdl.commons.model.component.Model;
import com.alipay.chainstack.cdl.commons.model.enums.CodecEnum;
import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.CDLContextDeserializer;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.InjectableValues;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: CDL解析器
 */
public class CDLParser {
    /**
     * Used for writing in serializeAsStructuralYaml. It carries no injectable values, so parsing
     * goes through getYamlMapper instead, where the extension lookups can find their map.
     */
    private static final ObjectMapper YAML_MAPPER = configure(new ObjectMapper(new YAMLFactory()));

    private static final ObjectMapper JSON_MAPPER = configure(new ObjectMapper());

    // cdl ctx extension key: ifClasspath
    public static final String CDL_IF_CLASS_PATH_CTX_KEY = "ifClasspath";

    // cdl ctx extension key: path
    public static final String CDL_PATH_CTX_KEY = "path";

    // cdl ctx extension key
    public static final String CDL_EXTENSION_KEY = "cdlExtensions";

    // cdl ctx extension key
    public static final String CDL_EXTENSION_CONTRACT_TYPE_KEY = "contractType";

    // cdl ctx extension key
    public static final String CDL_EXTENSION_CONTRACT_CODEC = "contractCodec";

    // cdl ctx extension key
    public static final String CDL_DISABLE_VALIDATION_KEY = "disableValidation";

    /**
     * Each call creates a fresh inner map and copies the caller's entries into it. Writes made by
     * addExtensionValue during one parse therefore never reach another parse or the caller's
     * extraInfo. A null extraInfo gives an empty inner map.
     */
    private static InjectableValues buildContextExtension(Map<String, Object> extraInfo) {
        Map<String, Object> extensionWrapper = new HashMap<>();

        Map<String, Object> extensionMap = new HashMap<>();
        extensionWrapper.put(CDL_EXTENSION_KEY, extensionMap);

        if (extraInfo != null) {
            extensionMap.putAll(extraInfo);
        }
        return new InjectableValues.Std(extensionWrapper);
    }

    /**
     * A new mapper is built on every call rather than reusing YAML_MAPPER, because the injectable
     * values hold per-parse state.
     */
    public static ObjectMapper getYamlMapper(Map<String, Object> extraInfo) {
        return configure(new ObjectMapper(new YAMLFactory())).setInjectableValues(buildContextExtension(extraInfo));
    }

    public static ObjectMapper getJsonMapper(Map<String, Object> extraInfo) {
        return configure(new ObjectMapper()).setInjectableValues(buildContextExtension(extraInfo));
    }

    /**
     * Description: 解析yaml文件
     *
     * @param cdlYamlPath: cdl yaml文件路径
     * @return: CDLContext
     */
    public static CDLContext parseYaml(File cdlYamlPath) throws IOException {
        // The absolute path is what getCdlFilePathFromContext returns during this parse.
        Map<String, Object> extraInfo = Maps.newHashMap();
        extraInfo.put(CDL_PATH_CTX_KEY, cdlYamlPath.getAbsolutePath());

        return getYamlMapper(extraInfo).readValue(cdlYamlPath, CDLContextImpl.class);
    }

    /**
     * Description: 解析yaml文件
     *
     * @param cdlYamlPath: cdl yaml文件路径
     * @param disableValidation: 禁用验证
     * @return: CDLContext
     */
    public static CDLContext parseYaml(File cdlYamlPath, boolean disableValidation) throws IOException {
        Map<String, Object> extraInfo = Maps.newHashMap();
        extraInfo.put(CDL_PATH_CTX_KEY, cdlYamlPath.getAbsolutePath());
        // The flag is put in only when true. getDisableValidationFromContext treats any non-empty
        // string as "disabled", so leaving the key out is what keeps validation on.
        if (disableValidation) {
            extraInfo.put(CDL_DISABLE_VALIDATION_KEY, "true");
        }
        return getYamlMapper(extraInfo).readValue(cdlYamlPath, CDLContextImpl.class);
    }

    /**
     * Description: 解析yaml文件
     *
     * @param yamlContent: cdl yaml文件对应的字节数组
     * @param disableValidation: 禁用验证
     * @return: CDLContext
     */
    public static CDLContext parseYaml(byte[] yamlContent, boolean disableValidation) throws IOException {
        Map<String, Object> extraInfo = Maps.newHashMap();
        if (disableValidation) {
            extraInfo.put(CDL_DISABLE_VALIDATION_KEY, "true");
        }
        return getYamlMapper(extraInfo).readValue(yamlContent, CDLContextImpl.class);
    }

    /**
     * Description: 解析cdl yaml文件对应的字节数组
     *
     * @param yamlContent: cdl yaml文件对应的字节数组
     * @return: CDLContext
     */
    public static CDLContext parseYaml(byte[] yamlContent) throws IOException {
        // With no options, path, contract type and codec lookups all return null during the parse.
        return getYamlMapper(new HashMap<>()).readValue(yamlContent, CDLContextImpl.class);
    }

    /**
     * Description: 解析cdl yaml文件对应的字节数组
     *
     * @param yamlContent: cdl yaml文件对应的字节数组
     * @param contractType 合约类型
     * @param codecType 编码协议
     * @return: CDLContext
     */
    public static CDLContext parseYaml(byte[] yamlContent, String contractType, String codecType) throws IOException {
        Map<String, Object> extraInfo = Maps.newHashMap();

        // There is no null check here, unlike setContractType. An unrecognized name stores null,
        // which getContractType cannot tell apart from an absent key; the same holds for the
        // codec.
        extraInfo.put(CDL_EXTENSION_CONTRACT_TYPE_KEY, ContractTypeEnum.getValueByName(contractType));
        extraInfo.put(CDL_EXTENSION_CONTRACT_CODEC, CodecEnum.getValueByName(codecType));

        return getYamlMapper(extraInfo).readValue(yamlContent, CDLContextImpl.class);
    }

    /**
     * Description: 解析cdl yaml文件对应的字节数组
     *
     * @param yamlContent: cdl yaml文件对应的字节数组
     * @param ifClasspath: 是否从classpath中导入
     * @param importBasePath: 导入的基础路径
     * @return: CDLContext
     */
    public static CDLContext parseYaml(byte[] yamlContent, boolean ifClasspath, String importBasePath) throws IOException {
        Map<String, Object> extraInfo = Maps.newHashMap();
        // Stored as a Boolean because getIfClasspathFromContext reads it back as a Boolean. The
        // path key here holds the import base path rather than a file path.
        extraInfo.put(CDL_IF_CLASS_PATH_CTX_KEY, ifClasspath);
        extraInfo.put(CDL_PATH_CTX_KEY, importBasePath);
        return getYamlMapper(extraInfo).readValue(yamlContent, CDLContextImpl.class);
    }

    /**
     * Description: 解析json文件
     *
     * @param cdlJsonPath: cdl json文件路径
     * @return: CDLContext
     */
    public static CDLContext parseJson(File cdlJsonPath) throws IOException {
        Map<String, Object> extraInfo = Maps.newHashMap();
        extraInfo.put(CDL_PATH_CTX_KEY, cdlJsonPath.getAbsolutePath());
        return getJsonMapper(extraInfo).readValue(cdlJsonPath, CDLContextImpl.class);
    }

    /**
     * Description: 解析cdl json文件对应的字节数组
     *
     * @param jsonContent: cdl json文件对应的字节数组
     * @return: CDLContext
     */
    public static CDLContext parseJson(byte[] jsonContent) throws IOException {
        return getJsonMapper(new HashMap<>()).readValue(jsonContent, CDLContextImpl.class);
    }

    /**
     * Description: 解析cdl json文件对应的字节数组
     *
     * @param jsonContent: cdl json文件对应的字节数组
     * @param contractType 合约类型
     * @param codecType 编码协议
     * @return: CDLContext
     */
    public static CDLContext parseJson(byte[] jsonContent, String contractType, String codecType) throws IOException {
        Map<String, Object> extraInfo = Maps.newHashMap();

        extraInfo.put(CDL_EXTENSION_CONTRACT_TYPE_KEY, ContractTypeEnum.getValueByName(contractType));
        extraInfo.put(CDL_EXTENSION_CONTRACT_CODEC, CodecEnum.getValueByName(codecType));

        return getJsonMapper(extraInfo).readValue(jsonContent, CDLContextImpl.class);
    }

    /**
     * Description: 从DeserializationContext中获取扩展值
     *
     * @param context : DeserializationContext
     * @return: value
     */
    public static <T> T getExtensionValue(DeserializationContext context, String key) {
        try {
            // Property and bean are passed as null, so the lookup is by id alone. Any failure,
            // such as a mapper without injectable values or a missing key, is caught and null is
            // returned.
            Map<String, Object> extMap = (Map<String, Object>) context.findInjectableValue(CDL_EXTENSION_KEY, null,
                    null);
            Object value = extMap.get(key);
            // The (T) cast is unchecked and erased. A value of the wrong type fails with
            // ClassCastException where the caller assigns the result, outside this try.
            return value == null ? null : (T) value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Description: 从上下文中获取cdl文件路径
     *
     * @param context
     * @return: path
     */
    public static String getCdlFilePathFromContext(DeserializationContext context) {
        return getExtensionValue(context, CDL_PATH_CTX_KEY);
    }

    /**
     * Description: 从上下文中获取是否禁用验证
     *
     * @param context
     * @return: disableValidation
     */
    public static boolean getDisableValidationFromContext(DeserializationContext context) {
        // The lookup is assigned to a String, so it expects the string form set by parseYaml;
        // "true" gives true, but so would "false".
        String result = getExtensionValue(context, CDL_DISABLE_VALIDATION_KEY);
        return !StringUtils.isEmpty(result);
    }

    public static boolean getIfClasspathFromContext(DeserializationContext context) {
        Boolean result = getExtensionValue(context, CDL_IF_CLASS_PATH_CTX_KEY);
        // An absent key gives null, and that is guarded before unboxing, so the result is false.
        return result != null && result;
    }

    /**
     * Description: 设置合约类型
     *
     * @param context CDL反序列化上下文
     * @param contractType 合约类型
     */
    public static void setContractType(DeserializationContext context, String contractType) {
        // Unlike the parse overloads, an unknown name throws instead of storing null. The enum is
        // written into the shared map, so later lookups in the same parse see it.
        ContractTypeEnum typeEnum = ContractTypeEnum.getValueByName(contractType);
        if (typeEnum == null) {
            throw new RuntimeException(String.format("不被支持的合约类型: %s", contractType));
        }
        addExtensionValue(context, CDL_EXTENSION_CONTRACT_TYPE_KEY, typeEnum);
    }

    /**
     * Description: 设置编码协议
     *
     * @param context CDL反序列化上下文
     * @param contractCodec 编码协议
     */
    public static void setContractCodec(DeserializationContext context, String contractCodec) {
        CodecEnum codecEnum = CodecEnum.getValueByName(contractCodec);
        if (codecEnum == null) {
            throw new RuntimeException(String.format("不支持该编码协议: %s", contractCodec));
        }
        addExtensionValue(context, CDL_EXTENSION_CONTRACT_CODEC, codecEnum);
    }

    /**
     * Description: 返回上下文中指定的合约类型
     *
     * @param context CDL反序列化上下文
     * @return 合约类型
     */
    public static ContractTypeEnum getContractType(DeserializationContext context) {
        return getExtensionValue(context, CDL_EXTENSION_CONTRACT_TYPE_KEY);
    }

    /**
     * Description: 返回上下文中指定的合约编码协议
     *
     * @param context CDL反序列化上下文
     * @return 合约编码协议
     */
    public static CodecEnum getContractCodec(DeserializationContext context) {
        return getExtensionValue(context, CDL_EXTENSION_CONTRACT_CODEC);
    }

    /**
     * Changes the map held by the mapper's injectable values, which every later lookup in the same
     * parse reads.
     */
    public static void addExtensionValue(DeserializationContext context, String key, Object value) {
        getExtensionMap(context).put(key, value);
    }

    public static Map<String, Object> getExtensionMap(DeserializationContext context) {
        // Unlike getExtensionValue, a failed lookup here throws rather than returning null,
        // because a caller that writes needs the map to exist.
        try {
            return (Map<String, Object>) context.findInjectableValue(CDL_EXTENSION_KEY, null,
                    null);
        } catch (Exception e) {
            throw new RuntimeException("failed to get extension from deserialization context", e);
        }
    }

    /**
     * Description: 将CDL序列化为结构化的yaml
     *
     * @param cdlContext: CDL上下文
     * @return: yaml内容
     */
    public static String serializeAsStructuralYaml(CDLContext cdlContext) throws IOException {
        // Insertion order of this map sets the key order in the YAML output. Each top-level
        // section is written only when its source is non-null.
        Map<String, Object> resultMap = new LinkedHashMap<>();

        if (cdlContext.getContractName() != null) {
            resultMap.put("contract_name", cdlContext.getContractName());
        }

        if (cdlContext.getContractType() != null) {
            resultMap.put("contract_type", cdlContext.getContractType());
        }

        if (cdlContext.getCodec() != null) {
            resultMap.put("codec", cdlContext.getCodec());
        }

        if (cdlContext.getVersion() != null) {
            resultMap.put("version", cdlContext.getVersion());
        }

        if (cdlContext.getUserModels() != null) {
            Map<String, Object> modelsMap = new LinkedHashMap<>();
            for (String modelName : cdlContext.getUserModels().keySet()) {
                Model model = cdlContext.getUserModels().get(modelName);
                Map<String, Object> modelMap = new LinkedHashMap<>();

                // model.getFields() must be non-null, because buildFieldsMap iterates it without a
                // check.
                Map<String, Object> fieldsMap = buildFieldsMap(model.getFields());
                modelMap.put("fields", fieldsMap);

                // Doc lines are joined with newlines. A missing doc becomes an empty string, so
                // the "doc" key is always present.
                if (model.getDoc() != null) {
                    modelMap.put("doc", String.join("\n", model.getDoc().getDescription()));
                } else {
                    modelMap.put("doc", "");
                }

                modelsMap.put(modelName, modelMap);
            }
            resultMap.put("types", modelsMap);
        }

        if (cdlContext.getUserInterfaces() != null) {
            resultMap.put("interfaces", buildInterfacesMap(cdlContext.getUserInterfaces()));
        }

        if (cdlContext.getUserLogs() != null) {
            Map<String, Object> logsMap = new LinkedHashMap<>();
            for (String logName : cdlContext.getUserLogs().keySet()) {
                Map<String, Object> logMap = new LinkedHashMap<>();

                Log log = cdlContext.getUserLogs().get(logName);

                if (log.getDoc() != null) {
                    logMap.put("doc", String.join("\n", log.getDoc().getDescription()));
                } else {
                    logMap.put("doc", "");
                }

                // Log fields go under "log_data" rather than the "fields" key that types use.
                logMap.put("log_data", buildFieldsMap(log.getFields()));

                logsMap.put(logName, logMap);
            }
            resultMap.put("logs", logsMap);
        }

        // The "aldaba" entry is written whenever aldaba is non-null, and is an empty map when its
        // lifecycle is null.
        if (cdlContext.getAldaba() != null) {
            Map<String, Object> aldabaMap = new LinkedHashMap<>();

            if (cdlContext.getAldaba().getLifecycle() != null) {
                aldabaMap.put("lifecycle", buildInterfacesMap(cdlContext.getAldaba().getLifecycle()));
            }
            resultMap.put("aldaba", aldabaMap);
        }

        if (cdlContext.getMychain() != null) {
            Map<String, Object> mychainMap = new LinkedHashMap<>();
            mychainMap.put("data_contract", cdlContext.getMychain().isDataContract());
            resultMap.put("mychain", mychainMap);
        }


        // "code_gen" is written whenever codeGen is non-null, even if neither bal nor plain_vo is
        // present, in which case it is an empty map.
        if (cdlContext.getCodeGen() != null) {
            Map<String, Object> codeGenMap = new LinkedHashMap<>();
            Map<String, Object> balMap = new LinkedHashMap<>();
            if (cdlContext.getCodeGen().getBal() != null) {
                balMap.put("package", cdlContext.getCodeGen().getBal().getPackageName());
                codeGenMap.put("bal", balMap);
            }

            Map<String, Object> voMap = new LinkedHashMap<>();
            if (cdlContext.getCodeGen().getPlainVO() != null) {
                voMap.put("package", cdlContext.getCodeGen().getPlainVO().getPackageName());
                codeGenMap.put("plain_vo", voMap);
            }
            resultMap.put("code_gen", codeGenMap);
        }

        StringWriter writer = new StringWriter();
        // configure only changes deserialization settings, so writing uses Jackson's default
        // serialization.
        YAML_MAPPER.writeValue(writer, resultMap);

        return writer.toString();
    }

    /**
     * Keys come from each Interface's alias when that is non-empty, otherwise from its name; the
     * incoming map's own keys are ignored. Two interfaces that end up with the same key leave only
     * the later one.
     */
    private static Map<String, Object> buildInterfacesMap(Map<String, Interface> interfaces) {
        Map<String, Object> interfacesMap = new LinkedHashMap<>();

        for (Interface api : interfaces.values()) {
            Map<String, Object> interfaceMap = new LinkedHashMap<>();

            // Params are omitted for void-input interfaces and returns for void-output ones, so
            // neither key appears empty.
            if (!api.isVoidInput()) {
                Map<String, Object> paramsMap = buildFieldsMap(api.getParams());
                interfaceMap.put("params", paramsMap);
            }

            if (!api.isVoidOutput()) {
                Map<String, Object> returnMap = buildFieldsMap(api.getReturns());
                interfaceMap.put("returns", returnMap);
            }

            if (api.getDoc() != null) {
                interfaceMap.put("doc", String.join("\n", api.getDoc().getDescription()));
            } else {
                interfaceMap.put("doc", "");
            }

            interfacesMap.put(StringUtils.isEmpty(api.getAlias()) ? api.getName() : api.getAlias(), interfaceMap);
        }

        return interfacesMap;
    }

    private static Map<String, Object> buildFieldsMap(List<Field> fields) {
        Map<String, Object> fieldsMap = new LinkedHashMap<>();

        // fields must be non-null. Fields with the same name collapse to the last one.
        for (Field field : fields) {
            Map<String, Object> fieldMap = new LinkedHashMap<>();
            // The check is on getType but the written value is getCdlType, so a field with no type
            // gets no "type" key.
            if (field.getType() != null) {
                fieldMap.put("type", field.getCdlType());
            }

            if (field.getRawValidationRule() != null) {
                fieldMap.put("validation", field.getRawValidationRule());
            }

            if (field.getDoc() != null) {
                fieldMap.put("doc", String.join("\n", field.getDoc().getDescription()));
            } else {
                fieldMap.put("doc", "");
            }
            fieldsMap.put(field.getName(), fieldMap);
        }
        return fieldsMap;
    }

    /**
     * Strict, unlike ABIParser: an unknown property in CDL input fails the parse. Only
     * CDLContextImpl's default deserializer is wrapped, by CDLContextDeserializer.
     */
    private static ObjectMapper configure(ObjectMapper objectMapper) {

        objectMapper
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true)
                .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);

        SimpleModule module = new SimpleModule();
        module.setDeserializerModifier(new BeanDeserializerModifier() {

            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config,
                                                          BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                if (beanDesc.getBeanClass() == CDLContextImpl.class) {
                    return new CDLContextDeserializer(deserializer);
                }
                return deserializer;
            }
        });

        objectMapper.registerModule(module);
        return objectMapper;
    }


    /**
     * Manual run: parses one fixed local CDL YAML file and prints its structural YAML.
     */
    public static void main(String[] args) throws IOException {
        CDLContext cdlContext = CDLParser.parseYaml(new File("/Users/dev/Project/ChainStack/DigitalAsset/contracts/cdl/digital_asset_cdl.yaml"));
        String data = CDLParser.serializeAsStructuralYaml(cdlContext);
        System.out.println(data);
    }

}
