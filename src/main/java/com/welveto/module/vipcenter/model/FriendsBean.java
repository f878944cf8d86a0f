/*
 * Serializable holder for one friend-pay request: the requester (userInfo fields), the agent
 * fields, the order number, price, remark, status, validity time and VIP type. All values are
 * plain strings or ints with no checks of their own. Because it is Serializable, FriendsPayAdapter
 * and FriendsPayDetailActivity can pass it between screens as the Intent extra "bean".
 */
package com.welveto.module.vipcenter.model;

import java.io.Serializable;

/**
 * 好友代付
 */
public class FriendsBean implements Serializable {
	private String agentProductName;
	private int agentId;
	private String agentAccount;
	private String agentImg;
	private String updateDate;
	private String userInfoAccount;
	
	private int id;
	private String orderNo;
	/**
	 * Kept as text. Views append "元" to it and show it as it is, so it is never parsed as a number
	 * here.
	 */
	private String price;
	private String agentName;
	private int userInfoId;
	/**
	 * The views read this as "yyyy-MM-dd HH:mm:ss" and treat it as the expiry of a pending
	 * request. Another format makes their parsing throw.
	 */
	private String validTime;
	private String userInfoName;
	/**
	 * FriendsPayDetailActivity.getPayTime parses this as an integer. Values of 10 or more give
	 * months (value / 10), and smaller values give years.
	 */
	private String vipType;
	private String createDate;
	private String agentStatus;
	private String remark;
	/**
	 * The views test only for "2" (invalid) and "3" (completed). Any other value, null included,
	 * counts as pending and is then checked against validTime.
	 */
	private String status;
	private String userInfoImg;
	
	
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUserInfoImg() {
		return userInfoImg;
	}
	public void setUserInfoImg(String userInfoImg) {
		this.userInfoImg = userInfoImg;
	}
	public int getAgentId() {
		return agentId;
	}
	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}
	public String getAgentProductName() {
		return agentProductName;
	}
	public void setAgentProductName(String agentProductName) {
		this.agentProductName = agentProductName;
	}
	public String getAgentAccount() {
		return agentAccount;
	}
	public void setAgentAccount(String agentAccount) {
		this.agentAccount = agentAccount;
	}
	public String getAgentImg() {
		return agentImg;
	}
	public void setAgentImg(String agentImg) {
		this.agentImg = agentImg;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	public String getUserInfoAccount() {
		return userInfoAccount;
	}
	public void setUserInfoAccount(String userInfoAccount) {
		this.userInfoAccount = userInfoAccount;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getAgentName() {
		return agentName;
	}
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	public int getUserInfoId() {
		return userInfoId;
	}
	public void setUserInfoId(int userInfoId) {
		this.userInfoId = userInfoId;
	}
	public String getValidTime() {
		return validTime;
	}
	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}
	public String getUserInfoName() {
		return userInfoName;
	}
	public void setUserInfoName(String userInfoName) {
		this.userInfoName = userInfoName;
	}
	public String getVipType() {
		return vipType;
	}
	public void setVipType(String vipType) {
		this.vipType = vipType;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getAgentStatus() {
		return agentStatus;
	}
	public void setAgentStatus(String agentStatus) {
		this.agentStatus = agentStatus;
	}
	
	
	
}
