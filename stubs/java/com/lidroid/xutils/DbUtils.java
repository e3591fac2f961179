/*
 * Stand-in for xUtils' DbUtils over Android's SQLite. One table per entity class, named after
 * the class (dots as underscores), created when first used; a column per instance field of a
 * plain type (numbers, boolean as 1/0, char, String, Date as millis, byte[]), superclass fields
 * included; other fields are not stored. The key is the @Id field, else a field named id or
 * _id. An int/long key of 0 is given the next row id on save; another key value is stored as
 * it is. A database name holding a path separator opens that file.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private final SQLiteDatabase db;
	private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Each call opens a new database connection; xUtils instead keeps one shared DbUtils per
	 * database name and returns it.
	 */
	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(dbName.contains("/") ? SQLiteDatabase.openOrCreateDatabase(dbName, null)
				: context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void saveBindingIdAll(List<?> entities) throws DbException {
		for (Object o : entities) {
			saveBindingId(o);
		}
	}

	public boolean saveBindingId(Object entity) throws DbException {
		Table t = table(entity.getClass());
		try {
			ContentValues cv = t.values(entity, null);
			Object key = t.id.get(entity);
			boolean auto = t.auto && (key == null || ((Number) key).longValue() == 0);
			if (auto) {
				cv.remove(q(t.id.getName()));
			}
			long row = db.insertOrThrow(q(t.name), null, cv);
			if (auto) {
				Class<?> k = t.id.getType();
				t.id.set(entity, k == int.class || k == Integer.class ? (Object) (int) row : (Object) row);
			}
			return row != -1;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void updateAll(List<?> entities, String... columns) throws DbException {
		for (Object o : entities) {
			update(o, columns);
		}
	}

	/** Writes the named columns (all when none are named) of the row with the entity's key. */
	public void update(Object entity, String... columns) throws DbException {
		Table t = table(entity.getClass());
		try {
			db.update(q(t.name), t.values(entity, columns), q(t.id.getName()) + "=?", t.key(entity));
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		Table t = table(entity.getClass());
		try {
			db.delete(q(t.name), q(t.id.getName()) + "=?", t.key(entity));
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		for (Object o : entities) {
			delete(o);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			// A missing table is created first; xUtils returns without doing anything when the
			// table does not exist.
			db.delete(q(table(entityType).name), null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// A missing table is created here and the result is an empty list; xUtils returns null
		// when the table does not exist.
		Table t = table(selector.getEntityType());
		List<T> list = new ArrayList<T>();
		try (Cursor c = db.rawQuery("SELECT * FROM " + q(t.name) + selector.getClauses(), selector.getArgs())) {
			Constructor<?> make = t.type.getDeclaredConstructor();
			make.setAccessible(true);
			while (c.moveToNext()) {
				Object o = make.newInstance();
				for (Field f : t.fields) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(o, read(f.getType(), c, i));
					}
				}
				list.add((T) o);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	private Table table(Class<?> type) throws DbException {
		Table t = tables.get(type);
		if (t == null) {
			t = new Table(type);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + q(t.name) + " (");
			for (Field f : t.fields) {
				sql.append(f == t.fields.get(0) ? "" : ", ").append(q(f.getName())).append(' ').append(column(f.getType()));
				if (f == t.id) {
					sql.append(t.auto ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			try {
				db.execSQL(sql.append(')').toString());
			} catch (RuntimeException e) {
				throw new DbException(e);
			}
			tables.put(type, t);
		}
		return t;
	}

	private static String q(String name) {
		return '"' + name + '"';
	}

	private static String column(Class<?> k) {
		if (k == String.class || k == char.class || k == Character.class) {
			return "TEXT";
		}
		if (k == double.class || k == Double.class || k == float.class || k == Float.class) {
			return "REAL";
		}
		if (k == byte[].class) {
			return "BLOB";
		}
		if (k.isPrimitive() || k == Integer.class || k == Long.class || k == Short.class || k == Byte.class
				|| k == Boolean.class || k == Date.class) {
			return "INTEGER";
		}
		return null;
	}

	private static Object read(Class<?> k, Cursor c, int i) {
		if (k == String.class) return c.getString(i);
		if (k == int.class || k == Integer.class) return c.getInt(i);
		if (k == long.class || k == Long.class) return c.getLong(i);
		if (k == boolean.class || k == Boolean.class) return c.getInt(i) != 0;
		if (k == double.class || k == Double.class) return c.getDouble(i);
		if (k == float.class || k == Float.class) return c.getFloat(i);
		if (k == short.class || k == Short.class) return c.getShort(i);
		if (k == byte.class || k == Byte.class) return (byte) c.getInt(i);
		if (k == char.class || k == Character.class) return c.getString(i).charAt(0);
		if (k == byte[].class) return c.getBlob(i);
		return new Date(c.getLong(i));
	}

	private static final class Table {
		final Class<?> type;
		final String name;
		final List<Field> fields = new ArrayList<Field>();
		Field id;
		final boolean auto;

		Table(Class<?> type) throws DbException {
			this.type = type;
			name = type.getName().replace('.', '_');
			for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()
							&& column(f.getType()) != null) {
						f.setAccessible(true);
						fields.add(f);
						if (f.isAnnotationPresent(Id.class) || id == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
							id = f;
						}
					}
				}
			}
			if (id == null) {
				throw new DbException("no id field in " + type.getName());
			}
			Class<?> k = id.getType();
			auto = k == int.class || k == Integer.class || k == long.class || k == Long.class;
		}

		ContentValues values(Object o, String[] only) throws IllegalAccessException {
			ContentValues cv = new ContentValues();
			List<String> names = only == null || only.length == 0 ? null : Arrays.asList(only);
			for (Field f : fields) {
				if (names == null ? only != null && f == id : !names.contains(f.getName())) {
					continue;
				}
				String c = q(f.getName());
				Object v = f.get(o);
				if (v == null) cv.putNull(c);
				else if (v instanceof Boolean) cv.put(c, (Boolean) v ? 1 : 0);
				else if (v instanceof Date) cv.put(c, ((Date) v).getTime());
				else if (v instanceof byte[]) cv.put(c, (byte[]) v);
				else if (v instanceof Double || v instanceof Float) cv.put(c, ((Number) v).doubleValue());
				else if (v instanceof Number) cv.put(c, ((Number) v).longValue());
				else cv.put(c, v.toString());
			}
			return cv;
		}

		String[] key(Object o) throws IllegalAccessException {
			return new String[] { String.valueOf(id.get(o)) };
		}
	}
}
