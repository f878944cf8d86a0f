/*
 * Sent message with id, sendType, sendTime, sendNumber and content. Getters only, no setters.
 */
package com.welveto.bean;

/**
 * A message I sent (SMS or site message).
 */
public class MessageTask {

	private int id;
	private String sendType;
	private String sendTime;
	private String sendNumber;
	private String content;

	public int getId() {
		return id;
	}

	public String getSendType() {
		return sendType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getSendNumber() {
		return sendNumber;
	}

	public String getContent() {
		return content;
	}
}
