// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlElement
{
  private final String name;
  private String value = "";
  private final Map attributes = new LinkedHashMap();
  private final List children = new ArrayList();

  public XmlElement(String name)
  {
    this.name = name;
  }

  public static XmlElement pruneThenConvertToXmlElement(Document doc)
  {
    return convert(doc.getDocumentElement());
  }

  private static XmlElement convert(Element element)
  {
    XmlElement result = new XmlElement(element.getTagName());
    NamedNodeMap attrs = element.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Node attr = attrs.item(i);
      result.setAttribute(attr.getNodeName(), attr.getNodeValue());
    }
    StringBuffer text = new StringBuffer();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        result.addChild(convert((Element) node));
      }
      else if (node.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        text.append(node.getNodeValue());
      }
      else if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().length() > 0)
      {
        text.append(node.getNodeValue());
      }
    }
    result.value = text.toString();
    return result;
  }

  public int getChildCount()
  {
    return children.size();
  }

  public int getChildCount(String name)
  {
    int count = 0;
    for (int i = 0; i < children.size(); i++)
    {
      if (getChild(i).getName().equals(name))
      {
        count++;
      }
    }
    return count;
  }

  public XmlElement getChild(int index)
  {
    return (XmlElement) children.get(index);
  }

  public XmlElement getChild(String name)
  {
    return getChild(name, 0);
  }

  public XmlElement getChild(String name, int index)
  {
    int count = 0;
    for (int i = 0; i < children.size(); i++)
    {
      XmlElement child = getChild(i);
      if (child.getName().equals(name))
      {
        if (count == index)
        {
          return child;
        }
        count++;
      }
    }
    return null;
  }

  public boolean containsChild(String name)
  {
    return getChild(name) != null;
  }

  public boolean containsAttribute(String name)
  {
    return attributes.containsKey(name);
  }

  public XmlAttribute getAttribute(String name)
  {
    return (XmlAttribute) attributes.get(name);
  }

  public void setAttribute(String name, String value)
  {
    attributes.put(name, new XmlAttribute(name, value));
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public long getLongValue()
  {
    return Long.parseLong(value.trim());
  }

  public boolean getBooleanValue()
  {
    return Boolean.valueOf(value.trim()).booleanValue();
  }

  public XmlElement addChild(String name)
  {
    return addChild(new XmlElement(name));
  }

  public XmlElement addChild(String name, String value)
  {
    XmlElement child = addChild(name);
    child.value = value == null ? "" : value;
    return child;
  }

  public XmlElement addChild(String name, boolean value)
  {
    return addChild(name, String.valueOf(value));
  }

  public XmlElement addChild(String name, long value)
  {
    return addChild(name, String.valueOf(value));
  }

  public XmlElement addChild(XmlElement child)
  {
    children.add(child);
    return child;
  }

  public String toString()
  {
    StringBuffer out = new StringBuffer();
    write(out, 0, true);
    return out.toString();
  }

  private void write(StringBuffer out, int level, boolean indentStart)
  {
    StringBuffer indent = new StringBuffer();
    for (int i = 0; i < level; i++)
    {
      indent.append("  ");
    }
    if (indentStart)
    {
      out.append(indent);
    }
    out.append('<').append(name);
    Iterator it = attributes.values().iterator();
    while (it.hasNext())
    {
      XmlAttribute attr = (XmlAttribute) it.next();
      out.append(' ').append(attr.getName()).append("=\"").append(escape(attr.getValue(), true)).append('"');
    }
    out.append('>').append(escape(value, false));
    if (!children.isEmpty())
    {
      for (int i = 0; i < children.size(); i++)
      {
        // after a value the first child follows on the same line: a line break would join the value
        boolean newLine = i > 0 || value.length() == 0;
        if (newLine)
        {
          out.append('\n');
        }
        getChild(i).write(out, level + 1, newLine);
      }
      out.append('\n').append(indent);
    }
    out.append("</").append(name).append('>');
  }

  private static String escape(String s, boolean attribute)
  {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '&')
      {
        out.append("&amp;");
      }
      else if (c == '<')
      {
        out.append("&lt;");
      }
      else if (c == '>')
      {
        out.append("&gt;");
      }
      else if (c == '\r')
      {
        out.append("&#13;");
      }
      else if (attribute && c == '"')
      {
        out.append("&quot;");
      }
      else if (attribute && c == '\n')
      {
        out.append("&#10;");
      }
      else if (attribute && c == '\t')
      {
        out.append("&#9;");
      }
      else
      {
        out.append(c);
      }
    }
    return out.toString();
  }
}
