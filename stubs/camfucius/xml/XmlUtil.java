// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.xml;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

public class XmlUtil
{
  public static Document buildDocument(File file) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    return factory.newDocumentBuilder().parse(file);
  }

  public static XmlElement buildXmlElement(File file) throws Exception
  {
    return XmlElement.pruneThenConvertToXmlElement(buildDocument(file));
  }
}
