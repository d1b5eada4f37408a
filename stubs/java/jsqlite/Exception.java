// Stand-in for the jsqlite (SpatiaLite Java binding) library, which is not served: a database error.
package jsqlite;

public class Exception extends java.lang.Exception {
    public Exception(String message) {
        super(message);
    }
}
