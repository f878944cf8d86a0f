/*
 * ORMLite maps each row of the city table onto this class, with id as the primary key. There are
 * no setters, so values come only from the database mapping.
 */
package com.welveto.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A province (parentId "0") or a city under it. Rows of the local "city" table; the server's
 * AreaServlet list maps onto the same names.
 */
@DatabaseTable(tableName = "city")
public class CityBean {

	/**
	 * Primary key: two rows with the same id conflict.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	/**
	 * Read as text (compared with "0"); queryForEq("parentId", int) and raw cursors read it as a
	 * number, which SQLite matches either way.
	 */
	@DatabaseField
	private String parentId;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}
}
