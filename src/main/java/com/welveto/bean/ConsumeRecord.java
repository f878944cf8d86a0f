/*
 * Points version of ConsumeAmount: the same shape, but the scores are whole-number ints. They
 * default to 0 when unset.
 */
package com.welveto.bean;

/**
 * A points ledger row.
 */
public class ConsumeRecord {

	/**
	 * "1" or "2"
	 */
	private String type;
	private int recordBeginScore;
	private int recordScore;
	private int recordEndScore;
	private String remark;

	public String getType() {
		return type;
	}

	public int getRecordBeginScore() {
		return recordBeginScore;
	}

	public int getRecordScore() {
		return recordScore;
	}

	public int getRecordEndScore() {
		return recordEndScore;
	}

	public String getRemark() {
		return remark;
	}
}
