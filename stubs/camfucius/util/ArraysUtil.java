// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.util;

public class ArraysUtil
{
  public static boolean contains(short[] array, short value)
  {
    for (int i = 0; i < array.length; i++)
    {
      if (array[i] == value)
      {
        return true;
      }
    }
    return false;
  }
}
