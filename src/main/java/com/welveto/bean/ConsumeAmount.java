/*
 * Balance ledger entry with begin, change and end amounts, a type code and a remark. BigDecimal
 * keeps money exact in decimal.
 */
package com.welveto.bean;

import java.math.BigDecimal;

/**
 * A balance ledger row.
 */
public class ConsumeAmount {

	/**
	 * "1" or "2"
	 */
	private String type;
	/**
	 * Read-only through the getters; there are no setters.
	 */
	private BigDecimal recordBeginAmount;
	private BigDecimal recordAmount;
	private BigDecimal recordEndAmount;
	private String remark;

	public String getType() {
		return type;
	}

	public BigDecimal getRecordBeginAmount() {
		return recordBeginAmount;
	}

	public BigDecimal getRecordAmount() {
		return recordAmount;
	}

	public BigDecimal getRecordEndAmount() {
		return recordEndAmount;
	}

	public String getRemark() {
		return remark;
	}
}
