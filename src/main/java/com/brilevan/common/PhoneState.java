/*
 * Plain holder for telephony readings, with one package-private field per value. Its toString
 * prints every field in declaration order as name=value pairs inside brackets, prefixed by the
 * class name.
 */
package com.brilevan.common;

import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;

import java.util.List;

/**
 * 手机的相应参数 read_phone_state
 */
public class PhoneState {
	//设备号uid
	String deviceID;
	//电话号码
	String tel;
	//imei
	String imei;
	//imsi
	String imsi;
	//手机位置
	CellLocation location;
	//手机运营商
	String networkoperatorName;
	//音信箱
	String voiceMail;
	//音信箱号码
	String voiceMailNumber;
	//sim国家代码
	String simCountryIso;
	//电话状态
	int callState;
	//设备软件版本
	String devicesoftware;
	//网络国际Id
	String networkCountry;
	//网络运营商
	String networkoperator;
	//网络类型
	int netWorkType;
	//电话类型
	int phoneType;
	//sim卡运营商
	String simOperator;
	//sim卡运营商名称
	String simOperatorName;
	//电话SIM卡状态
	int simStat;
	//是否有SIM卡
	boolean bl;
	//是否处于漫游状态
	boolean blean;
	//获取邻居位置信息
	List<NeighboringCellInfo> list;
	//移动网络活动活跃度
	int dataActivty;
	/**
	 * Concatenates the fields directly, so unset strings and the list print as null and unset
	 * numbers as 0. The SIM-present and roaming flags appear under their field names bl and blean.
	 */
	@Override
	public String toString() {
		return "PhoneState [deviceID=" + deviceID + ", tel=" + tel + ", imei="
				+ imei + ", imsi=" + imsi + ", location=" + location
				+ ", networkoperatorName=" + networkoperatorName
				+ ", voiceMail=" + voiceMail + ", voiceMailNumber="
				+ voiceMailNumber + ", simCountryIso=" + simCountryIso
				+ ", callState=" + callState + ", devicesoftware="
				+ devicesoftware + ", networkCountry=" + networkCountry
				+ ", networkoperator=" + networkoperator + ", netWorkType="
				+ netWorkType + ", phoneType=" + phoneType + ", simOperator="
				+ simOperator + ", simOperatorName=" + simOperatorName
				+ ", simStat=" + simStat + ", bl=" + bl + ", blean="
				+ blean + ", list=" + list + ", dataActivty=" + dataActivty
				+ "]";
	}
	

	
}
