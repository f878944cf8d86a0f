/*
 * Contact data as one object that is Serializable, so it can travel whole in an Intent extra. Only
 * defaultStatus can change after the object is built.
 */
package com.welveto.bean;

import java.io.Serializable;

/**
 * A contact bound to my account (UserInfoContactServlet). Passed whole as the "contact" extra.
 */
public class Contact implements Serializable {

	/**
	 * A fixed version id keeps serialized contacts readable by this class after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String bindMobile1;
	/**
	 * Lists call equals on the 2nd and 3rd numbers, so they are never null.
	 */
	private String bindMobile2 = "";
	/**
	 * Defaults to the empty string for the same reason as bindMobile2.
	 */
	private String bindMobile3 = "";
	private String qq;
	private String address;
	/**
	 * Province id as an int, so an unset value reads as 0.
	 */
	private int proAreaId;
	private String proAreaName;
	private String cityAreaName;
	/**
	 * "1" = the default contact
	 */
	private String defaultStatus;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBindMobile1() {
		return bindMobile1;
	}

	public String getBindMobile2() {
		return bindMobile2;
	}

	public String getBindMobile3() {
		return bindMobile3;
	}

	public String getQq() {
		return qq;
	}

	public String getAddress() {
		return address;
	}

	public int getProAreaId() {
		return proAreaId;
	}

	public String getProAreaName() {
		return proAreaName;
	}

	public String getCityAreaName() {
		return cityAreaName;
	}

	public String getDefaultStatus() {
		return defaultStatus;
	}

	/**
	 * The only setter: defaultStatus is the one field that can change after construction.
	 */
	public void setDefaultStatus(String defaultStatus) {
		this.defaultStatus = defaultStatus;
	}
}
