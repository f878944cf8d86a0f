/*
 * Holds today's sign and share flags plus webTemplate. Only the two flags have setters, while
 * webTemplate has just a getter.
 */
package com.welveto.module.score;

/**
 * Today's sign-in and share state (UserInfoScoreRecordsServlet).
 */
public class SignInBean {

	/**
	 * 0 = not signed in today, -1 = done
	 */
	private int sign;
	/**
	 * 0 = not shared today, -1 = done
	 */
	private int share;
	/**
	 * my micro-site URL
	 */
	private String webTemplate;

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public String getWebTemplate() {
		return webTemplate;
	}
}
