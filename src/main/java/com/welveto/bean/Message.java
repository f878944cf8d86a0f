/*
 * Received site message with ids, sender name, text, time, send type and read flag. Only
 * lookStatus has a setter, so the read state can change without touching anything else.
 */
package com.welveto.bean;

/**
 * A received site message.
 */
public class Message {

	/**
	 * ints default to 0 when unset.
	 */
	private int id;
	private int taskMessageId;
	private int receiveId;
	private String userInfoName;
	private String content;
	private String receiveTime;
	/**
	 * "1" site message, "3" rich text
	 */
	private String sendType;
	/**
	 * "0" = unread
	 */
	private String lookStatus;

	public int getId() {
		return id;
	}

	public int getTaskMessageId() {
		return taskMessageId;
	}

	public int getReceiveId() {
		return receiveId;
	}

	public String getUserInfoName() {
		return userInfoName;
	}

	public String getContent() {
		return content;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public String getSendType() {
		return sendType;
	}

	public String getLookStatus() {
		return lookStatus;
	}

	/**
	 * Only setter on the class; every other field is fixed once filled.
	 */
	public void setLookStatus(String lookStatus) {
		this.lookStatus = lookStatus;
	}
}
