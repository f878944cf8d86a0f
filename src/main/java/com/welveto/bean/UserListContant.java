/*
 * Read-only record of one contact of a seller: a name, up to three mobile numbers, qq, a default
 * flag and a location. It has no constructor or setters, so values come from outside these
 * methods.
 */
package com.welveto.bean;

/**
 * A contact of a seller, shown on the seller's detail screen.
 */
public class UserListContant {

	private String name;
	/**
	 * Unlike the second and third numbers, this one has no default, so it stays null unless
	 * something sets it.
	 */
	private String bindMobile1;
	/**
	 * The 2nd and 3rd numbers and qq have length() or equals called on them, so they are never null.
	 */
	private String bindMobile2 = "";
	private String bindMobile3 = "";
	private String qq = "";
	/**
	 * "1" = the seller's default contact
	 */
	private String defaultStatus;
	private String proAreaName;
	private String cityAreaName;
	private String address;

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

	public String getDefaultStatus() {
		return defaultStatus;
	}

	public String getProAreaName() {
		return proAreaName;
	}

	public String getCityAreaName() {
		return cityAreaName;
	}

	public String getAddress() {
		return address;
	}
}
