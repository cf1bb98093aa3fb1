/*
 * Extends a DatabaseObjectDescriptor with a type code, an optional connection, and change
 * notification. Listeners added through addDatabaseObjectListener go into a Dispatcher for
 * DatabaseObjectListener. The dispatcher field and getDispatcher expose that Dispatcher's listener
 * proxy for sending notifications.
 */
package dbtree.model;

import camfucius.dispatcher.Dispatcher;

public abstract class AbstractDatabaseObject extends DatabaseObjectDescriptor
{
	private int type;
	/**
	 * Null until setDBTreeConnection is called.
	 */
	protected DBTreeConnection dbTreeConnection = null;
	private Dispatcher listeners = new Dispatcher( DatabaseObjectListener.class );
	protected DatabaseObjectListener dispatcher = (DatabaseObjectListener)listeners.getListenerProxy();

	public AbstractDatabaseObject( int type, String catalogName, String schemaName, String name )
	{
		super( catalogName, schemaName, name );
		this.type = type;
	}
	public DatabaseObjectListener getDispatcher()
	{
		return dispatcher;
	}
	public void setDBTreeConnection( DBTreeConnection dbTreeConnection )
	{
		this.dbTreeConnection = dbTreeConnection;
	}
	public void addDatabaseObjectListener( DatabaseObjectListener listener )
	{
		listeners.addListener( listener );
	}
	/**
	 * Only names that are not null are joined with dots. Catalog c, no schema and name t give c.t;
	 * with neither prefix the result is just the name.
	 */
	public String getCompleteDatabaseObjectName()
	{
		StringBuffer b = new StringBuffer();
		if( getCatalogName() != null ) {
			b.append( getCatalogName() ).append( '.' );
		}
		if( getSchemaName() != null ) {
			b.append( getSchemaName() ).append( '.' );
		}
		return b.append( getDatabaseObjectName() ).toString();
	}
	/**
	 * Called when the object in the database may have changed; subclasses drop what they cached.
	 */
	public void needsRefreshed()
	{
	}
}
