/*
 * Flat holder of the user profile, account state and list extras such as distance. Boxed Integer
 * fields stay null when their key is missing, while int and boolean fields fall back to 0 and
 * false. Profile fields have setters, so edits can update the object in place. Status fields such
 * as sid, role, validTime, day and userStatus are read-only. The avatar Bitmap is kept apart as a
 * transient field.
 */
package com.welveto.bean;

import android.graphics.Bitmap;

import java.math.BigDecimal;

/**
 * The signed-in user (MiaomutongApp.userInfo) and the sellers in user lists, filled by Gson from the
 * server's JSON, so the field names are its keys.
 */
public class UserInfo {

	/**
	 * Integer, so a missing id is null, not 0.
	 */
	private Integer id;
	private String sid;
	private String account;
	private String name;
	private String mainBusiness;
	private String tel;
	private String address;
	/**
	 * Coordinates are kept as text and must be parsed before any arithmetic.
	 */
	private String mapLat;
	private String mapLong;
	private String imageUrl;
	private String createDate;
	/**
	 * 微官网地址
	 */
	private String url;
	/**
	 * Integer; null when there is no province.
	 */
	private Integer proAreaId;
	private String proAreaName;
	private Integer cityAreaId;
	private String cityAreaName;
	/**
	 * 2 = VIP
	 */
	private int roleId;
	/**
	 * Read only through getroleName.
	 */
	private String roleName;
	/**
	 * 余额
	 */
	private BigDecimal amount;
	/**
	 * 积分
	 */
	private Integer score;
	/**
	 * VIP end, "yyyy-MM-dd HH:mm:ss"
	 */
	private String validTime;
	/**
	 * VIP days left
	 */
	private int day;
	/**
	 * "1" = frozen
	 */
	private String userStatus;
	/**
	 * Free-text message with no setter; read-only like userStatus.
	 */
	private String userMsg;
	/**
	 * whether a default contact is bound
	 */
	private boolean defaultContact;
	/**
	 * km, as text
	 */
	private String distance;
	/**
	 * The avatar, cached on the client only.
	 */
	private transient Bitmap bitmap;

	/**
	 * May be null; unboxing it into an int throws.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMainBusiness() {
		return mainBusiness;
	}

	public void setMainBusiness(String mainBusiness) {
		this.mainBusiness = mainBusiness;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getProAreaId() {
		return proAreaId;
	}

	public String getProAreaName() {
		return proAreaName;
	}

	public Integer getCityAreaId() {
		return cityAreaId;
	}

	public String getCityAreaName() {
		return cityAreaName;
	}

	/**
	 * An int, so a missing role reads as 0.
	 */
	public int getRoleId() {
		return roleId;
	}

	public String getroleName() {
		return roleName;
	}

	/**
	 * May be null when no amount was sent.
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Integer, so it may be null. Check before unboxing.
	 */
	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getValidTime() {
		return validTime;
	}

	/**
	 * 0 when the value is missing, the same as zero days.
	 */
	public int getDay() {
		return day;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public String getUserMsg() {
		return userMsg;
	}

	/**
	 * false when the key is missing.
	 */
	public boolean isDefaultContact() {
		return defaultContact;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * null until setBitmap is called. transient keeps it out of serializers that honour the
	 * modifier.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
