/*
 * Turns a CDL contract document, in YAML or JSON, into a CDLContextImpl. Each known top-level key
 * is read into the context, and the types, interfaces, logs and drcs sections are handed to their
 * own deserializers. The first call on a thread is treated as the entry file: it must declare
 * contract name, codec and contract type, and only it runs the final steps. Files listed under
 * imports are loaded from the classpath or the file system, parsed with the entry file's contract
 * type and codec, and merged in list order. The entry context then gets built-in DRC definitions
 * added and its types reordered so that dependencies come first, with cycles rejected. Unless
 * validation is disabled in the deserialization context, it is then validated.
 */
package com.alipay.chainstack.cdl.commons.parser.cdl.deserializer;

import com.alipay.chainstack.cdl.commons.context.CDLContext;
import com.alipay.chainstack.cdl.commons.context.CDLContextImpl;
import com.alipay.chainstack.cdl.commons.model.component.Aldaba;
import com.alipay.chainstack.cdl.commons.model.component.BizView;
import com.alipay.chainstack.cdl.commons.model.component.CodeGen;
import com.alipay.chainstack.cdl.commons.model.component.Field;
import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.component.Model;
import com.alipay.chainstack.cdl.commons.model.component.Mychain;
import com.alipay.chainstack.cdl.commons.model.drc.Drc;
import com.alipay.chainstack.cdl.commons.model.drc.DrcCollection;
import com.alipay.chainstack.cdl.commons.model.enums.CodecEnum;
import com.alipay.chainstack.cdl.commons.model.enums.ContractTypeEnum;
import com.alipay.chainstack.cdl.commons.model.types.CDLArrayType;
import com.alipay.chainstack.cdl.commons.model.types.CDLMapType;
import com.alipay.chainstack.cdl.commons.model.types.CDLType;
import com.alipay.chainstack.cdl.commons.parser.CDLParser;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.alipay.chainstack.cdl.commons.utils.CDLTypeUtils;
import com.alipay.chainstack.commons.utils.ResourceUtils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.dataformat.yaml.YAMLParser;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jgrapht.Graph;
import org.jgrapht.alg.cycle.CycleDetector;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.TopologicalOrderIterator;

/**
 * {@link CDLContextImpl}的自定义反序列化器
 */
public class CDLContextDeserializer extends StdDeserializer<CDLContextImpl> implements ResolvableDeserializer {
    private static final String         CONTRACT_NAME_KEYWORD  = "contract_name";
    private static final String         CONTRACT_TYPE_KEYWORD  = "contract_type";
    private static final String         CODEC_KEYWORD          = "codec";
    private static final String         TYPES_KEYWORD          = "types";
    private static final String         INTERFACES_KEYWORD     = "interfaces";
    private static final String         LOGS_KEYWORD           = "logs";
    private static final String         CODE_GEN_KEYWORD       = "code_gen";
    private static final String         IMPORTS_KEYWORD        = "imports";
    private static final String         DRCS_KEYWORD           = "drcs";
    private static final String         VERSION_KEYWORD        = "version";
    private static final String         ALDABA_KEYWORD         = "aldaba";
    private static final String         MYCHAIN_KEYWORD        = "mychain";

    /**
     * Keys read only from the entry file, ahead of every other section, so that codec and contract
     * type are recorded in the deserialization context before any typed section is parsed.
     */
    private static final List<String>   CDL_ROOT_CTX_KEYWORDS = Lists.newArrayList(
                                                                  CONTRACT_NAME_KEYWORD, CONTRACT_TYPE_KEYWORD, CODEC_KEYWORD);
    /**
     * Keys read from every file, in this list order. codec and contract_type are absent, so an
     * imported file never sets them from its own text. contract_name is present, so in the entry
     * file it is read a second time from the same node.
     */
    private static final List<String>   CDL_KEYWORDS          = Lists.newArrayList(MYCHAIN_KEYWORD, ALDABA_KEYWORD,
            CONTRACT_NAME_KEYWORD, TYPES_KEYWORD, INTERFACES_KEYWORD, LOGS_KEYWORD, CODE_GEN_KEYWORD, IMPORTS_KEYWORD,
            DRCS_KEYWORD, VERSION_KEYWORD);

    /**
     * Per-thread flag telling whether the next deserialize call is the entry file. The first call
     * on a thread sees true and sets it to false, so every deserialize call of this class made on
     * that thread before the first one returns is handled as non-root.
     */
    private static final ThreadLocal<Boolean> ROOT           = ThreadLocal.withInitial(() -> true);

    /**
     * Kept only so that resolve can pass Jackson's resolution step on to it; deserialize never
     * delegates to it.
     */
    private final JsonDeserializer<?>   defaultDeserializer;

    public CDLContextDeserializer(JsonDeserializer<?> defaultDeserializer) {
        super(CDLContextImpl.class);
        this.defaultDeserializer = defaultDeserializer;
    }

    /**
     * 对CDL文件执行一些基本校验.
     * <p>
     * 1.合约版本、合约名称的基本命名格式合规性校验 <br/>
     * 2.编码协议、合约类型的支持性校验，以及接口和bizview引用类型的合法性校验
     *
     * @throws RuntimeException 校验失败
     */
    private static void validate(CDLContextImpl cdlContext) {
        // A missing version is allowed and only an explicit negative number fails, so 0 passes and
        // -1 throws.
        if (cdlContext.getVersion() != null && cdlContext.getVersion() < 0) {
            throw new RuntimeException("合约版本不能为负数");
        }

        if (StringUtils.isEmpty(cdlContext.getContractName())) {
            throw new RuntimeException("合约名称不能为空");
        }

        if (!CDLStringUtils.isUpperCamel(cdlContext.getContractName())) {
            throw new RuntimeException("命名不规范，合约名称需为大驼峰命名: " + cdlContext.getContractName());
        }

        // The codec name must map to a CodecEnum constant and that constant must be marked
        // implemented. An unknown name gives null and fails the same way as a known but
        // unimplemented one.
        CodecEnum codec = CodecEnum.getValueByName(cdlContext.getCodec());
        if (codec == null || !codec.isImplemented()) {
            throw new RuntimeException("不支持该编码协议: " + cdlContext.getCodec());
        }

        ContractTypeEnum contractType = ContractTypeEnum.getValueByName(cdlContext.getContractType());
        if (contractType == null || !contractType.isImplemented()) {
            throw new RuntimeException("不支持该合约类型: " + cdlContext.getContractType());
        }

        // 检查aldaba平台模块与合约类型的兼容性
        if (cdlContext.getAldaba() != null && !ContractTypeEnum.ALDABA_CPPWASM.equals(contractType)) {
            throw new RuntimeException("Aldaba平台模块仅支持Aldaba合约");
        }

        Map<String, Interface> allInterfaces = cdlContext.getAllInterfaces();
        // A context whose interface map is null or empty is rejected.
        if (MapUtils.isEmpty(allInterfaces)) {
            throw new RuntimeException("no interfaces configured for this contract");
        }

        // 检查接口相关定义的合法性
        for (Interface api : allInterfaces.values()) {
            checkInterfaceReferencedTypes(api, cdlContext);
            // Each interface is first checked for undefined struct references. A second return
            // value then requires a contract type whose isMultiReturn is true; two returns on any
            // other type throw.
            if (api.getReturns().size() > 1 && !contractType.isMultiReturn()) {
                throw new RuntimeException(String.format("完整性校验失败: 合约类型%s不支持多个返回值", contractType.name()));
            }
        }

        // bizview定义合法性校验
        if (cdlContext.getDrcs() != null && cdlContext.getDrcs().getDrcCollection() != null) {
            if (cdlContext.getDrcs().hasDrc(DrcCollection.SupportedDrcs.BIZVIEW_DRC)) {
                // Every sub-element of the bizview DRC is cast to BizView, and its fields go
                // through the same struct-reference check as interface parameters.
                for (Object subElement : cdlContext.getDrcs().getDrc(DrcCollection.SupportedDrcs.BIZVIEW_DRC)
                    .getSubElements()) {
                    checkReferencedTypes(((BizView) subElement).getFields(), cdlContext);
                }
            }
        }
    }

    /**
     * 检查接口相关定义的合法性
     * <p>
     * <ol>
     * <li>接口参数和返回值引用的结构体类型是否已定义</li>
     * </ol>
     */
    private static void checkInterfaceReferencedTypes(Interface api, CDLContext cdlContext) {
        checkReferencedTypes(api.getParams(), cdlContext);
        checkReferencedTypes(api.getReturns(), cdlContext);
    }

    private static void checkReferencedTypes(List<Field> fields, CDLContext cdlContext) {
        // Each field is unwrapped with getFieldRealType, and the loop fails on the first struct
        // name the context has no model for; basic types pass without a lookup. For a map only the
        // value type is examined, so a map from string to Foo needs a Foo model.
        for (Field field : fields) {
            CDLType realType = getFieldRealType(field);
            if (realType.ifStruct() && cdlContext.getModel(realType.getCdlType()) == null) {
                throw new RuntimeException(
                    String.format("非法参数定义: %s，不存在的类型 %s", field.getName(), field.getCdlType()));
            }
        }
    }

    /**
     * 合约定义的最终处理(仅在入口CDL文件处调用)，主要包括以下工作
     * <p>
     * 1.向配置了内置DRC元数据的DRC中添加对应的{@code interfaces}、{@code logs}和{@code types}
     * <p>
     * 2.按照依赖拓扑为{@code types}配置进行排序，被依赖的结构体在依赖它的结构体之前
     */
    private static void finalize(CDLContextImpl cdlContext) {
        addDrcInterfaces(cdlContext);

        sortModels(cdlContext);
    }

    /**
     * 根据配置的DRC，追加对应DRC的{@code interfaces}
     */
    private static void addDrcInterfaces(CDLContextImpl cdlContext) {
        DrcCollection drcCollection = cdlContext.getDrcs();
        // Without a drcs section nothing is added.
        if (drcCollection == null) {
            return;
        }

        for (Drc drc : drcCollection.getDrcCollection().values()) {
            // Only DRCs with built-in metadata are given a bundled definition; the others keep
            // just what the file configured.
            if (!drc.hasBuiltInMeta()) {
                continue;
            }

            try {
                // The resource name is built from the DRC's number and name, e.g. number 2 and
                // name demo give classpath:drc_cdl/drc-2-demo_cdl.yaml. It is parsed with the
                // entry contract's type and codec.
                byte[] drcCdl = ResourceUtils.readResourceBytes(
                    String.format("classpath:drc_cdl/drc-%d-%s_cdl.yaml", drc.getNumber(), drc.getName()));
                CDLContext drcContext = CDLParser.parseYaml(drcCdl, cdlContext.getContractType(),
                    cdlContext.getCodec());
                // Interfaces, logs and models from the bundled file are copied into the DRC's own
                // maps, replacing entries with the same key; null or empty sections are skipped.
                if (MapUtils.isNotEmpty(drcContext.getUserInterfaces())) {
                    drc.getInterfaces().putAll(drcContext.getUserInterfaces());
                }
                if (MapUtils.isNotEmpty(drcContext.getUserLogs())) {
                    drc.getLogs().putAll(drcContext.getUserLogs());
                }
                if (MapUtils.isNotEmpty(drcContext.getUserModels())) {
                    drc.getTypes().putAll(drcContext.getUserModels());
                }
            } catch (Exception e) {
                // Any failure, from a missing resource to a parse error, is rethrown as one
                // unchecked error with the cause attached, which stops the whole parse.
                throw new RuntimeException("加载drc接口失败", e);
            }
        }
    }

    /**
     * <ol>
     * <li> 检查{@code types}配置的结构体依赖，结构体不可直接自引用，也不可依赖未定义的类型 </li>
     * <li> 利用拓扑排序检查无环依赖，并按照依赖顺序(依赖在前)重新组织 </li>
     * </ol>
     */
    private static void sortModels(CDLContextImpl cdlContext) {
        // No types section means there is nothing to check or reorder.
        if (cdlContext.getUserModels() == null) {
            return;
        }

        // Maps each model's class name to the set of models it depends on. Models without struct
        // dependencies get no entry and still become vertices in orderModels. A set is used so
        // that several fields of the same struct type give one edge.
        Map<String, Set<Model>> dependencyLookupMap = new HashMap<>(cdlContext.getUserModels().size());
        for (Model model : cdlContext.getUserModels().values()) {
            for (Field field : model.getFields()) {
                CDLType fieldType = field.getType();
                // fieldType is the declared type, and realType comes from CDLTypeUtils; the
                // self-reference check below picks between them by the declared kind.
                CDLType realType = CDLTypeUtils.getRealType(field.getType());

                // A model may refer to itself only through an array or map, and such a field adds
                // no edge, so the graph never gets a self-loop, while a direct field of its own
                // struct type throws. A container reference to another model still adds an edge:
                // if A holds B and B holds a list of A, the result is a cycle that orderModels
                // rejects.
                if (fieldType.ifMap() || fieldType.ifArray()) {
                    // 对Array和Map结构体自引用放行
                    if (realType.getCdlType().equals(model.getClassName())) {
                        continue;
                    }
                } else if (fieldType.ifStruct() && fieldType.getCdlType().equals(model.getClassName())) {
                    throw new RuntimeException(String.format("依赖检查失败，结构体不可以直接自引用: %s", model.getClassName()));
                }

                // Every struct dependency must be another user model. A name missing from the
                // types map fails here, so it fails even when validation is disabled.
                if (realType.ifStruct()) {
                    Model dependency = cdlContext.getUserModels().get(realType.getCdlType());
                    if (dependency == null) {
                        throw new RuntimeException(
                            String.format("依赖检查失败: 结构体%s依赖了一个未定义的类型%s", model.getClassName(), realType.getCdlType()));
                    }
                    dependencyLookupMap.computeIfAbsent(model.getClassName(), k -> new HashSet<>());
                    dependencyLookupMap.get(model.getClassName()).add(dependency);
                }
            }
        }

        // 按照拓扑顺序重新组织models
        cdlContext.setTypes(orderModels(cdlContext.getUserModels(), dependencyLookupMap));
    }

    private static void postProcess(CDLContextImpl cdlContext, DeserializationContext deserializationContext)
                                                                                                             throws IOException {
        // Finalization always runs before validation and is not covered by the disable flag, so
        // DRC loading and the type dependency checks happen even when validation is off.
        // Validation then runs on the finalized context.
        finalize(cdlContext);
        if (!CDLParser.getDisableValidationFromContext(deserializationContext)) {
            validate(cdlContext);
        }
    }

    private static void checkRootContext(CDLContextImpl rootContext) {
        // Called for the entry file right after its root keys are read. All three must be
        // non-empty there, because imported files never read codec or contract type themselves.
        if (StringUtils.isEmpty(rootContext.getContractName())) {
            throw new RuntimeException("合约名称必须在CDL入口文件中声明");
        }
        if (StringUtils.isEmpty(rootContext.getCodec())) {
            throw new RuntimeException("合约编解码方式必须在CDL入口文件中声明");
        }
        if (StringUtils.isEmpty(rootContext.getContractType())) {
            throw new RuntimeException("合约类型必须在CDL入口文件中声明");
        }
    }

    /**
     * {@link CDLContextImpl}的具体反序列化方法
     *
     * @param jsonParser          json解析器
     * @param deserializationContext       反序列化上下文，用于获取CDL资源加载方式
     * @param isRoot  是否是入口文件，当前CDL文件引用机制下只有入口文件才需要执行构造完成后的最终处理
     *
     * @throws IOException CDL文件读取失败
     */
    private static CDLContextImpl customDeserialize(JsonParser jsonParser,
                                                    DeserializationContext deserializationContext,
                                                    boolean isRoot) throws IOException {
        // The whole document is read into a tree first, so each section can be fetched by key no
        // matter where it sits in the file.
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        // A top-level scalar or array is rejected, e.g. a YAML file holding just a list throws.
        if (!node.isObject()) {
            throw new RuntimeException(String.format("非法CDL定义: %s", node.toString()));
        }
        CDLContextImpl cdlContext = new CDLContextImpl();

        if (isRoot) {
            // Root keys are read in the order contract_name, contract_type, codec. Absent keys are
            // skipped here and then rejected by checkRootContext.
            for (String rootContextKeyword : CDL_ROOT_CTX_KEYWORDS) {
                JsonParser childParser = getNodeParser(node, rootContextKeyword, jsonParser);
                if (childParser == null) {
                    continue;
                }

                if (CODEC_KEYWORD.equals(rootContextKeyword)) {
                    cdlContext.setCodec(childParser.readValueAs(String.class));
                    // 将合约codec记录到反序列化上下文中
                    CDLParser.setContractCodec(deserializationContext, cdlContext.getCodec());
                    continue;
                }

                if (CONTRACT_TYPE_KEYWORD.equals(rootContextKeyword)) {
                    cdlContext.setContractType(childParser.readValueAs(String.class));
                    CDLParser.setContractType(deserializationContext, cdlContext.getContractType());
                    continue;
                }

                if (CONTRACT_NAME_KEYWORD.equals(rootContextKeyword)) {
                    cdlContext.setContractName(childParser.readValueAs(String.class));
                }
            }
            // 入口文件的声明在解析带类型的字段之前校验
            checkRootContext(cdlContext);
        }

        // nodes
        for (String keyword : CDL_KEYWORDS) {
            // Sections are processed in CDL_KEYWORDS order, not in file order, so types is read
            // before interfaces and logs.
            JsonParser childParser = getNodeParser(node, keyword, jsonParser);
            if (childParser == null) {
                continue;
            }

            if (CODEC_KEYWORD.equals(keyword)) {
                cdlContext.setCodec(childParser.readValueAs(String.class));
                // 将合约codec记录到反序列化上下文中
                CDLParser.setContractCodec(deserializationContext, cdlContext.getCodec());
                continue;
            }

            if (CONTRACT_TYPE_KEYWORD.equals(keyword)) {
                cdlContext.setContractType(childParser.readValueAs(String.class));
                CDLParser.setContractType(deserializationContext, cdlContext.getContractType());
                continue;
            }

            if (CONTRACT_NAME_KEYWORD.equals(keyword)) {
                cdlContext.setContractName(childParser.readValueAs(String.class));
                continue;
            }

            if (TYPES_KEYWORD.equals(keyword)) {
                // A fresh sub-deserializer is created for each section and given the same
                // deserialization context. For the entry file, that context already holds the
                // codec and contract type recorded above.
                cdlContext.setTypes(new ModelsDeserializer().deserialize(childParser, deserializationContext));
                continue;
            }
            if (INTERFACES_KEYWORD.equals(keyword)) {
                cdlContext.setInterfaces(new InterfacesDeserializer().deserialize(childParser, deserializationContext));
                continue;
            }

            if (LOGS_KEYWORD.equals(keyword)) {
                cdlContext.setLogs(new LogsDeserializer().deserialize(childParser, deserializationContext));
                continue;
            }

            if (CODE_GEN_KEYWORD.equals(keyword)) {
                cdlContext.setCodeGen(childParser.readValueAs(CodeGen.class));
                continue;
            }

            if (IMPORTS_KEYWORD.equals(keyword)) {
                // An explicit null imports value gives a null list, so deserialize skips imports
                // just as when the key is absent.
                String[] imports = childParser.readValueAs(String[].class);
                cdlContext.setImports(imports == null ? null : Lists.newArrayList(imports));
                continue;
            }

            if (DRCS_KEYWORD.equals(keyword)) {
                cdlContext.setDrcs(new DrcsDeserializer().deserialize(childParser, deserializationContext));
                continue;
            }

            if (VERSION_KEYWORD.equals(keyword)) {
                cdlContext.setVersion(childParser.readValueAs(Integer.class));
                continue;
            }

            if (ALDABA_KEYWORD.equals(keyword)) {
                cdlContext.setAldaba(childParser.readValueAs(Aldaba.class));
                continue;
            }

            if (MYCHAIN_KEYWORD.equals(keyword)) {
                cdlContext.setMychain(childParser.readValueAs(Mychain.class));
            }
        }
        return cdlContext;
    }

    /**
     * Returns null when the key is absent, so callers can skip the section. The child parser is a
     * fresh traversal of the subtree. It gets the parent's codec because a parser from traverse()
     * has none, and readValueAs would fail without one.
     */
    private static JsonParser getNodeParser(JsonNode node, String key, JsonParser parentParser) {
        if (!node.has(key)) {
            return null;
        } else {
            JsonNode childNode = node.get(key);
            JsonParser childParser = childNode.traverse();
            childParser.setCodec(parentParser.getCodec());
            return childParser;
        }
    }

    @Override
    public CDLContextImpl deserialize(JsonParser jsonParser,
                                      DeserializationContext deserializationContext) throws IOException {
        // Reading and clearing the flag before any parsing means every nested deserialize call on
        // this thread sees false.
        boolean isRoot = ROOT.get();
        ROOT.set(false);

        try {
            // Named rootContext, but it holds whichever file is being parsed, entry or imported.
            CDLContextImpl rootContext = customDeserialize(jsonParser, deserializationContext, isRoot);

            if (!CollectionUtils.isEmpty(rootContext.getImports())) {
                // Imports are parsed and merged one after another in list order, each with this
                // context's contract type and codec.
                for (String importFile : rootContext.getImports()) {
                    CDLContextImpl childContext = parseImportFile(jsonParser,
                        getImportFile(deserializationContext, importFile), rootContext.getContractType(),
                        rootContext.getCodec());
                    rootContext.mergeChild(childContext);
                }
            }

            // Only the entry file is post-processed, and only after all imports are merged, so
            // sorting and validation see the combined context.
            if (isRoot) {
                // 对Root CDL文件执行最终处理
                postProcess(rootContext, deserializationContext);
            }

            return rootContext;
        } finally {
            // Only the call that set the flag to false restores it, and finally does so even when
            // parsing throws, so the next parse on this thread is again treated as an entry file.
            if (isRoot) {
                ROOT.set(true);
            }
        }
    }

    /**
     * Passes Jackson's resolution step to the wrapped default deserializer, which must implement
     * ResolvableDeserializer for the cast to succeed.
     */
    @Override
    public void resolve(DeserializationContext deserializationContext) throws JsonMappingException {
        ((ResolvableDeserializer) defaultDeserializer).resolve(deserializationContext);
    }

    private byte[] getImportFile(DeserializationContext context, String importFile) {
        // The same import name resolves differently in each mode: on the classpath cdlFilePath is
        // used as the directory itself, while on the file system its parent directory is used.
        String cdlFilePath = CDLParser.getCdlFilePathFromContext(context);
        boolean ifClasspath = CDLParser.getIfClasspathFromContext(context);

        if (ifClasspath) {
            String realPath;
            // e.g. cdlFilePath cdl and import common.yaml give cdl/common.yaml, while
            // /shared/common.yaml is used as given.
            if (importFile.startsWith("/")) {
                realPath = importFile;
            } else {
                realPath = cdlFilePath + "/" + importFile;
            }

            // Leading slashes are stripped because ClassLoader resource names are written without
            // one, so /shared/common.yaml becomes shared/common.yaml.
            InputStream inputStream = getClass().getClassLoader().getResourceAsStream(realPath.replaceFirst("^/+", ""));
            if (inputStream == null) {
                throw new RuntimeException(String.format("unable to find file at %s", realPath));
            }
            // try-with-resources closes the stream whether or not the read succeeds. Read errors
            // become unchecked, with the path in the message.
            try (InputStream in = inputStream) {
                return IOUtils.toByteArray(in);
            } catch (IOException e) {
                throw new RuntimeException(String.format("read classpath file fail : %s", realPath), e);
            }
        } else {
            // Without a recorded path, relative imports resolve against the process working
            // directory. Otherwise they resolve against the folder holding the CDL file, so
            // /work/main.yaml with import types.yaml reads /work/types.yaml.
            String baseDir = cdlFilePath == null ? System.getProperty("user.dir") : Paths.get(
                cdlFilePath).getParent().toAbsolutePath().toString();
            String realPath;
            if (importFile.startsWith("/")) {
                realPath = importFile;
            } else {
                realPath = baseDir + "/" + importFile;
            }
            try {
                return FileUtils.readFileToByteArray(new File(realPath));
            } catch (IOException e) {
                throw new RuntimeException(String.format("read file fail : %s", realPath), e);
            }
        }
    }

    private static CDLContextImpl parseImportFile(JsonParser parser, byte[] importFile, String contractType,
                                                  String codecType) throws IOException {

        // The import is parsed in the importer's format: a YAML importer's imports must be YAML,
        // and anything else goes through the JSON parser. The casts rely on CDLParser returning a
        // CDLContextImpl.
        if (parser instanceof YAMLParser) {
            return (CDLContextImpl) CDLParser.parseYaml(importFile, contractType, codecType);
        }
        return (CDLContextImpl) CDLParser.parseJson(importFile, contractType, codecType);
    }

    private static CDLType getFieldRealType(Field field) {
        CDLType cdlType = field.getType();
        // Basic and struct types are returned as they are. An array gives its item type and a map
        // its value type, one level only, so an array whose items are arrays returns the inner
        // array type. Any other kind throws, naming the type.
        if (cdlType.ifBasic() || cdlType.ifStruct()) {
            return cdlType;
        }
        if (cdlType.ifArray()) {
            CDLArrayType cdlArrayType = (CDLArrayType) cdlType;
            return cdlArrayType.getItemType();
        }
        if (cdlType.ifMap()) {
            CDLMapType cdlMapType = (CDLMapType) cdlType;
            return cdlMapType.getValueType();
        }
        throw new RuntimeException(String.format("未知CDL类型: %s", cdlType.getCdlType()));
    }

    // 根据结构体依赖关系构建有向图并检查循环依赖
    // 之后拓扑排序得到依赖顺序(被依赖的结构体在前)的models
    private static Map<String, Model> orderModels(Map<String, Model> models,
                                                  Map<String, Set<Model>> dependencyLookupMap) {
        // 创建图
        Graph<Model, DefaultEdge> dependencyGraph = new DefaultDirectedGraph<>(DefaultEdge.class);
        // 添加节点
        for (Model model : models.values()) {
            // Every user model becomes a vertex, including those with no dependencies, so they
            // still appear in the sorted result.
            dependencyGraph.addVertex(model);
        }
        // 添加边
        // dependency -> model
        for (Map.Entry<String, Set<Model>> entry : dependencyLookupMap.entrySet()) {
            for (Model dependency : entry.getValue()) {
                // Edges point from dependency to dependent, so topological order lists a struct
                // before any struct that uses it. The dependent is looked up by class name in the
                // same map the vertices came from.
                dependencyGraph.addEdge(dependency, models.get(entry.getKey()));
            }
        }

        CycleDetector<Model, DefaultEdge> cycleDetector = new CycleDetector<>(dependencyGraph);
        // findCycles gives every model lying on some cycle. The message joins their class names
        // with arrows in the set's iteration order, which need not trace the cycle path.
        if (cycleDetector.detectCycles()) {
            Set<Model> cyclicModels = cycleDetector.findCycles();

            throw new RuntimeException(
                String.format(
                    "依赖检查失败，发现结构体间循环依赖: %s",
                    cyclicModels.stream().map(Model::getClassName)
                        .collect(Collectors.joining(" -> "))));
        }

        // 拓扑排序
        return topologicalTraversal(dependencyGraph);
    }

    private static Map<String, Model> topologicalTraversal(Graph<Model, DefaultEdge> dependencyGraph) {
        // LinkedHashMap keeps the iterator's order, e.g. when Order depends on Item, Item is put
        // first and Order after it.
        Map<String, Model> orderedMap = new LinkedHashMap<>(dependencyGraph.vertexSet().size());

        TopologicalOrderIterator<Model, DefaultEdge> graphIterator = new TopologicalOrderIterator<>(
            dependencyGraph);
        while (graphIterator.hasNext()) {
            Model model = graphIterator.next();
            orderedMap.put(model.getClassName(), model);
        }

        return orderedMap;
    }
}
