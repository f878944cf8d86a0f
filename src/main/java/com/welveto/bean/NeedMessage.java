/*
 * Holds one need record as a serializable bean that ORMLite maps to the needmessage table, with
 * location, contact, creator and request fields set and read through plain getters and setters.
 * Only id, userInfoName and createDate carry @DatabaseField, so only these three are ORMLite
 * columns; the other fields exist only in the object and its Java serialization. No setter
 * validates or derives anything, so each field holds exactly the last value set.
 */
package com.welveto.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "needmessage")
public class NeedMessage implements Serializable {
	/**
	 * Fixed at 1, so deserialization checks against this number rather than a computed one;
	 * changing it makes earlier serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	

	
	private String availableStatusAdmin;
	
	public String getAvailableStatusAdmin() {
		return availableStatusAdmin;
	}
	public void setAvailableStatusAdmin(String availableStatusAdmin) {
		this.availableStatusAdmin = availableStatusAdmin;
	}

	/**
	 * Also not a column; as a primitive it is 0 until set.
	 */
	private int roleId;
	
	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	/**
	 * 采购个数
	 */
	private int userPurchaseCount;
	
	
	
	
	public int getUserPurchaseCount() {
		return userPurchaseCount;
	}
	public void setUserPurchaseCount(int userPurchaseCount) {
		this.userPurchaseCount = userPurchaseCount;
	}
	@Override
	public String toString() {
		// Leaves out roleId and availableStatusAdmin, so two instances that differ only in those
		// fields print the same; null strings print as "null".
		return "NeedMessage [id=" + id + ", content=" + content + ", areaName=" + areaName + ", cityAreaName="
				+ cityAreaName + ", otherAsk=" + otherAsk + ", priceAsk=" + priceAsk + ", createDate=" + createDate
				+ ", number=" + number + ", other=" + other + ", userInfoId=" + userInfoId + ", userInfoName="
				+ userInfoName + ", userCreate=" + userCreate + ", userCreateDate=" + userCreateDate + ", bindMobile="
				+ bindMobile + ", mapLat=" + mapLat + ", mapLong=" + mapLong + ", mobile=" + mobile
				+ ", userPurchaseCount=" + userPurchaseCount + "]";
	}

	/**
	 * 手机号
	 */
	private String mobile;
	/**
	 * 纬度
	 */
	private String mapLat;
	/**
	 * 经度
	 */
	private String mapLong;
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMapLat() {
		return mapLat;
	}
	public void setMapLat(String mapLat) {
		this.mapLat = mapLat;
	}
	public String getMapLong() {
		return mapLong;
	}
	public void setMapLong(String mapLong) {
		this.mapLong = mapLong;
	}
	/**
	 * 创建时间
	 */
	private String userCreateDate;
	
	/**
	 * 绑定的手机号码
	 */
	private String bindMobile;
	
	/**
	 * 创建人
	 */
	private String userCreate;
	
	
	public String getBindMobile() {
		return bindMobile;
	}
	public void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}
	public String getUserCreate() {
		return userCreate;
	}
	public void setUserCreate(String userCreate) {
		this.userCreate = userCreate;
	}
	/**
	 * ORMLite uses this as the primary key without generating it, so a value must be set before a
	 * row is created; an unset object holds 0.
	 */
	@DatabaseField(id = true)
	private int id;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserCreateDate() {
		return userCreateDate;
	}
	public void setUserCreateDate(String userCreateDate) {
		this.userCreateDate = userCreateDate;
	}
	public String getUserInfoName() {
		return userInfoName;
	}
	public void setUserInfoName(String userInfoName) {
		this.userInfoName = userInfoName;
	}
	//用户ID
	private int userInfoId;
	/**
	 * A persisted column, while userInfoId just above it has no annotation, so the user's name is
	 * stored in the table but the user's id is not.
	 */
	@DatabaseField
	private String userInfoName;
	public int getUserInfoId() {
		return userInfoId;
	}
	public void setUserInfoId(int userInfoId) {
		this.userInfoId = userInfoId;
	}
	/**
	 * Kept as free text, so no parsing or range check is applied to the price request.
	 */
	private String priceAsk;
	public String getPriceAsk() {
		return priceAsk;
	}
	public void setPriceAsk(String priceAsk) {
		this.priceAsk = priceAsk;
	}
	public String getOtherAsk() {
		return otherAsk;
	}
	public void setOtherAsk(String otherAsk) {
		this.otherAsk = otherAsk;
	}
	private String otherAsk;
	
	
	//区域
	private String areaName;
	//城区
	private String cityAreaName;
	//需求的内容
	private String content;
	//需求的时间
	@DatabaseField
	private String createDate;
	
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getCityAreaName() {
		return cityAreaName;
	}
	public void setCityAreaName(String cityAreaName) {
		this.cityAreaName = cityAreaName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	/**
	 * A String rather than a count, so any arithmetic on it needs parsing first.
	 */
	private String number;
	private String other;
	
	
	
	
}
