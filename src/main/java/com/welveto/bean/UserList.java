/*
 * Read-only record of one seller in a merchant list: name, address, province and city names,
 * picture URL, creation date, role, main business and a site URL. It has no constructor or
 * setters, so each field keeps its default (0 or null) unless it is filled from outside these
 * methods.
 */
package com.welveto.bean;

/**
 * A seller in the merchant lists.
 */
public class UserList {

	private int id;
	private String name;
	private String address;
	private String proAreaName;
	private String cityAreaName;
	private String imageUrl;
	private String createDate;
	/**
	 * 2 = VIP
	 */
	private int roleId;
	private String mainBusiness;
	/**
	 * 微官网地址
	 */
	private String url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getProAreaName() {
		return proAreaName;
	}

	public String getCityAreaName() {
		return cityAreaName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getRoleId() {
		return roleId;
	}

	public String getMainBusiness() {
		return mainBusiness;
	}

	public String getUrl() {
		return url;
	}
}
