/*
 * Telephony helpers. Three of the four methods take a TelephonyManager from the context returned
 * by BApplication.getContext, to read the line number, map the subscriber ID prefix to a carrier
 * name, or log a full snapshot of phone state. isPhoneNumberValid works only on its argument,
 * checking a mobile number's format with a regular expression. getSystemPhoneMessage reads every
 * value into locals and only logs them, returning nothing.
 */
package com.brilevan.common;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.brilevan.base.BApplication;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {

	private static final String tag = PhoneUtil.class.getSimpleName();
	public static String getNativePhoneNumber() {
		TelephonyManager telephonyManager = (TelephonyManager) BApplication
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The platform may return null here; that null goes back to the caller unchanged.
		return telephonyManager.getLine1Number();
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isPhoneNumberValid(String mobiles) {
		
		

		boolean isValid = false;
		// The trimmed length decides whether matching happens, so a blank string returns false and
		// a null argument throws NullPointerException. The untrimmed string is matched, so a
		// number with surrounding spaces fails.
		if (mobiles.trim().length() > 0) {
			// Accepts 11 digits, a listed three-digit prefix followed by exactly 8 digits. For
			// example, 13812345678 matches, while 15412345678 fails because 154 lies outside
			// 150-153 and 157-159.
			String expression = "^((13[0-9])|(15[0-3])|(15[7-9])|(17[0-9])|(18[0-9]))\\d{8}$";
			Pattern p = Pattern.compile(expression);
			Matcher m = p.matcher(mobiles);
			isValid = m.matches();
		}
		return isValid;
	}

	/**
	 * 得到运营商名称
	 * 
	 * @return
	 */
	public static String getProvidersName() {
		String ProvidersName = null;
		// 返回唯一的用户ID;就是这张卡的编号神马的
		TelephonyManager telephonyManager = (TelephonyManager) BApplication
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = telephonyManager.getSubscriberId();
		// With no subscriber ID, for instance when no SIM is readable, the method returns null
		// before any prefix test.
		if (IMSI == null) {
			return ProvidersName;
		}
		// IMSI号前面3位460是国家，紧接着后面2位00、02是移动，01是联通，03是电信
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		return ProvidersName;
	}
	
	/**
	 * Each reading stays in a local variable and is only logged; nothing is stored in a PhoneState
	 * or returned.
	 */
	public static void getSystemPhoneMessage() {
		TelephonyManager telephonyManager = (TelephonyManager) BApplication
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		/**
		 * 唯一的设备ID： GSM手机的 IMEI 和 CDMA手机的 MEID. Return null if device ID is not
		 * available.
		 * 
		 获取设备ID：需要android.permission.READ_PHONE_STATE这个权限
		 返回设备ID
		 */
		String deviceID = telephonyManager.getDeviceId();
		/*
		 * 返回手机号码
		 * 对于GSM手机，返回MSISDN 如果手机号码无法访问返回null
		 */
		String tel = telephonyManager.getLine1Number();

		/*
		 * 获取SIM卡序列号
		 */
		String imei = telephonyManager.getSimSerialNumber();

		/*
		 * 获取SIm卡的IMSI码
		 * SIM卡唯一标识：IMSI 国际移动用户识别码（IMSI：International Mobile Subscriber
		 * Identification Number）是区别移动用户的标志，
		 * 储存在SIM卡中，可用于区别移动用户的有效信息。IMSI由MCC、MNC、MSIN组成，其中MCC为移动国家号码，由3位数字组成，
		 * 唯一地识别移动客户所属的国家，我国为460；MNC为网络id，由2位数字组成， 用于识别移动客户所归属的移动网络，中国移动为00，中国联通为01,中国电信为03
		 * ；MSIN为移动客户识别码。所以要区分是移动还是联通，只需取得SIM卡中的MNC，
		 * 字段即可
		 */
		String imsi = telephonyManager.getSubscriberId();

		/**
		 * 位置服务 ： 获取基站的位置信息 GsmCellLocation 基于GSM cell基站的模式下位置信息的封装，
		 * CdmaCellLocation 基于CDMA cell基站的模式下位置信息的封装
		 */
		CellLocation location = telephonyManager.getCellLocation();

		/**
		 * 手机运营商的名称 ： 获取网络运营商名称 例如China Mobile /
		 * China Unicom
		 */
		String networkoperatorName = telephonyManager.getNetworkOperatorName();

		/*
		 * 取得和语音邮件相关的标签，由字符串表示
		 */
		String voiceMail = telephonyManager.getVoiceMailAlphaTag();

		/*
		 * 获取语音邮件号码
		 */
		String voiceMailNumber = telephonyManager.getVoiceMailNumber();

		/**
		 * ISO标准的国家代码
		 */
		String simCountryIso = telephonyManager.getSimCountryIso();

		/**
		 * 已知手机的呼叫状态 android.permission.READ_PHONE_STATE
		 * 
		 * CALL_STATE_OFFHOOK 通话状态 CALL_STATE_RINGING 来电状态 CALL_STATE_IDLE 手机状态
		 */
		int callState = telephonyManager.getCallState();

		/**
		 * 设备软件版本号
		 */
		String devicesoftware = telephonyManager.getDeviceSoftwareVersion();

		/**
		 * 当前注册网络的ISO标准国家代码
		 */
		String networkCountry = telephonyManager.getNetworkCountryIso();

		/**
		 * 当前注册的运营商的数字部分 MCC + MNC
		 */
		String networkoperator = telephonyManager.getNetworkOperator();

		/**
		 * 手机使用网络的类型
		 */
		int netWorkType = telephonyManager.getNetworkType();

		/**
		 * 手机制式
		 */
		int phoneType = telephonyManager.getPhoneType();

		/**
		 * SIM卡运营商
		 */
		String simOperator = telephonyManager.getSimOperator();

		/**
		 * SIM卡运营商名称
		 */
		String simOperatorName = telephonyManager.getSimOperatorName();

		/**
		 * SIM卡状态
		 * getSimState() ： 获取SIM卡是否可用，可用就是处于ready这个状态
		 */
		int simStat = telephonyManager.getSimState();
		/**
		 * 是否存在SIM卡
		 */
		boolean flag = telephonyManager.hasIccCard();
		/**
		 * 是否处于漫游状态
		 */
		boolean boolFlag = telephonyManager.isNetworkRoaming();
	
		/**
		 * 如果有值，则获取到GsmCellLocation信息中的LAC和CID
		 * 一个list包含多个CID，如果获取错误或者不可使用，将返回null
		 */
		List<NeighboringCellInfo> list = telephonyManager.getNeighboringCellInfo();
		
		/**
		 * 获取当前移动网络活动的活跃度
		 */
		int dataActivty = telephonyManager.getDataActivity();
		
		// Joins the readings into one semicolon-separated debug line, in which null values print
		// as null.
		LogUtil.d(tag, 
		"deviceID:" + deviceID + ";" + "tel:" + tel + ";" + "imei:" + imei + ";" + "imsi:" + imsi + ";" + "location" + location + ";" + "networkoperatorName:" + networkoperatorName + ";" + "voiceMail:" + voiceMail + ";" + "voiceMailNumber:" + voiceMailNumber + ";" + "simCountryIso:"
				+ simCountryIso + ";" + "callState:" + callState + ";" + "devicesoftware:" + devicesoftware + ";" + "networkCountry:" + networkCountry + ";" + "networkoperator:" + networkoperator + ";" + "netWorkType:" + netWorkType + ";" + "phoneType:" + phoneType + ";" + "simOperator:" + simOperator + ";"
				+ "simOperatorName:" + simOperatorName + ";" + "simStat:" + simStat + ";" + "dataActivty" + dataActivty + ";" + "list" + list);
		
		// The neighbouring-cell list can be null, hence the check. For each entry the loop logs
		// the list size and then the entry's toString, so the size line repeats once per
		// neighbour.
		if (list != null) {
			for (NeighboringCellInfo neighboringCellInfo : list) {
				LogUtil.d(tag, list.size()+"");
				LogUtil.d(tag, neighboringCellInfo.toString());
			}
		}
		
	}
}
