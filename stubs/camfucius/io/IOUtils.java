// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class IOUtils
{
  public static void copyFile(File from, File to) throws IOException
  {
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public static String getMostAbstractFileName(File file)
  {
    return file.getName();
  }
}
