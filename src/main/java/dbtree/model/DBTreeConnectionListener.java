package dbtree.model;

/**
 * Listens to a DBTreeConnection.
 */
public interface DBTreeConnectionListener
{
}
