/*
 * Callback that receives the AbstractDatabaseObject which changed.
 */
package dbtree.model;

public interface DatabaseObjectListener
{
	public void databaseObjectChanged( AbstractDatabaseObject object );
}
