// Stand-in for LitePal (org.litepal): the settings from assets/litepal.xml, the lazily opened SQLite database,
// and the reflective mapping of a model class to its table (lower-case names, `id` key, List<String> side tables).
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Mapping {
    private static Context context;
    private static String dbName;
    private static int version;
    private static final List<String> classNames = new ArrayList<>();
    private static SQLiteDatabase db;

    private Mapping() {
    }

    static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        db = null;
        classNames.clear();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                // Only dbname, version and mapping are read; LitePal's cases and storage settings
                // are ignored, so names always stay lower-case.
                switch (parser.getName()) {
                    case "dbname":
                        dbName = parser.getAttributeValue(null, "value");
                        break;
                    case "version":
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                        break;
                    case "mapping":
                        classNames.add(parser.getAttributeValue(null, "class"));
                        break;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read litepal.xml", e);
        }
    }

    private static synchronized SQLiteDatabase database() {
        if (db == null || !db.isOpen()) {
            // Adds .db even when dbname already ends with it; LitePal adds the suffix only when it
            // is missing.
            File file = context.getDatabasePath(dbName + ".db");
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Only the version number moves up; LitePal also alters existing tables on upgrade,
            // while here a newly added field gets no column in a table that already exists.
            if (db.getVersion() < version) db.setVersion(version);
            try {
                for (String name : classNames) createTables(Class.forName(name));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return db;
    }

    private static void createTables(Class<?> cls) {
        String table = name(cls.getSimpleName());
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(cls)) {
            String column = name(f.getName());
            Class<?> type = f.getType();
            if (column.equals("id")) continue;
            if (List.class.isAssignableFrom(type)) {
                // Every list item goes to a TEXT column and comes back as a String; LitePal keeps
                // typed lists such as List<Integer>.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "_" + column + " (" + table + "_id INTEGER, " + column + " TEXT)");
            } else {
                String sqlType = type == String.class ? "TEXT" : type == float.class || type == double.class ? "REAL" : "INTEGER";
                sql.append(", ").append(column).append(' ').append(sqlType);
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    private static String name(String javaName) {
        return javaName.toLowerCase(Locale.ROOT);
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    static <T> List<T> find(Class<T> cls, String[] conditions, boolean eager, boolean first) {
        SQLiteDatabase db = database();
        String table = name(cls.getSimpleName());
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = where == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        String sql = "SELECT * FROM " + table + (where == null ? "" : " WHERE " + where) + (first ? " LIMIT 1" : "");
        List<Field> fields = fields(cls);
        ArrayList<T> result = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                T model = cls.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    String column = name(f.getName());
                    if (List.class.isAssignableFrom(f.getType())) {
                        if (eager) f.set(model, loadList(db, table, column, c.getLong(c.getColumnIndexOrThrow("id"))));
                        continue;
                    }
                    int i = c.getColumnIndex(column);
                    if (i >= 0 && !c.isNull(i)) f.set(model, read(c, i, f.getType()));
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == int.class || type == Integer.class) return c.getInt(i);
        if (type == long.class || type == Long.class) return c.getLong(i);
        if (type == boolean.class || type == Boolean.class) return c.getInt(i) != 0;
        if (type == float.class || type == Float.class) return c.getFloat(i);
        if (type == double.class || type == Double.class) return c.getDouble(i);
        return c.getString(i);
    }

    private static List<String> loadList(SQLiteDatabase db, String table, String column, long id) {
        ArrayList<String> list = new ArrayList<>();
        String sql = "SELECT " + column + " FROM " + table + "_" + column + " WHERE " + table + "_id = ? ORDER BY rowid";
        try (Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id)})) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        return list.isEmpty() ? null : list;
    }

    public static boolean save(Object model) {
        SQLiteDatabase db = database();
        String table = name(model.getClass().getSimpleName());
        ContentValues values = new ContentValues();
        Field idField = null;
        List<Field> lists = new ArrayList<>();
        try {
            // Values that are not numeric or boolean, Date included, are stored as their toString
            // text; LitePal stores a Date as its millisecond time.
            for (Field f : fields(model.getClass())) {
                String column = name(f.getName());
                Object v = f.get(model);
                if (column.equals("id")) idField = f;
                else if (List.class.isAssignableFrom(f.getType())) lists.add(f);
                else if (v == null) values.putNull(column);
                else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(column, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(column, ((Number) v).longValue());
                else values.put(column, v.toString());
            }
            // The model's own class must declare an id field; LitePal keeps the row id inside
            // LitePalSupport, so its models may omit one.
            long id = ((Number) idField.get(model)).longValue();
            String[] idArg = {String.valueOf(id)};
            db.beginTransaction();
            try {
                if (id == 0 || db.update(table, values, "id = ?", idArg) == 0) {
                    if (id != 0) values.put("id", id);
                    id = db.insert(table, null, values);
                    if (id == -1) return false;
                    Class<?> idType = idField.getType();
                    idField.set(model, idType == int.class || idType == Integer.class ? (Object) (int) id : (Object) id);
                    idArg[0] = String.valueOf(id);
                }
                for (Field f : lists) {
                    List<?> items = (List<?>) f.get(model);
                    if (items == null) continue;
                    String column = name(f.getName());
                    db.delete(table + "_" + column, table + "_id = ?", idArg);
                    for (Object item : items) {
                        ContentValues row = new ContentValues();
                        row.put(table + "_id", id);
                        row.put(column, String.valueOf(item));
                        db.insert(table + "_" + column, null, row);
                    }
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
