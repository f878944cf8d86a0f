/*
 * Plain data holder for one app version record, with public fields that callers set and read
 * directly.
 */
package com.welveto.module.setting.model;

public class AppVersion {
	
	public int id;
	
	public String status;
	
	//创建时间
	public String createDate;
	
	//更新时间
	public String updateDate;
	
	public String address;
	
	//版本号
	public String versionNumber;
	
	public String versionStatus;
	
}
