/*
 * ORMLite maps this class to the setting table. In a new object, the four boolean switches default
 * to false.
 */
package com.welveto.module.setting.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The local settings, one row: a new SettingBean already carries its id, 1.
 */
@DatabaseTable(tableName = "setting")
public class SettingBean {

	/**
	 * The primary key is 1 in every new instance. Saving any new SettingBean therefore targets the
	 * same row that StartActivity reads with queryForId(1).
	 */
	@DatabaseField(id = true)
	private int id = 1;
	@DatabaseField
	private boolean push;
	@DatabaseField
	private boolean phoneMsg;
	@DatabaseField
	private boolean voice;
	@DatabaseField
	private boolean shock;

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public boolean isPhoneMsg() {
		return phoneMsg;
	}

	public void setPhoneMsg(boolean phoneMsg) {
		this.phoneMsg = phoneMsg;
	}

	public boolean isVoice() {
		return voice;
	}

	public void setVoice(boolean voice) {
		this.voice = voice;
	}

	public boolean isShock() {
		return shock;
	}

	public void setShock(boolean shock) {
		this.shock = shock;
	}
}
