/*
 * Home banner: an image URL, a type code and the content it opens. Getters only, so it is
 * read-only once filled.
 */
package com.welveto.bean;

/**
 * A home banner (AdvertisingServlet).
 */
public class IndexImage {

	private String pathUrl;
	/**
	 * "3" = not clickable; otherwise content is the page opened
	 */
	private String type;
	private String content;

	public String getPathUrl() {
		return pathUrl;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
