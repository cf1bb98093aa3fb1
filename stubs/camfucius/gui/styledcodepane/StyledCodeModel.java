// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.gui.styledcodepane;

public interface StyledCodeModel
{
  boolean isKeyword(String word);
}
