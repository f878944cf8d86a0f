/*
 * Represents a listed product as a serializable bean that ORMLite maps to the product table,
 * covering its place (area and city area ids and names, map coordinates), seller and creator
 * details, prices, sales and browse counts, images and status fields. Every instance field except
 * the two image lists carries @DatabaseField, so those lists travel only through Java
 * serialization. Getters and setters store and return values unchanged. equals and hashCode make
 * equality depend only on name and userInfoId, and hash-based collections of products rely on that
 * pair.
 */
package com.welveto.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName="product")
public class Product implements Serializable {

	/**
	 * An explicit value keeps deserialization tied to this number rather than a computed one, so
	 * adding fields does not by itself stop older serialized products from being read.
	 */
	private static final long serialVersionUID = -6253488851820867619L;
	/**
	 * Integer primary key that ORMLite does not generate; it stays null until setId is called.
	 */
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private Integer areaId;
	@DatabaseField
	private String areaName;
	@DatabaseField
	private Integer availableStatus;
	
	/**
	 * Stored as a String while availableStatus above is an Integer; nothing here converts one into
	 * the other.
	 */
	@DatabaseField
	private String availableStatusAdmin;
	
	
	
	public String getAvailableStatusAdmin() {
		return availableStatusAdmin;
	}
	public void setAvailableStatusAdmin(String availableStatusAdmin) {
		this.availableStatusAdmin = availableStatusAdmin;
	}
	/**
	 * 手机号
	 */
	@DatabaseField
	private String mobile;
	/**
	 * 纬度
	 */
	@DatabaseField
	private String mapLat;
	/**
	 * 经度
	 */
	@DatabaseField
	private String mapLong;
	/**
	 * 产品标准
	 */
	@DatabaseField
	private String standard;

	/**
	 * Primitive int, so an unset object holds 0 rather than null, unlike Integer fields such as
	 * areaId.
	 */
	@DatabaseField
	private int roleId;
	
	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	@DatabaseField
	private String bindMobile;
	/**
	 * 创建人
	 */
	@DatabaseField
	private String userCreate;
	
	@DatabaseField
	private Integer cityAreaId;
	@DatabaseField
	private String cityAreaName;
	@DatabaseField
	private String createDate;
	@DatabaseField
	private String description;
	private ArrayList<String> detailImagePath ;
	@DatabaseField
	private String icon;
	@DatabaseField
	private String imageTop;
	/**
	 * Like detailImagePath: not a column, null until set, and the setter stores the caller's list
	 * rather than a copy.
	 */
	private ArrayList<String> imageUrls;
	@DatabaseField
	private String name;
	/**
	 * An Integer while soldNumber below is a String, so the two counts can't be compared without
	 * parsing.
	 */
	@DatabaseField
	private Integer number;//近期销售
	@DatabaseField
	private String soldNumber;//所有销售
	@DatabaseField
	private String oldPrice;//老价格
	@DatabaseField
	private String newPrice;//新价格
	
	@DatabaseField
	private int productCount;
	@DatabaseField
	private int userInfoId;
	@DatabaseField
	private String userInfoName;
	@DatabaseField
	private String status;//产品状态
	
	public String getUserCreate() {
		return userCreate;
	}
	public void setUserCreate(String userCreate) {
		this.userCreate = userCreate;
	}
	
	
	
	
	@DatabaseField
	private String updateDate;
	
	
	@DatabaseField
	private String checkStatus;
	@DatabaseField
	private Integer branchClassId;
	@DatabaseField
	private String branchClassName;
	@DatabaseField
	private int browseNum;//浏览次数
	
	public Integer getId() {
		return id;
	}
	public Integer getAreaId() {
		return areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public Integer getAvailableStatus() {
		return availableStatus;
	}
	public String getBindMobile() {
		return bindMobile;
	}
	public Integer getBranchClassId() {
		return branchClassId;
	}
	public String getBranchClassName() {
		return branchClassName;
	}
	public int getBrowseNum() {
		return browseNum;
	}
	public String getCheckStatus() {
		return checkStatus;
	}
	public Integer getCityAreaId() {
		return cityAreaId;
	}
	public String getCityAreaName() {
		return cityAreaName;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * Returns the stored list itself, so changes made through it change this product.
	 */
	public ArrayList<String> getDetailImagePath() {
		return detailImagePath;
	}
	public String getIcon() {
		return icon;
	}
	public String getImageTop() {
		return imageTop;
	}
	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}
	public String getMapLat() {
		return mapLat;
	}
	public String getMapLong() {
		return mapLong;
	}
	public String getMobile() {
		return mobile;
	}
	public String getName() {
		return name;
	}
	public String getNewPrice() {
		return newPrice;
	}
	public Integer getNumber() {
		return number;
	}
	public String getOldPrice() {
		return oldPrice;
	}
	public int getProductCount() {
		return productCount;
	}
	public String getSoldNumber() {
		return soldNumber;
	}
	public String getStandard() {
		return standard;
	}
	public String getStatus() {
		return status;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public int getUserInfoId() {
		return userInfoId;
	}
	public String getUserInfoName() {
		return userInfoName;
	}
	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public void setAvailableStatus(Integer availableStatus) {
		this.availableStatus = availableStatus;
	}
	public void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}
	public void setBranchClassId(Integer branchClassId) {
		this.branchClassId = branchClassId;
	}
	public void setBranchClassName(String branchClassName) {
		this.branchClassName = branchClassName;
	}
	public void setBrowseNum(int browseNum) {
		this.browseNum = browseNum;
	}
	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}
	public void setCityAreaId(Integer cityAreaId) {
		this.cityAreaId = cityAreaId;
	}
	public void setCityAreaName(String cityAreaName) {
		this.cityAreaName = cityAreaName;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDetailImagePath(ArrayList<String> detailImagePath) {
		this.detailImagePath = detailImagePath;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setImageTop(String imageTop) {
		this.imageTop = imageTop;
	}
	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}
	public void setMapLat(String mapLat) {
		this.mapLat = mapLat;
	}
	public void setMapLong(String mapLong) {
		this.mapLong = mapLong;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}
	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}
	public void setSoldNumber(String soldNumber) {
		this.soldNumber = soldNumber;
	}
	public void setStandard(String standard) {
		this.standard = standard;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	public void setUserInfoId(int userInfoId) {
		this.userInfoId = userInfoId;
	}
	public void setUserInfoName(String userInfoName) {
		this.userInfoName = userInfoName;
	}
	@Override
	public String toString() {
		// Leaves out availableStatusAdmin and userCreate; the image lists print through
		// ArrayList.toString, e.g. [a.jpg, b.jpg].
		return "Product [id=" + id + ", areaId=" + areaId + ", areaName=" + areaName + ", availableStatus="
				+ availableStatus + ", bindMobile=" + bindMobile + ", branchClassId=" + branchClassId
				+ ", branchClassName=" + branchClassName + ", browseNum=" + browseNum + ", checkStatus=" + checkStatus
				+ ", cityAreaId=" + cityAreaId + ", cityAreaName=" + cityAreaName + ", createDate=" + createDate
				+ ", description=" + description + ", detailImagePath=" + detailImagePath + ", icon=" + icon
				+ ", imageTop=" + imageTop + ", imageUrls=" + imageUrls + ", mapLat=" + mapLat + ", mapLong=" + mapLong
				+ ", mobile=" + mobile + ", name=" + name + ", newPrice=" + newPrice + ", number=" + number
				+ ", oldPrice=" + oldPrice + ", productCount=" + productCount + ", roleId=" + roleId + ", soldNumber="
				+ soldNumber + ", standard=" + standard + ", status=" + status + ", updateDate=" + updateDate
				+ ", userInfoId=" + userInfoId + ", userInfoName=" + userInfoName + "]";
	}
	
	
	// 同名且同一发布人的产品视为相等
	@Override
	public boolean equals(Object product) {
		// Starts false and is raised only on a match: null and non-Product arguments give false,
		// the same object gives true, and otherwise name and userInfoId must both match, e.g. two
		// products named "Rice" with userInfoId 7 are equal even with different ids or prices.
		boolean flag = false;
		
		if(product!=null) {
			if(this ==  product) {
				flag =true;
			}else if(product instanceof Product) {
				Product pro = (Product)product;
				// Calls equals on the other product's name, so that name must be non-null or this
				// throws NullPointerException; userInfoId is compared as a primitive int.
				if(pro.name.equals(this.name)&&pro.userInfoId==this.userInfoId) {
					flag =true;
				}
			}
			
		}
		
		
		
		return flag;
	}
	
	
	/**
	 * Consistent with equals, since both use only name and userInfoId. e.g. name "ab" has hashCode
	 * 97*31+98 = 3105, so userInfoId 2 gives 6210. Any product with userInfoId 0 hashes to 0,
	 * large products wrap around in int arithmetic, and a null name throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		
		return name.hashCode()*userInfoId;
	}

	
	
}
