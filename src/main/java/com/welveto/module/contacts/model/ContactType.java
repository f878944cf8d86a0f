/*
 * Read-only id and name of a directory category.
 */
package com.welveto.module.contacts.model;

/**
 * A directory category (ContactTypeServlet).
 */
public class ContactType {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
