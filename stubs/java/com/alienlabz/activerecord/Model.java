/*
 * Stand-in for AlienDroid's active-record base class (com.alienlabz.activerecord.Model), which is
 * not available to this build. Written from the app's calls only. A record class's table has the
 * class's simple name; its columns are the public instance fields not marked @Transient (String as
 * TEXT, whole numbers and booleans as INTEGER, Float/Double as REAL, Date as INTEGER milliseconds),
 * plus the key _id (Model's own field). The table is made, if missing, before each use.
 */
package com.alienlabz.activerecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alienlabz.AlienDroid;
import com.alienlabz.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Model {

    public Long _id;

    /**
     * Inserts the record, or updates its row when it already has an _id.
     */
    public void save() {
        SQLiteDatabase db = database(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                put(values, field.getName(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = getClass().getSimpleName();
        if (_id == null) {
            _id = db.insertOrThrow(table, null, values);
        } else {
            db.update(table, values, "_id = ?", new String[]{String.valueOf(_id)});
        }
    }

    /**
     * The record with the highest _id, or null when the table is empty.
     */
    public static <T extends Model> T findLast(Class<T> type) {
        List<T> found = query(type, "SELECT * FROM " + type.getSimpleName() + " ORDER BY _id DESC LIMIT 1");
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The records matching the condition (which may end with ORDER BY); its ? take the arguments.
     */
    public static <T extends Model> List<T> where(Class<T> type, String condition, String... arguments) {
        return query(type, "SELECT * FROM " + type.getSimpleName() + " WHERE " + condition, arguments);
    }

    /**
     * Runs a statement that returns no rows; its ? take the arguments.
     */
    public static void executeSQL(String sql, Object... arguments) {
        AlienDroid.getDatabase().execSQL(sql, arguments);
    }

    private static <T extends Model> List<T> query(Class<T> type, String sql, String... arguments) {
        List<T> records = new ArrayList<>();
        List<Field> columns = columns(type);
        try (Cursor cursor = database(type).rawQuery(sql, arguments)) {
            while (cursor.moveToNext()) {
                T record = type.getDeclaredConstructor().newInstance();
                record._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        field.set(record, read(cursor, index, field.getType()));
                    }
                }
                records.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return records;
    }

    private static SQLiteDatabase database(Class<?> type) {
        SQLiteDatabase db = AlienDroid.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)
                        && !field.isAnnotationPresent(Transient.class) && !field.getName().equals("_id")) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : zero(type)) : null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }

    private static Object zero(Class<?> type) {
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0d;
    }
}
