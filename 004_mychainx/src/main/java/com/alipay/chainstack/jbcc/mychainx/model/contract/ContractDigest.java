/*
 * Holds a contract's name and type as a plain value object whose setters return the same instance
 * so calls can be chained.
 */
package com.alipay.chainstack.jbcc.mychainx.model.contract;

/**
 * 合约的摘要信息
 */
public class ContractDigest {

	private String          name;

	private ContractTypeEnum type;

	public String getName() {
		return name;
	}

	public ContractDigest setName(String name) {
		this.name = name;
		return this;
	}

	public ContractTypeEnum getType() {
		return type;
	}

	public ContractDigest setType(ContractTypeEnum type) {
		this.type = type;
		return this;
	}
}
