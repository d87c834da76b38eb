/*
 * Declares read access to one contract's parsed definition: its name in several letter-case forms,
 * its type and codec, logs, models, interfaces, DRCs, and the Aldaba and Mychain components. It
 * also offers a key-value extension store through addExtendInfo and getExtendInfo.
 */
package com.alipay.chainstack.cdl.commons.context;

import com.alipay.chainstack.cdl.commons.model.component.Aldaba;
import com.alipay.chainstack.cdl.commons.model.component.CodeGen;
import com.alipay.chainstack.cdl.commons.model.component.Interface;
import com.alipay.chainstack.cdl.commons.model.component.Log;
import com.alipay.chainstack.cdl.commons.model.component.Model;
import com.alipay.chainstack.cdl.commons.model.component.Mychain;
import com.alipay.chainstack.cdl.commons.model.drc.DrcCollection;

import java.util.Map;

public interface CDLContext {

  /**
   * Values stored here are read back by getExtendInfo under the same key; the interface sets no
   * rule for null or repeated keys.
   */
  void addExtendInfo(String key, Object value);

  Object getExtendInfo(String key);

  String getContractName();

  String getContractNameUpperCase();

  // mmc => MMC
  String getContractNameUpperUnderscore();

  // mmc => mmc
  String getContractNameLowerUnderscore();

  String getContractNameUpperCamel();

  // mmc => mmc
  String getContractNameLowerCamel();

  // mmc => mmc
  String getContractNameLowerHyphen();

  String getContractType();

  String getCodec();

  Map<String, Log> getAllLogs();

  Map<String, Log> getUserLogs();

  CodeGen getCodeGen();

  /**
   * Looks up one model by class name, alongside the map-returning getters below.
   */
  Model getModel(String className);

  Map<String, Model> getAllModels();

  Map<String, Model> getUserModels();

  DrcCollection getDrcs();

  Map<String, Interface> getUserInterfaces();

  Map<String, Interface> getAllInterfaces();

  Aldaba getAldaba();

  Mychain getMychain();

  Integer getVersion();
}
