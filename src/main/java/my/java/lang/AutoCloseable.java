package my.java.lang;

/**
 * Resource that releases what it holds when closed; close may throw.
 */
public interface AutoCloseable {
    /**
     * Closes the resource, relinquishing any underlying resources.
     */
    void close() throws Exception;
}
