/*
 * Splits an XML string on '<' into trimmed tokens and hands them to XMLElemParser, which turns
 * them into XMLElement trees: parseXML yields the first root element, while parseMultiXML yields a
 * Vector of sibling elements.
 */
package com.cisco.ccm.util.XMLParser;

import java.util.StringTokenizer;
import java.util.Vector;

public class XMLParser
{

  public XMLParser()
  {
  }

  public XMLElement parseXML(String XML)
          throws Exception
  {
    XMLElement returnData = new XMLElement();

    String XMLTree = XML.trim();
    // Tokens lose their '<', so "<a>hi</a>" becomes "a>hi" and "/a>", which is the form the
    // element parser matches end tags against.
    StringTokenizer tokens = new StringTokenizer(XMLTree, "<");
    Vector tree = new Vector();

    while(tokens.hasMoreTokens())
    {
      String temp = tokens.nextToken().trim();
      tree.addElement(temp);
    }
    XMLElemParser xmlp = new XMLElemParser();
    returnData = xmlp.parseAllTags(tree);

    return returnData;
  }

  public Vector parseMultiXML(String XML)
          throws Exception
  {
    Vector returnData = new Vector();
    String XMLTree = XML.trim();
    StringTokenizer tokens = new StringTokenizer(XMLTree, "<");
    Vector tree = new Vector();

    while(tokens.hasMoreTokens())
    {
      String temp = tokens.nextToken().trim();
      tree.addElement(temp);
    }
    XMLElemParser xmlp = new XMLElemParser();
    returnData = xmlp.parseMultiTags(tree);
    return returnData;
  }
}
