// Replacement for room-rxjava2's EmptyResultSetException: thrown when a query that must return a row returns none.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
