/*
 * Holds one area's id and name. It is Serializable so lists of areas can be put into Intent extras
 * or bundles.
 */
package com.welveto.module.message;

import java.io.Serializable;

/**
 * A province chosen as a target of a promotion message.
 */
public class AreaBean implements Serializable {

	/**
	 * A fixed version keeps serialized data compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1L;

	private int areaId;
	private String areaName;

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
