package dbtree;

import java.io.File;

/**
 * The places of DBTree's files.  user.home is read on each call.
 */
public class FileConfig
{
  public static File getDBTreeDirectory()
  {
    return new File(System.getProperty("user.home"), "DBTree");
  }

  public static File getSessionsDirectory()
  {
    return new File(getDBTreeDirectory(), "sessions");
  }

  public static File getConfigurationFile()
  {
    return new File(getDBTreeDirectory(), "dbtree-config.xml");
  }

  public static File getOldConfigurationFile()
  {
    return new File(System.getProperty("user.home"), "dbtree-config.xml");
  }
}
