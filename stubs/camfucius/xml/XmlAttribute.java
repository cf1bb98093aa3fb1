// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.xml;

public class XmlAttribute
{
  private final String name;
  private final String value;

  public XmlAttribute(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }
}
