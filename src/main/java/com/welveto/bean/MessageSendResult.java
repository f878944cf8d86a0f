/*
 * Read-only per-province tally: a province name and how many recipients it reached.
 */
package com.welveto.bean;

/**
 * How many recipients a sent message reached in one province.
 */
public class MessageSendResult {

	private String areaName;
	private int count;

	public String getAreaName() {
		return areaName;
	}

	public int getCount() {
		return count;
	}
}
