/*
 * Stand-in for xUtils' Selector: a query on one entity class. Column names and operators are
 * written into the SQL as given; values go as parameters (a boolean as 1/0, a Date as millis).
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String orderBy = "";

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		return and(column, op, value);
	}

	public Selector and(String column, String op, Object value) {
		where.append(where.length() == 0 ? " WHERE " : " AND ").append('"').append(column).append("\" ").append(op).append(" ?");
		args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0")
				: value instanceof Date ? String.valueOf(((Date) value).getTime()) : String.valueOf(value));
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = " ORDER BY \"" + column + "\"" + (desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE and ORDER BY clauses, with a ? for each of getArgs(). */
	public String getClauses() {
		return where + orderBy;
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
