/*
 * Caches per-table metadata (row count, columns, primary, imported and exported keys) fetched
 * lazily through the owning connection's tool connection, and needsRefreshed clears it all.
 * Fetched rows are copied into ResultSetData and callers get its cached result set. The delayed
 * variants queue a task that later calls the plain getter, so the first call returns -1 or null
 * and listeners learn of the loaded value through databaseObjectChanged. Key-column sets are built
 * from the cached key data and compared in lower case.
 */
package dbtree.model;

import camfucius.sql.ResultSetData;
import camfucius.task.MethodRunningTask;
import camfucius.task.TaskRunningSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class TableDatabaseObject extends AbstractDatabaseObject
{
	/**
	 * These flags keep at most one queued task per value until the next refresh.
	 */
	boolean hasAddedRowCountTask = false;
	/**
	 * -1 means not loaded, and also a failed count.
	 */
	int rowCount = -1;
	boolean hasAddedColumnInfoTask = false;
	ResultSetData columnInfo = null;
	ResultSetData primaryKeyColumnsRS = null;
	ResultSetData foriegnKeyColumnsRS = null;
	ResultSetData exportedKeyColumnsRS = null;
	/**
	 * Hold lower-cased column names, built from the cached key result sets.
	 */
	Set primaryKeyColumns = null;
	Set foriegnKeyColumns = null;

	public TableDatabaseObject( DatabaseObjectDescriptor d )
	{
		this( d.getCatalogName(), d.getSchemaName(), d.getDatabaseObjectName() );
	}
	public TableDatabaseObject( String catalogName, String schemaName, String tableName )
	{
		super( 0, catalogName, schemaName, tableName );
	}
	/**
	 * Caches are cleared before listeners are notified, so listeners re-reading the object get
	 * fresh queries; the task flags are reset afterwards so the next delayed call queues again.
	 */
	@Override
	public void needsRefreshed()
	{
		// Reset all cached fields
		rowCount = -1;
		columnInfo = null;
		primaryKeyColumnsRS = null;
		foriegnKeyColumnsRS = null;
		exportedKeyColumnsRS = null;
		primaryKeyColumns = null;
		foriegnKeyColumns = null;

		// Notify listeners of refresh
		getDispatcher().databaseObjectChanged( this );

		// Reset tasks
		hasAddedRowCountTask = false;
		hasAddedColumnInfoTask = false;

		// Invoke super method
		super.needsRefreshed();
	}
	public String getTableName()
	{
		return getDatabaseObjectName();
	}
	public int getRowCount()
	{
		if( rowCount == -1 ) {
			ResultSet countRS = null;
			Statement countStatement = null;
			try {
				countStatement = dbTreeConnection.getToolConnection().createStatement();
				// Counted on the tool connection using the fully qualified name; a SQLException
				// leaves -1, so the next call queries again.
				countRS = countStatement.executeQuery( "SELECT count(1) FROM " + getCompleteDatabaseObjectName() );
				rowCount = -1;
				if( countRS.next() ) {
					rowCount = countRS.getInt(1);
				}
				dispatcher.databaseObjectChanged( this );
			} catch( SQLException e ) {
				// Just set row count to -1
				rowCount = -1;
			} finally {
				dbTreeConnection.releaseResultSetResources( countRS );
				if( countStatement != null ) {
					try { countStatement.close(); } catch( Exception e ) { }
				}
			}
		}
		return rowCount;
	}
	public int getRowCount( boolean canDelayAndNotify )
	throws SQLException
	{
		if( rowCount == -1 ) {
			if( !canDelayAndNotify) {
				// Blocks on the database query when the caller cannot wait.
				return getRowCount();
			} else {
				if( !hasAddedRowCountTask ) {
					// The task calls the no-argument getRowCount later, which notifies listeners
					// once loaded; until then this returns -1.
					TaskRunningSystem.getGlobalTaskRunner().
					addAsapTask(
						new MethodRunningTask( this, "getRowCount" )
					);
					hasAddedRowCountTask = true;
				}
			}
		}
		return rowCount;
	}
	public ResultSet getColumnInfo( boolean canDelayAndNotify )
	throws SQLException
	{
		if( columnInfo == null ) {
			if( canDelayAndNotify ) {
				if( !hasAddedColumnInfoTask ) {
					TaskRunningSystem.getGlobalTaskRunner().
					addImmediateTask(
						new MethodRunningTask( 
							this, 
							"getColumnInfo" 
						)
					);
					hasAddedColumnInfoTask = true;
				}
				// Null tells the caller the columns are still loading.
				return null;
			} else {
				return getColumnInfo();
			}
		} else {
			return getColumnInfo();
		}
	}
	public ResultSet getColumnInfo()
	throws SQLException
	{
		if( columnInfo == null ) {
			ResultSet oRS = null;
			try {
				oRS =
				dbTreeConnection.getToolConnection().getMetaData().getColumns(
					getCatalogName(),
					getSchemaName(),
					getTableName(),
					null
				);
				// The rows are copied before the finally block releases oRS, so the cache outlives
				// the closed metadata result set.
				columnInfo = new ResultSetData( oRS, false );
				dispatcher.databaseObjectChanged( this );
			} finally {
				dbTreeConnection.releaseResultSetResources( oRS );
			}
		}
		return columnInfo.getCachedResultSet();
	}
	public ResultSet getForiegnKeyInfo()
	throws SQLException
	{
		if( foriegnKeyColumnsRS == null ) {
			ResultSet oRS = null;
			try {
				oRS =
				dbTreeConnection.getToolConnection().getMetaData().getImportedKeys(
					getCatalogName(),
					getSchemaName(),
					getTableName()
				);
				foriegnKeyColumnsRS = new ResultSetData( oRS, false );
			} finally {
				dbTreeConnection.releaseResultSetResources( oRS );
			}
		}
		return foriegnKeyColumnsRS.getCachedResultSet();
	}
	public ResultSet getPrimaryKeyInfo()
	throws SQLException
	{
		if( primaryKeyColumnsRS == null ) {
			ResultSet oRS = null;
			try {
				oRS =
				dbTreeConnection.getToolConnection().getMetaData().getPrimaryKeys(
					getCatalogName(),
					getSchemaName(),
					getTableName()
				);
				primaryKeyColumnsRS = new ResultSetData( oRS, false );
			} finally {
				dbTreeConnection.releaseResultSetResources( oRS );
			}
		}
		return primaryKeyColumnsRS.getCachedResultSet();
	}
	public ResultSet getExportedKeyInfo()
	throws SQLException
	{
		if( exportedKeyColumnsRS == null ) {
			ResultSet oRS = null;
			try {
				oRS =
				dbTreeConnection.getToolConnection().getMetaData().getExportedKeys(
					getCatalogName(),
					getSchemaName(),
					getTableName()
				);
				exportedKeyColumnsRS = new ResultSetData( oRS, false );
			} finally {
				dbTreeConnection.releaseResultSetResources( oRS );
			}
		}
		return exportedKeyColumnsRS.getCachedResultSet();
	}
	/**
	 * True when getExportedKeys has at least one row, meaning another table's foreign key refers
	 * to this table.
	 */
	public boolean isReferenced()
	throws SQLException
	{
		ResultSet rs = getExportedKeyInfo();
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}
	/**
	 * True when this table has at least one imported key, that is, a foreign key to another table.
	 */
	public boolean referencesTables()
	throws SQLException
	{
		ResultSet rs = getForiegnKeyInfo();
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}
	/**
	 * For example, a primary key column ID is stored as id, so isColumnPartOfPrimaryKey("Id") is
	 * true. The set is assigned before rows are read, so if reading throws it stays partly filled
	 * and later calls answer from it until needsRefreshed.
	 */
	public boolean isColumnPartOfPrimaryKey( String columnName )
	throws SQLException
	{
		if( primaryKeyColumns == null ) {
			primaryKeyColumns = new HashSet();
			ResultSet rs = getPrimaryKeyInfo();
			while( rs.next() ) {
				primaryKeyColumns.add( rs.getString("column_name").toLowerCase() );
			}
		}
		return primaryKeyColumns.contains(columnName.toLowerCase());
	}
	public boolean isColumnForiegnKey( String columnName )
	throws SQLException
	{
		if( foriegnKeyColumns == null ) {
			foriegnKeyColumns = new HashSet();
			ResultSet rs = getForiegnKeyInfo();
			while( rs.next() ) {
				// fkcolumn_name is the foreign-key column label returned by getImportedKeys.
				foriegnKeyColumns.add( rs.getString("fkcolumn_name").toLowerCase() );
			}
		}
		return foriegnKeyColumns.contains(columnName.toLowerCase());
	}
}
