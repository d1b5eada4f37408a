// Stand-in for the jsqlite (SpatiaLite Java binding) library, which is not served: the sink that
// Database.exec is handed; the callers never read it.
package jsqlite;

public class TableResult {
}
