/*
 * A plain mutable carrier for what a web share shows: image, text, link and title. Every field
 * stays null until its setter is called, and nothing here checks the values.
 */
package com.welveto.module.webapp.model;

/**
 * What ShareUtils.showShareWeb shares.
 */
public class WebAppShare {

	/**
	 * "http..." or a local file path
	 */
	private String imageUrl;
	private String text;
	private String webAppUrl;
	private String title;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getWebAppUrl() {
		return webAppUrl;
	}

	public void setWebAppUrl(String webAppUrl) {
		this.webAppUrl = webAppUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
