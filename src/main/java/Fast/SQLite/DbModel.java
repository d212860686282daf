/*
 * Reflection-based table mapper. A subclass fixes T, and the constructor reads it from the generic
 * superclass, taking T's public non-static, non-final fields of supported types as columns and the
 * field marked @DbKEY as primary key. Each public operation takes a class-wide lock and calls
 * open(), which opens the database file, drops all tables on a version change and creates this
 * table if absent. It then runs its statement and closes the database. values() and read() convert
 * between fields and columns and must agree with columnType().
 */
package Fast.SQLite;

import Fast.Activity.BaseApplication;
import Fast.Config.AppConfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************
 * 内容： 一个模型类T对应应用数据库中的一张表（表名为类名，列为T的公共字段），
 *       数据库的名字、版本和位置取自BaseApplication；版本变化时重建所有表。
 *       子类只需写构造函数：class XDAL extends DbModel<X>
 *******************************************************************/
public class DbModel<T> {

	private final Context mContext;
	private final Class<T> mClass;
	private final String mTable;
	private final List<Field> mFields = new ArrayList<Field>();
	private Field mKey = null;

	@SuppressWarnings("unchecked")
	public DbModel(Context context) {
		// Falls back to the given context when it has no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Works only through a subclass that names T, e.g. class XDAL extends DbModel<X>. DbModel
		// itself has no parameterized superclass, so this cast throws ClassCastException for a
		// plain DbModel.
		mClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// The table name is the simple class name, so two model classes with the same simple name
		// share one table.
		mTable = mClass.getSimpleName();
		for (Field f : mClass.getFields()) {
			// Fields whose type columnType() rejects, such as a List, never become columns and are
			// ignored without error.
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || columnType(f) == null) {
				continue;
			}
			mFields.add(f);
			if (f.isAnnotationPresent(DbKEY.class)) {
				// If several fields carry @DbKEY, the last one returned by getFields() becomes the
				// key.
				mKey = f;
			}
		}
	}

	/***************************************************************************
	 * 查询、保存、删除；sqlWhere是SQL条件（如 "id>=0"）
	 **************************************************************************/
	public ArrayList<T> where(String sqlWhere) {
		ArrayList<T> list = new ArrayList<T>();
		// Locking on DbModel.class means every instance of every subclass serializes its open, use
		// and close cycle on one lock.
		synchronized (DbModel.class) {
			SQLiteDatabase db = open();
			try {
				// sqlWhere is passed as-is as the WHERE clause, and null selects all rows. Results
				// come back in rowid order.
				Cursor cursor = db.query(mTable, null, sqlWhere, null, null, null, "rowid");
				try {
					while (cursor.moveToNext()) {
						list.add(read(cursor));
					}
				} finally {
					cursor.close();
				}
			} finally {
				db.close();
			}
		}
		return list;
	}

	/*
	 * 新增一行；自动编号的主键为0时由数据库编号并写回model
	 */
	public void save(T model) {
		synchronized (DbModel.class) {
			SQLiteDatabase db = open();
			try {
				insert(db, model);
			} finally {
				db.close();
			}
		}
	}

	public void saveAll(List<T> models) {
		synchronized (DbModel.class) {
			SQLiteDatabase db = open();
			try {
				// One transaction for the batch: an exception from any insert skips
				// setTransactionSuccessful, so endTransaction rolls back every row in the batch.
				db.beginTransaction();
				try {
					for (T model : models) {
						insert(db, model);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} finally {
				db.close();
			}
		}
	}

	/*
	 * 按主键更新，没有这一行（或没有主键）时新增
	 */
	public void saving(T model) {
		synchronized (DbModel.class) {
			SQLiteDatabase db = open();
			try {
				int updated = 0;
				Object key = mKey == null ? null : get(mKey, model);
				// An auto-number key of 0 marks a new row, so it goes straight to insert; any
				// other key first tries an update.
				if (key != null && !isAutoKey(key)) {
					// withoutKey is true, so the key column is left out of the SET list. The row
					// is matched by key.toString(), e.g. key 5 binds "5".
					updated = db.update(mTable, values(model, true), mKey.getName() + "=?", new String[] { key.toString() });
				}
				// No matching row, or no usable key, falls through to insert, which replaces on
				// conflict.
				if (updated == 0) {
					insert(db, model);
				}
			} finally {
				db.close();
			}
		}
	}

	public void deleteWhere(String sqlWhere) {
		synchronized (DbModel.class) {
			SQLiteDatabase db = open();
			try {
				db.delete(mTable, sqlWhere, null);
			} finally {
				db.close();
			}
		}
	}

	/***************************************************************************
	 * 内部实现
	 **************************************************************************/
	/*
	 * 打开数据库（SD卡中或系统目录中），版本不同时删除旧表，再建本表
	 */
	private SQLiteDatabase open() {
		BaseApplication app = AppConfig.get(mContext);
		// getSqliteDbFrom() == 1 takes the file from getCurrDbFile(). Any other value uses the
		// app's database directory with getSqliteDbName() plus ".db".
		File file = app.getSqliteDbFrom() == 1 ? app.getCurrDbFile() : mContext.getDatabasePath(app.getSqliteDbName() + ".db");
		// The parent directory must exist before openOrCreateDatabase can create the file.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// A version mismatch drops every user table, so all stored rows are lost. Each model's
		// table is then recreated by its own next open() call.
		if (db.getVersion() != app.getSqliteDbVer()) {
			List<String> tables = new ArrayList<String>();
			// Excludes SQLite's internal tables and Android's android_metadata table.
			Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
			cursor.close();
			// Names are collected and the cursor closed before any DROP changes sqlite_master.
			for (String table : tables) {
				db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
			}
			// The stored version makes later opens skip the drop until getSqliteDbVer() changes
			// again.
			db.setVersion(app.getSqliteDbVer());
		}
		// Runs on every open, so a model's table appears on first use. IF NOT EXISTS leaves
		// existing tables and their columns as they are.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + mTable + "\" (");
		for (int i = 0; i < mFields.size(); i++) {
			Field f = mFields.get(i);
			sql.append(i > 0 ? ", " : "").append('"').append(f.getName()).append("\" ").append(columnType(f));
			if (f == mKey) {
				// INTEGER keys (int, long, short, boolean or Date fields) get AUTOINCREMENT; TEXT
				// and REAL keys are plain primary keys.
				sql.append(columnType(f).equals("INTEGER") ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(")").toString());
		return db;
	}

	private void insert(SQLiteDatabase db, T model) {
		Object key = mKey == null ? null : get(mKey, model);
		// A zero integer key is left out of the row so SQLite assigns one. Any other key is
		// inserted as given, and CONFLICT_REPLACE overwrites an existing row with that key.
		boolean autoKey = key != null && isAutoKey(key);
		long rowId = db.insertWithOnConflict(mTable, null, values(model, autoKey), SQLiteDatabase.CONFLICT_REPLACE);
		// For an INTEGER PRIMARY KEY the returned rowid is the new key, so it is written back into
		// the model, narrowed to the field's type. A failed insert returns -1 and writes nothing
		// back.
		if (autoKey && rowId != -1) {
			try {
				if (mKey.getType() == long.class || mKey.getType() == Long.class) {
					mKey.set(model, rowId);
				} else if (mKey.getType() == short.class || mKey.getType() == Short.class) {
					mKey.set(model, (short) rowId);
				} else {
					mKey.set(model, (int) rowId);
				}
			} catch (IllegalAccessException e) {
			}
		}
	}

	// 值为0的整数主键由数据库编号
	private boolean isAutoKey(Object key) {
		// For example, int 0 and Long 0L are auto keys; 0.0 as a float or double, any non-zero
		// number and any String are not.
		return key instanceof Number && !(key instanceof Float || key instanceof Double) && ((Number) key).longValue() == 0;
	}

	private ContentValues values(T model, boolean withoutKey) {
		ContentValues values = new ContentValues();
		for (Field f : mFields) {
			if (withoutKey && f == mKey) {
				continue;
			}
			Object value = get(f, model);
			if (value == null) {
				values.putNull(f.getName());
			} else if (value instanceof Boolean) {
				values.put(f.getName(), ((Boolean) value) ? 1 : 0);
			} else if (value instanceof java.util.Date) {
				values.put(f.getName(), ((java.util.Date) value).getTime());
			} else if (value instanceof Float || value instanceof Double) {
				values.put(f.getName(), ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(f.getName(), ((Number) value).longValue());
			} else {
				values.put(f.getName(), value.toString());
			}
		}
		return values;
	}

	private T read(Cursor cursor) {
		try {
			// T needs an accessible no-argument constructor. Any reflection failure is rethrown as
			// an IllegalStateException.
			T model = mClass.newInstance();
			for (Field f : mFields) {
				int i = cursor.getColumnIndex(f.getName());
				// A column missing from the result is skipped, leaving the field's value from the
				// no-argument constructor.
				if (i < 0) {
					continue;
				}
				Class<?> type = f.getType();
				if (cursor.isNull(i)) {
					// A NULL column leaves a primitive field at its constructed value, e.g. 0 or
					// false.
					if (!type.isPrimitive()) {
						f.set(model, null);
					}
				} else if (type == String.class) {
					f.set(model, cursor.getString(i));
				} else if (type == int.class || type == Integer.class) {
					f.set(model, cursor.getInt(i));
				} else if (type == long.class || type == Long.class) {
					f.set(model, cursor.getLong(i));
				} else if (type == short.class || type == Short.class) {
					f.set(model, cursor.getShort(i));
				} else if (type == float.class || type == Float.class) {
					f.set(model, cursor.getFloat(i));
				} else if (type == double.class || type == Double.class) {
					f.set(model, cursor.getDouble(i));
				} else if (type == boolean.class || type == Boolean.class) {
					f.set(model, cursor.getInt(i) != 0);
				} else if (type == java.util.Date.class) {
					f.set(model, new java.util.Date(cursor.getLong(i)));
				}
			}
			return model;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + mClass.getName(), e);
		}
	}

	private static Object get(Field f, Object model) {
		try {
			return f.get(model);
		} catch (IllegalAccessException e) {
			// An unreadable field counts as null, so it is stored as NULL and never treated as a
			// key.
			return null;
		}
	}

	// 列类型；不能保存的字段类型返回null
	private static String columnType(Field f) {
		Class<?> type = f.getType();
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class || type == short.class || type == Short.class
				|| type == boolean.class || type == Boolean.class || type == java.util.Date.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		// Returning null keeps the field out of mFields in the constructor.
		return null;
	}
}
