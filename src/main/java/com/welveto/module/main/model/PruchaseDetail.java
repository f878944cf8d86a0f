/*
 * Read-only name, specification and quantity of one stock to buy, all kept as text.
 */
package com.welveto.module.main.model;

/**
 * An item of a project purchase's detail (ResultBean.itemList): a nursery stock to buy.
 */
public class PruchaseDetail {

	private String name;
	private String standard;
	private String number;

	public String getName() {
		return name;
	}

	public String getStandard() {
		return standard;
	}

	public String getNumber() {
		return number;
	}
}
