/*
 * Maps each contract kind to the virtual machine type that runs it and to the extension of its
 * contract file, and offers a reverse lookup from extension.
 */
package com.alipay.chainstack.jbcc.mychainx.model.contract;

import com.alipay.mychain.sdk.common.VMTypeEnum;

public enum ContractTypeEnum {
	/**
	 * native类型
	 */
	NATIVE(VMTypeEnum.NATIVE, "so"),

	/**
	 * evm类型
	 */
	EVM(VMTypeEnum.EVM, "bin"),

	/**
	 * wasm类型
	 */
	WASM(VMTypeEnum.WASM, "wasc"),

	/**
	 * native precompile类型合约
	 */
	NATIVE_PRECOMPILE(VMTypeEnum.NATIVE, "so");

	/**
	 * 对应的vm类型
	 */
	private final VMTypeEnum vmTypeEnum;

	/**
	 * 对应的合约文件扩展名
	 */
	private final String     extension;

	ContractTypeEnum(VMTypeEnum vmTypeEnum, String extension) {
		this.vmTypeEnum = vmTypeEnum;
		this.extension = extension;
	}

	public VMTypeEnum getVmType() {
		return this.vmTypeEnum;
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * Scans the constants in declaration order and returns the first match, so "so" yields NATIVE
	 * rather than NATIVE_PRECOMPILE; an unknown or null extension returns null.
	 */
	public static ContractTypeEnum getByExtension(String extension) {
		for (ContractTypeEnum en : ContractTypeEnum.values()) {
			if (en.extension.equals(extension)) {
				return en;
			}
		}
		return null;
	}
}
