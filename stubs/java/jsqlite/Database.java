// Stand-in for the jsqlite (SpatiaLite Java binding) library, which is not served: hands the work
// on to org.xerial's sqlite-jdbc, with the system's SpatiaLite module (Debian's
// libsqlite3-mod-spatialite) loaded as an extension for the spatial SQL functions.
package jsqlite;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.SQLiteConfig;

public class Database {
    private Connection connection;

    /**
     * Opens or creates the file; the mode flags are SQLite's (6 = read, write and create), which
     * are sqlite-jdbc's default.
     */
    public void open(String path, int mode) throws Exception {
        try {
            SQLiteConfig config = new SQLiteConfig();
            config.enableLoadExtension(true);
            connection = config.createConnection("jdbc:sqlite:" + path);
            try (Statement statement = connection.createStatement()) {
                statement.execute("SELECT load_extension('mod_spatialite')");
            }
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void exec(String sql, TableResult result) throws Exception {
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public Stmt prepare(String sql) throws Exception {
        try {
            return new Stmt(connection.prepareStatement(sql));
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void close() throws Exception {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }
}
