// Stand-in for the jsqlite (SpatiaLite Java binding) library, which is not served: a prepared
// statement over sqlite-jdbc. Parameters count from 1 and columns from 0, as in jsqlite.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Stmt {
    private final PreparedStatement statement;
    private ResultSet rows;

    Stmt(PreparedStatement statement) {
        this.statement = statement;
    }

    public void bind(int position, String value) throws Exception {
        try {
            statement.setString(position, value);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Runs the query on the first step and moves to the next row; false when no row is left.
     */
    public boolean step() throws Exception {
        try {
            if (rows == null)
                rows = statement.executeQuery();
            return rows.next();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Ends the current run; the bound values stay for the next one.
     */
    public void reset() throws Exception {
        try {
            if (rows != null)
                rows.close();
            rows = null;
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public int column_int(int column) throws Exception {
        try {
            return rows.getInt(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public double column_double(int column) throws Exception {
        try {
            return rows.getDouble(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public String column_string(int column) throws Exception {
        try {
            return rows.getString(column + 1);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }
}
