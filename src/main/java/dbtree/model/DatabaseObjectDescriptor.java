/*
 * Value type identifying an object by catalog, schema and name, any of which may be null. Equality
 * compares all three with nulls matching each other, while the hash uses only the name.
 */
package dbtree.model;

/**
 * Names a database object; descriptors with the same catalog, schema and name are equal.
 */
public class DatabaseObjectDescriptor
{
	private String catalogName, schemaName, databaseObjectName;

	public DatabaseObjectDescriptor( String catalogName, String schemaName, String databaseObjectName )
	{
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.databaseObjectName = databaseObjectName;
	}
	public String getCatalogName()
	{
		return catalogName;
	}
	public String getSchemaName()
	{
		return schemaName;
	}
	public String getDatabaseObjectName()
	{
		return databaseObjectName;
	}
	public boolean equals( Object o )
	{
		// instanceof accepts subclasses, so an AbstractDatabaseObject equals a plain descriptor
		// with the same three names.
		if( !(o instanceof DatabaseObjectDescriptor) ) {
			return false;
		}
		DatabaseObjectDescriptor d = (DatabaseObjectDescriptor)o;
		return equal( catalogName, d.catalogName ) && equal( schemaName, d.schemaName )
			&& equal( databaseObjectName, d.databaseObjectName );
	}
	private static boolean equal( String a, String b )
	{
		return a == null ? b == null : a.equals( b );
	}
	public int hashCode()
	{
		// Equal descriptors share a name, so this hash agrees with equals. Descriptors that differ
		// only in catalog or schema collide here but stay unequal.
		return databaseObjectName == null ? 0 : databaseObjectName.hashCode();
	}
}
