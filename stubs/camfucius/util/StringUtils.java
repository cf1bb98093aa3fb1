// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.util;

public class StringUtils
{
  public static int lastIndexOf(String s, String[] delimiters, int from)
  {
    int best = -1;
    for (int i = 0; i < delimiters.length; i++)
    {
      int index = s.lastIndexOf(delimiters[i], from);
      if (index > best)
      {
        best = index;
      }
    }
    return best;
  }
}
