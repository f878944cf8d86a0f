/*
 * Read-only directory entry whose text fields all start as empty strings. It has no setters, so
 * values come from outside these methods. Being Serializable lets the whole entry travel as one
 * Intent extra.
 */
package com.welveto.module.contacts.model;

import java.io.Serializable;

/**
 * An entry of the directory (ContactServlet). Passed whole as the "ContactInfo" extra. Every text
 * has length() or equals called on it, so none is ever null.
 */
public class Contact implements Serializable {

	/**
	 * A fixed value, so a serialized entry still reads back after changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Empty-string defaults: any field never set stays "".
	 */
	private String name = "";
	private String areaName = "";
	private String job = "";
	private String company = "";
	private String address = "";
	private String purchase = "";
	private String phoneOne = "";
	private String phoneTwo = "";
	private String phoneThree = "";
	private String url = "";
	private String qq = "";
	private String description = "";
	private String icon = "";

	public String getName() {
		return name;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getJob() {
		return job;
	}

	public String getCompany() {
		return company;
	}

	public String getAddress() {
		return address;
	}

	public String getPurchase() {
		return purchase;
	}

	public String getPhoneOne() {
		return phoneOne;
	}

	public String getPhoneTwo() {
		return phoneTwo;
	}

	public String getPhoneThree() {
		return phoneThree;
	}

	public String getUrl() {
		return url;
	}

	public String getQq() {
		return qq;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}
}
