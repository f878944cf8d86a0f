/*
 * An ORMLite row for one micro-site template, kept in the "webTemplate" table with id as primary
 * key. The public constructor sets everything except useTemplateId, which stays 0 until
 * setUseTemplateId is called. The package-private no-argument constructor lets ORMLite build rows
 * when it reads them.
 */
package com.welveto.module.webapp.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A micro-site template. The list is local: rows of the "webTemplate" table, written when the
 * database is created.
 */
@DatabaseTable(tableName = "webTemplate")
public class WebAppTemplate {

	/**
	 * The caller chooses this primary key; it is not generated, so two templates created with the
	 * same id clash.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	/**
	 * Two preview images, as drawable resource ids.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private int[] templateImg;
	/**
	 * Only VIP members may choose it.
	 */
	@DatabaseField
	private boolean vip;
	@DatabaseField
	private String templateUrl;
	/**
	 * The id of the template in use, the same in every row.
	 */
	@DatabaseField
	private int useTemplateId;

	WebAppTemplate() {
	}

	public WebAppTemplate(int id, String name, String description, int[] templateImg, boolean vip,
			String templateUrl) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.templateImg = templateImg;
		this.vip = vip;
		this.templateUrl = templateUrl;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int[] getTemplateImg() {
		return templateImg;
	}

	public boolean isVip() {
		return vip;
	}

	public String getTemplateUrl() {
		return templateUrl;
	}

	public int getUseTemplateId() {
		return useTemplateId;
	}

	public void setUseTemplateId(int useTemplateId) {
		this.useTemplateId = useTemplateId;
	}
}
