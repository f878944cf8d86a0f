/*
 * Review with author name, score, content and date, plus two transient fields that only hold list
 * display state. transient keeps them out of serializers that honour it, so a new object starts at
 * 0 and false: not measured and collapsed.
 */
package com.welveto.bean;

/**
 * A review of a product or a purchase request.
 */
public class ProductEvaluate {

	/**
	 * "" shows as anonymous; must not be null
	 */
	private String evaluateName;
	/**
	 * float score; 0 when unset.
	 */
	private float evaluateScore;
	private String content;
	private String createDate;
	/**
	 * List state only: 0 not measured, 1 short, 2 long (expand toggle shown).
	 */
	private transient int moreStatu;
	/**
	 * List state only: expanded.
	 */
	private transient boolean more;

	public String getEvaluateName() {
		return evaluateName;
	}

	public float getEvaluateScore() {
		return evaluateScore;
	}

	public String getContent() {
		return content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getMoreStatu() {
		return moreStatu;
	}

	/**
	 * Set by the list after measuring; the existing field comment lists the allowed values.
	 */
	public void setMoreStatu(int moreStatu) {
		this.moreStatu = moreStatu;
	}

	public boolean isMore() {
		return more;
	}

	/**
	 * Toggles expansion; read back on the next bind of the row.
	 */
	public void setMore(boolean more) {
		this.more = more;
	}
}
