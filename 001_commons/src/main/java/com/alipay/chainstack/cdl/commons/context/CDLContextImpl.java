/*
 * Holds a contract description that Jackson fills from snake_case JSON keys, with custom
 * deserializers for the types, interfaces, logs and drcs sections, plus a side map that JSON
 * ignores. The "user" getters return only the top-level maps. The "all" getters add the maps of
 * every Drc in the collection. mergeChild folds another context into this one by filling blank
 * fields and adding map entries. The contract-name variants read the name as UpperCamel through
 * Guava's CaseFormat, so a null name makes them throw.
 */
package com.alipay.chainstack.cdl.commons.context;

import com.alipay.chainstack.cdl.commons.model.component.Aldaba;
import com.alipay.chainstack.cdl.commons.model.component.CodeGen;
import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.component.Log;
import com.alipay.chainstack.cdl.commons.model.component.Model;
import com.alipay.chainstack.cdl.commons.model.component.Mychain;
import com.alipay.chainstack.cdl.commons.model.drc.Drc;
import com.alipay.chainstack.cdl.commons.model.drc.DrcCollection;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.DrcsDeserializer;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.InterfacesDeserializer;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.LogsDeserializer;
import com.alipay.chainstack.cdl.commons.parser.cdl.deserializer.ModelsDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.CaseFormat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * CDLContext
 */
public class CDLContextImpl implements CDLContext {

  @JsonProperty("contract_name")
  private String contractName;

  @JsonProperty("contract_type")
  private String contractType;

  @JsonProperty("codec")
  private String codec;

  /**
   * The map is built by ModelsDeserializer rather than Jackson's default map handling, so key and
   * value shape depend on that class.
   */
  @JsonProperty("types")
  @JsonDeserialize(using = ModelsDeserializer.class)
  private Map<String, Model> types;

  @JsonProperty("interfaces")
  @JsonDeserialize(using = InterfacesDeserializer.class)
  private Map<String, Interface> interfaces;

  @JsonProperty("logs")
  @JsonDeserialize(using = LogsDeserializer.class)
  private Map<String, Log> logs;

  @JsonProperty("aldaba")
  private Aldaba aldaba;

  @JsonProperty("mychain")
  private Mychain mychain;

  @JsonProperty("code_gen")
  private CodeGen codeGen;

  @JsonProperty("imports")
  private List<String> imports;

  @JsonProperty("version")
  private Integer version;

  /**
   * Drcs add their own types, interfaces and logs, which the "all" getters read on top of the
   * top-level maps.
   */
  @JsonProperty("drcs")
  @JsonDeserialize(using = DrcsDeserializer.class)
  private DrcCollection drcs;

  /**
   * extra info attached to the context, not serialized.
   */
  @JsonIgnore
  private final Map<String, Object> extendedInfo = new LinkedHashMap<>();

  @Override
  public void addExtendInfo(String key, Object value) {
    // Insertion order is kept. Putting an existing key again replaces its value.
    this.extendedInfo.put(key, value);
  }

  @Override
  public Object getExtendInfo(String key) {
    return this.extendedInfo.get(key);
  }

  @Override
  public String getContractName() {
    return contractName;
  }

  @Override
  public String getContractNameUpperCase() {
    // Uses the JVM default locale and throws NullPointerException when contractName is null.
    return contractName.toUpperCase();
  }

  @Override
  public String getContractNameUpperUnderscore() {
    // For example, "MyToken" becomes "MY_TOKEN".
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, contractName);
  }

  @Override
  public String getContractNameLowerHyphen() {
    // For example, "MyToken" becomes "my-token".
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_HYPHEN, contractName);
  }

  @Override
  public String getContractNameLowerUnderscore() {
    // For example, "MyToken" becomes "my_token".
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, contractName);
  }

  @Override
  public String getContractNameUpperCamel() {
    // Source and target formats are the same, so Guava returns the name unchanged.
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.UPPER_CAMEL, contractName);
  }

  @Override
  public String getContractNameLowerCamel() {
    // For example, "MyToken" becomes "myToken".
    return CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, contractName);
  }

  public void setContractName(String contractName) {
    this.contractName = contractName;
  }

  @Override
  public String getContractType() {
    return contractType;
  }

  public void setContractType(String contractType) {
    this.contractType = contractType;
  }

  @Override
  public String getCodec() {
    return codec;
  }

  @Override
  public Map<String, Log> getAllLogs() {
    // A new map is built only when at least one Drc exists. Otherwise the field itself is
    // returned, which may be null, and changes made to it by callers reach this context.
    if (drcs != null && MapUtils.isNotEmpty(drcs.getDrcCollection())) {
      Map<String, Log> allLogs = new HashMap<>();
      if (this.logs != null) {
        // User logs go in first, so a Drc log with the same key overrides it. A later Drc
        // overrides an earlier one, following the collection's iteration order. Because the result
        // is a HashMap, declaration order is lost.
        allLogs.putAll(this.logs);
      }

      for (Drc drc : drcs.getDrcCollection().values()) {
        if (MapUtils.isNotEmpty(drc.getLogs())) {
          allLogs.putAll(drc.getLogs());
        }
      }

      return allLogs;
    } else {
      return this.logs;
    }
  }

  public void setCodec(String codec) {
    this.codec = codec;
  }

  public Map<String, Model> getTypes() {
    return types;
  }

  public void setTypes(Map<String, Model> types) {
    this.types = types;
  }

  @Override
  public Map<String, Interface> getUserInterfaces() {
    return interfaces;
  }

  @Override
  public Map<String, Interface> getAllInterfaces() {
    // Follows the same merge and fallback rules as getAllLogs, applied to interfaces.
    if (drcs != null && MapUtils.isNotEmpty(drcs.getDrcCollection())) {
      Map<String, Interface> allInterfaces = new HashMap<>();
      if (this.interfaces != null) {
        allInterfaces.putAll(this.interfaces);
      }

      for (Drc drc : drcs.getDrcCollection().values()) {
        if (MapUtils.isNotEmpty(drc.getInterfaces())) {
          allInterfaces.putAll(drc.getInterfaces());
        }
      }

      return allInterfaces;
    } else {
      return this.interfaces;
    }
  }

  public void setInterfaces(Map<String, Interface> interfaces) {
    this.interfaces = interfaces;
  }

  @Override
  public Map<String, Log> getUserLogs() {
    return logs;
  }

  public void setLogs(Map<String, Log> logs) {
    this.logs = logs;
  }

  @Override
  public CodeGen getCodeGen() {
    return codeGen;
  }

  public void setCodeGen(CodeGen codeGen) {
    this.codeGen = codeGen;
  }

  @Override
  public Aldaba getAldaba() {
    return aldaba;
  }

  public void setAldaba(Aldaba aldaba) {
    this.aldaba = aldaba;
  }

  @Override
  public Mychain getMychain() {
    return mychain;
  }

  public void setMychain(Mychain mychain) {
    this.mychain = mychain;
  }

  @Override
  public Model getModel(String className) {
    // Lookup uses the merged view, so a type declared only inside a Drc is still found. Null is
    // returned when no models exist or the name is absent.
    Map<String, Model> allModels = getAllModels();
    if (allModels == null) {
      return null;
    }

    return allModels.get(className);
  }

  @Override
  public Map<String, Model> getAllModels() {
    // Follows the same merge and fallback rules as getAllLogs, applied to types.
    if (drcs != null && MapUtils.isNotEmpty(drcs.getDrcCollection())) {
      Map<String, Model> allModels = new HashMap<>();
      if (this.types != null) {
        allModels.putAll(this.types);
      }

      for (Drc drc : drcs.getDrcCollection().values()) {
        if (MapUtils.isNotEmpty(drc.getTypes())) {
          allModels.putAll(drc.getTypes());
        }
      }

      return allModels;
    } else {
      return this.types;
    }
  }

  @Override
  public Map<String, Model> getUserModels() {
    return types;
  }

  public List<String> getImports() {
    return imports;
  }

  public void setImports(List<String> imports) {
    this.imports = imports;
  }

  @Override
  public DrcCollection getDrcs() {
    return drcs;
  }

  public void setDrcs(DrcCollection drcs) {
    this.drcs = drcs;
  }

  /**
   * Scalar fields keep this context's value and take the child's only when blank, so the receiver
   * wins. For maps the child wins: its entries are put last and override duplicate keys. imports,
   * version, aldaba and mychain are not touched.
   */
  public void mergeChild(CDLContextImpl childContext) {
    if (StringUtils.isEmpty(this.contractName)) {
      this.contractName = childContext.contractName;
    }
    if (StringUtils.isEmpty(this.codec)) {
      this.codec = childContext.codec;
    }
    if (StringUtils.isEmpty(this.contractType)) {
      this.contractType = childContext.contractType;
    }
    if (this.codeGen == null) {
      this.codeGen = childContext.codeGen;
    }

    if (!MapUtils.isEmpty(childContext.logs)) {
      // A null or empty map here is replaced by a fresh LinkedHashMap sized for the child. This
      // means a map shared with another owner is not written to in that case.
      if (MapUtils.isEmpty(this.logs)) {
        this.logs = new LinkedHashMap<>(childContext.logs.size());
      }
      // Example: the parent holds {A, B} and the child holds {B', C}. The result is {A, B', C},
      // with the child's B' replacing B.
      this.logs.putAll(childContext.logs);
    }

    if (!MapUtils.isEmpty(childContext.types)) {
      if (MapUtils.isEmpty(this.types)) {
        this.types = new LinkedHashMap<>(childContext.types.size());
      }
      this.types.putAll(childContext.types);
    }

    if (!MapUtils.isEmpty(childContext.interfaces)) {
      if (MapUtils.isEmpty(this.interfaces)) {
        this.interfaces = new LinkedHashMap<>(childContext.interfaces.size());
      }
      this.interfaces.putAll(childContext.interfaces);
    }

    if (childContext.drcs != null) {
      if (this.drcs == null) {
        // The child's collection object is adopted by reference, so later merges into this context
        // also change the child's drcs.
        this.drcs = childContext.getDrcs();
      } else {
        // When both sides have drcs, duplicate handling is left to DrcCollection.merge.
        this.drcs.merge(childContext.drcs);
      }
    }
  }

  @Override
  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  @Override
  public String toString() {
    // Only the name, type, codec and the three top-level maps are printed. Drc contents and the
    // other fields do not appear.
    return "CDLContext{" +
        "contractType='" + contractType + '\'' +
        ", codec='" + codec + '\'' +
        ", contractName='" + contractName + '\'' +
        ", types=" + types +
        ", logs=" + logs +
        ", interfaces=" + interfaces +
        '}';
  }
}
