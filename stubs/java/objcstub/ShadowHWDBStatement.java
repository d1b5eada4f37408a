// Stand-in for the native core library: answers objc.HWDatabase.jni.HWDBStatement's natives under
// Robolectric as a prepared statement on android.database.sqlite (binds from 1, columns from 0).
package objcstub;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWDatabase.jni.HWDBStatement;

@Implements(HWDBStatement.class)
public class ShadowHWDBStatement extends ShadowJNIObject {
    static final class State {
        final SQLiteDatabase db; final String sql;
        final Map<Integer, Object> binds = new HashMap<>();
        Cursor cursor;
        State(SQLiteDatabase db, String sql) { this.db = db; this.sql = sql; }

        void bind(SQLiteProgram program) {
            for (Map.Entry<Integer, Object> b : binds.entrySet()) {
                Object v = b.getValue();
                if (v == null) program.bindNull(b.getKey());
                else if (v instanceof Long) program.bindLong(b.getKey(), (Long) v);
                else if (v instanceof Double) program.bindDouble(b.getKey(), (Double) v);
                else program.bindString(b.getKey(), (String) v);
            }
        }
    }

    private State s() { return state(); }

    private boolean bind(int index, Object value) {
        s().binds.put(index, value);
        return true;
    }

    @Implementation
    public boolean read() {
        State s = s();
        if (s.cursor == null)
            s.cursor = s.db.rawQueryWithFactory((db, driver, table, query) -> {
                s.bind(query);
                return new SQLiteCursor(driver, table, query);
            }, s.sql, null, null);
        return s.cursor.moveToNext();
    }

    @Implementation
    public boolean write() {
        try (SQLiteStatement statement = s().db.compileStatement(s().sql)) {
            s().bind(statement);
            statement.execute();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    @Implementation
    public boolean reset() {
        if (s().cursor != null) s().cursor.close();
        s().cursor = null;
        return true;
    }

    @Implementation
    public boolean terminate() {
        reset();
        s().binds.clear();
        return true;
    }

    @Implementation public int getInt(int column) { return s().cursor.getInt(column); }
    @Implementation public double getDouble(int column) { return s().cursor.getDouble(column); }
    @Implementation public String getString(int column) { return s().cursor.getString(column); }
    @Implementation public boolean getBoolean(int column) { return s().cursor.getInt(column) != 0; }

    @Implementation
    protected long getDateTimePtr(int column) {
        return s().cursor.isNull(column) ? 0 : Core.put(s().cursor.getDouble(column));
    }

    @Implementation protected boolean bindInt(int value, int index) { return bind(index, (long) value); }
    @Implementation protected boolean bindDouble(double value, int index) { return bind(index, value); }
    @Implementation protected boolean bindString(String value, int index) { return bind(index, value); }
    @Implementation protected boolean bindBoolean(boolean value, int index) { return bind(index, value ? 1L : 0L); }

    @Implementation
    protected boolean bindDateTime(long ptr, int index) {
        return bind(index, Core.<Double>get(ptr));
    }
}
