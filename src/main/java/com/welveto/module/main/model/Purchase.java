/*
 * Read-only project purchase. Being Serializable lets it travel as one Intent extra.
 */
package com.welveto.module.main.model;

import java.io.Serializable;

/**
 * A project purchase in PurchaseActivity's list; passed whole as the "bean" extra.
 */
public class Purchase implements Serializable {

	/**
	 * A fixed value, so a serialized Purchase still reads back after changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * Shown as given in PurchaseDetailActivity.
	 */
	private String updateTime;
	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	private String validDate;
	/**
	 * PurchaseDetailActivity joins the province, city and county names with no separator.
	 */
	private String provinceName;
	private String cityName;
	private String countyName;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getValidDate() {
		return validDate;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCountyName() {
		return countyName;
	}
}
