/*
 * A read-only record of the micro-site template a user has chosen and the address of that user's
 * site; it has getters only.
 */
package com.welveto.module.webapp.model;

/**
 * The micro-site template I use (WebTemplateUserServlet getUserTempLate).
 */
public class WebAppSelectedTemplate {

	private int userInfoId;
	private int webTemplateId;
	/**
	 * my micro-site's address
	 */
	private String codeUrl;

	public int getUserInfoId() {
		return userInfoId;
	}

	public int getWebTemplateId() {
		return webTemplateId;
	}

	public String getCodeUrl() {
		return codeUrl;
	}
}
