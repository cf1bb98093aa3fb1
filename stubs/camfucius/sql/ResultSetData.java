// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class ResultSetData
{
  private final CachedRowSet rows;

  public ResultSetData(ResultSet rs, boolean close) throws SQLException
  {
    rows = RowSetProvider.newFactory().createCachedRowSet();
    try
    {
      rows.populate(rs);
    }
    finally
    {
      if (close)
      {
        rs.close();
      }
    }
  }

  public synchronized ResultSet getCachedResultSet() throws SQLException
  {
    ResultSet copy = rows.createCopy();
    copy.beforeFirst();
    return copy;
  }
}
