/*
 * Holds the per-file settings of one parse: the source file's path and parent folder, the contract
 * type and the integration language, on top of the inherited key-value map. The String setters for
 * type and language resolve the text through LanguageType and throw ChainStackCdlException with a
 * matching error code when nothing matches.
 */
package com.alipay.chainstack.cdl.commons.context;

import com.alipay.chainstack.cdl.commons.error.ChainStackCdlException;
import com.alipay.chainstack.cdl.commons.error.ErrorCode;
import com.alipay.chainstack.cdl.commons.lang.LanguageType;

import java.nio.file.Path;

public class ParseContext extends BaseMutableContext {

  private String filePath;

  private String fileParent;

  private LanguageType.ContractType contractType;

  private LanguageType.IntegrationLang integrationLang;

  public String getFilePath() {
    return filePath;
  }

  public String getFileParent() {
    return fileParent;
  }

  /**
   * Normalizes to an absolute path and records its parent too; for example, a/../b.cdl from
   * working folder /w gives filePath /w/b.cdl and fileParent /w. A null path leaves both fields
   * unchanged.
   */
  public void setFilePath(Path filePath) {
    if (filePath != null) {
      this.filePath = filePath.toAbsolutePath().normalize().toString();
      this.fileParent = filePath.toAbsolutePath().normalize().getParent().toString();
    }
  }

  /**
   * Stores the text as given and does not touch fileParent, which keeps any earlier value.
   */
  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public LanguageType.ContractType getContractType() {
    return contractType;
  }

  public void setContractType(LanguageType.ContractType contractType) {
    this.contractType = contractType;
  }

  public void setContractType(String contractType) {
    this.contractType = LanguageType.ContractType.getContractType(contractType);
    // A null lookup means the name is unsupported; the field is already set to null before the
    // throw, so a failed call clears any earlier type.
    if (this.contractType == null) {
      throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_CONTRACT_TYPE,
          String.format("unsupported contract type %s", contractType));
    }
  }

  public LanguageType.IntegrationLang getIntegrationLang() {
    return integrationLang;
  }

  public void setIntegrationLang(LanguageType.IntegrationLang integrationLang) {
    this.integrationLang = integrationLang;
  }

  public void setIntegrationLang(String integrationLang) {
    this.integrationLang = LanguageType.IntegrationLang.getIntegrationLang(integrationLang);
    // As with contract type, a failed lookup leaves the field null before throwing.
    if (this.integrationLang == null) {
      throw new ChainStackCdlException(ErrorCode.UNSUPPORTED_INTEGRATION_LANG,
          String.format("unsupported integration lang %s", integrationLang));
    }
  }
}
