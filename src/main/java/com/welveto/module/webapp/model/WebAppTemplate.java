package com.welveto.module.webapp.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welveto.R;

/**
 * A micro-site template. The list is local: rows of the "webTemplate" table, written when the
 * database is created.
 */
@DatabaseTable(tableName = "webTemplate")
public class WebAppTemplate {

	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	/**
	 * Two preview images per template id, as drawable resource ids. The ids are this build's and
	 * change from build to build, so they are not stored in the table.
	 */
	private static final int[][] TEMPLATE_IMG = {
			{ R.drawable.default_icon, R.drawable.detail_default_icon },
			{ R.drawable.detail_default_icon, R.drawable.default_icon } };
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

	public WebAppTemplate(int id, String name, String description, boolean vip, String templateUrl) {
		this.id = id;
		this.name = name;
		this.description = description;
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
		return TEMPLATE_IMG[id - 1];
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
