// Stand-in for the Easemob chat SDK's EMMessage: one text message of the in-process chat, held once
// in the sender's conversation (SEND) and once in the receiver's (RECEIVE).
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private final String from;
	private final String to;
	private final TextMessageBody body;

	EMMessage(String from, String to, Direct direct, String text) {
		this.from = from;
		this.to = to;
		this.direct = direct;
		this.body = new TextMessageBody(text);
	}

	public String getFrom() {
		return from;
	}

	String getTo() {
		return to;
	}

	/** The stand-in only sends text. */
	public Type getType() {
		return Type.TXT;
	}

	public MessageBody getBody() {
		return body;
	}

	/** Messages carry no attributes here, so the default is returned. */
	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		return defaultValue;
	}
}
