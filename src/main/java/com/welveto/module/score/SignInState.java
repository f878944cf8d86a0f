/*
 * Read-only record of a date string and a score, exposed through getters only.
 */
package com.welveto.module.score;

/**
 * One sign-in or share record of the month.
 */
public class SignInState {

	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	private String createDate;
	private int recordScore;

	public String getCreateDate() {
		return createDate;
	}

	public int getRecordScore() {
		return recordScore;
	}
}
