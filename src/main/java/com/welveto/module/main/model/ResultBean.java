/*
 * Carries one parsed result: a collect flag held as a String, an int array of types and a list of
 * PruchaseDetail items, each with a plain getter and setter that store and return the reference as
 * given.
 */
package com.welveto.module.main.model;

import java.util.List;

public class ResultBean {

	private String isCollect;
	private int[] typeList;
	private List<PruchaseDetail> itemList;

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public int[] getTypeList() {
		return typeList;
	}

	public void setTypeList(int[] typeList) {
		this.typeList = typeList;
	}

	public List<PruchaseDetail> getItemList() {
		return itemList;
	}

	public void setItemList(List<PruchaseDetail> itemList) {
		this.itemList = itemList;
	}

}
