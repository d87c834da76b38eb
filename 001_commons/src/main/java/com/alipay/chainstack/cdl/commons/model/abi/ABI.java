/*
 * Holds a contract ABI read from JSON and converts it into a CDLContext for code generation.
 * Jackson fills the fields through the snake_case property names. init then indexes interfaces,
 * types and structs by name, and it must run before toCDLContext, which looks up each interface's
 * parameter struct in structCache. Conversion maps every ABI interface to a CDL Interface with
 * basic-typed params and returns. It also fills the context's contract type, name and codec, and
 * puts the package name into the BAL code generation settings.
 */
package com.alipay.chainstack.cdl.commons.model.abi;

import com.alipay.chainstack.cdl.commons.context.CDLContext;
import com.alipay.chainstack.cdl.commons.context.CDLContextImpl;
import com.alipay.chainstack.cdl.commons.model.component.Bal;
import com.alipay.chainstack.cdl.commons.model.component.CodeGen;
import com.alipay.chainstack.cdl.commons.model.component.Field;
import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.types.mychain.wasm.BaseMychainWasmCDLType;
import com.alipay.chainstack.cdl.commons.utils.ABITypeUtils;
import com.alipay.chainstack.cdl.commons.utils.CDLStringUtils;
import com.alipay.chainstack.cdl.commons.utils.CDLTypeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.CaseFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABI {

    /**
     * Name given to every return field, since ABI results list only type strings and carry no
     * names.
     */
    private static final String DEFAULT_RESPONSE_PARAM_NAME = "response";

    @JsonProperty("____comment")
    private String comment;

    private String version;

    @JsonProperty("contract_version")
    private String contractVersion;

    @JsonProperty("contract_git_id")
    private String contractGitId;

    @JsonProperty("source_type")
    private String sourceType;

    /**
     * VM类型，转换为CDL时用作合约类型
     */
    @JsonProperty("vm_type")
    private String vmType;

    @JsonProperty("compiler_version")
    private String compilerVersion;

    /**
     * 结构体入参、结果项
     */
    private List<ABIStruct> structs;

    private String message;

    private List<ABIType> types;

    /**
     * Each entry names an interface; its parameters and results live in the struct of the same
     * name in structs.
     */
    private List<ABIField> interfaces;

    /**
     * init 后生成的缓存（structs转map方便后续查找
     */
    @JsonIgnore
    private final Map<String, ABIStruct> structCache = new HashMap<>();

    @JsonIgnore
    private final Map<String, ABIField> interfaceCache = new HashMap<>();

    @JsonIgnore
    private final Map<String, ABIType> typeCache = new HashMap<>();

    public String getComment() {
        return comment;
    }

    public ABI setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ABI setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getContractVersion() {
        return contractVersion;
    }

    public ABI setContractVersion(String contractVersion) {
        this.contractVersion = contractVersion;
        return this;
    }

    public String getContractGitId() {
        return contractGitId;
    }

    public ABI setContractGitId(String contractGitId) {
        this.contractGitId = contractGitId;
        return this;
    }

    public String getSourceType() {
        return sourceType;
    }

    public ABI setSourceType(String sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public String getVmType() {
        return vmType;
    }

    public ABI setVmType(String vmType) {
        this.vmType = vmType;
        return this;
    }

    public String getCompilerVersion() {
        return compilerVersion;
    }

    public ABI setCompilerVersion(String compilerVersion) {
        this.compilerVersion = compilerVersion;
        return this;
    }

    public List<ABIStruct> getStructs() {
        return structs;
    }

    public ABI setStructs(List<ABIStruct> structs) {
        this.structs = structs;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ABI setMessage(String message) {
        this.message = message;
        return this;
    }

    public List<ABIType> getTypes() {
        return types;
    }

    public ABI setTypes(List<ABIType> types) {
        this.types = types;
        return this;
    }

    public List<ABIField> getInterfaces() {
        return interfaces;
    }

    public ABI setInterfaces(List<ABIField> interfaces) {
        this.interfaces = interfaces;
        return this;
    }

    /**
     * Null lists are skipped, leaving that cache empty; a repeated name overwrites the earlier
     * entry in its cache.
     */
    public void init() {
        if (this.interfaces != null) {
            for (ABIField anInterface : this.interfaces) {
                this.interfaceCache.put(anInterface.getName(), anInterface);
            }
        }
        if (this.types != null) {
            for (ABIType type : this.types) {
                this.typeCache.put(type.getNewTypeName(), type);
            }
        }
        if (this.structs != null) {
            for (ABIStruct struct : this.structs) {
                this.structCache.put(struct.getName(), struct);
            }
        }
    }

    /**
     * Uses no package name and the default codec.
     */
    public CDLContext toCDLContext(String name) {
        return toCDLContext(name, null, null);
    }

    public CDLContext toCDLContext(String name, String packageName, String codec) {
        Map<String, Interface> interfaceMap = new HashMap<>();
        // interfaces must be non-null here, because this loop has no null check, unlike init.
        for (ABIField abiInterface : this.interfaces) {
            // The struct named after the interface supplies its params; if init was not called or
            // no such struct exists, the lookup gives null and the following getFields call throws
            // NullPointerException.
            ABIStruct abiInterfaceParams = this.structCache.get(abiInterface.getName());

            Interface api = new Interface();
            // The alias keeps the raw ABI name while name is converted to upper camel case; the
            // interface map below is also keyed by the raw name.
            api.setAlias(abiInterface.getName());
            api.setName(CDLStringUtils.anyCaseToAnyCase(abiInterface.getName(), CaseFormat.UPPER_CAMEL));

            // A struct without fields leaves params unset on the Interface rather than setting an
            // empty list.
            if (abiInterfaceParams.getFields() != null) {
                List<Field> inputParams = new ArrayList<>();
                for (ABIField inputParam : abiInterfaceParams.getFields()) {
                    // Each ABI type string goes through ABITypeUtils, and the real type behind it
                    // must be basic; otherwise the whole conversion stops with a RuntimeException
                    // naming the interface, parameter and type.
                    BaseMychainWasmCDLType paramType = ABITypeUtils.abiTypeToCDLType(inputParam.getType());
                    // 目前只支持基础类型的入参
                    if (!CDLTypeUtils.getRealType(paramType).ifBasic()) {
                        throw new RuntimeException(
                                String.format("暂不支持转换带有结构体入参的ABI: %s:%s:%s",
                                        abiInterface.getName(), inputParam.getName(), inputParam.getType()));
                    }
                    Field field = new Field();
                    // Parameter names are converted to lower camel case, and their order follows
                    // the ABI field order.
                    field.setName(CDLStringUtils.anyCaseToAnyCase(inputParam.getName(), CaseFormat.LOWER_CAMEL));
                    field.setType(paramType);
                    inputParams.add(field);
                }
                api.setParams(inputParams);
            }

            // Null results leave returns unset, in the same way as params above.
            if (abiInterfaceParams.getResults() != null) {
                List<Field> outputParams = new ArrayList<>();
                // Every result becomes a field named "response", so an interface with two results
                // gets two fields sharing that name.
                for (String outputParam : abiInterfaceParams.getResults()) {
                    BaseMychainWasmCDLType paramType = ABITypeUtils.abiTypeToCDLType(outputParam);
                    if (!CDLTypeUtils.getRealType(paramType).ifBasic()) {
                        throw new RuntimeException(
                                String.format("暂不支持转换带有结构体出参的ABI: %s:%s",
                                        abiInterface.getName(), outputParam));
                    }
                    Field field = new Field();
                    field.setName(DEFAULT_RESPONSE_PARAM_NAME);
                    field.setType(paramType);
                    outputParams.add(field);
                }
                api.setReturns(outputParams);
            }

            // A repeated interface name replaces the earlier Interface in the map.
            interfaceMap.put(abiInterface.getName(), api);
        }

        Bal bal = new Bal();
        // packageName may be null, as it is when the one-argument toCDLContext is used.
        bal.setPackageName(packageName);

        CodeGen codeGen = new CodeGen();
        codeGen.setBal(bal);

        // The context gets only the interface map and these header values; version, message, types
        // and the other ABI metadata are not copied.
        CDLContextImpl cdlContext = new CDLContextImpl();
        cdlContext.setInterfaces(interfaceMap);
        // A present vmType is upper-cased, so "wasm" becomes "WASM".
        cdlContext.setContractType(this.vmType == null ? "WASM" : this.vmType.toUpperCase());  // ABI没有vm_type时默认WASM
        cdlContext.setContractName(name);
        cdlContext.setCodec(codec == null ? "JSON" : codec); // 未指定编码时默认JSON
        cdlContext.setCodeGen(codeGen);

        return cdlContext;
    }
}
