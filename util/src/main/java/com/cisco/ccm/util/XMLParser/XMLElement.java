package com.cisco.ccm.util.XMLParser;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An element is empty until it gets a value or a subelement. genXML writes an empty element as a
 * self-closing tag, so one parsed from "<a></a>" comes back as "<a />".
 */
public class XMLElement {


  // util functions
  public void setValue( String in) {
    // Any value, even "", makes the element non-empty.
    elementValue = new String(in);
    isEmpty = false;
  }
  public String getValue() {
    return elementValue;
  }

  //constructors
  public XMLElement() {
    elementName = "";
    elementValue = "";
  }

  public XMLElement (String n) {
    elementName = new String(n);
    elementValue = "";
  }

  public XMLElement (String n, String o) {
    elementName = new String(n);
    elementValue = new String(o);
    isEmpty = false;
  }

  // Attribute support functions
  public boolean hasAttribute(String name) {
    // attKeys is null until the first attribute is added, so hasAtts must be checked first.
    return hasAtts && attKeys.contains(name);
  }

  private Hashtable attList;
  private Vector attKeys;



  public String genXML() {
    String ret = "";
    // start off
    ret += "<" + elementName;
    // do the attributes
    if (hasAtts) {
      String key;
      String value;
      for (int i = 0; i < attKeys.size(); i++) {
        key = (String)attKeys.elementAt(i);
        value = (String)attList.get(key);
        if (value.equals("MA_NULL")) {
          ret += (" " + key + "=\"\"");
        } else {
          ret += (" " + key + "=\"" + value + "\"");
        }
      }  // end of att loop
    }  // end of Do attributes

    if (isEmpty) {
      ret += (" /");
    }
    ret += (">");

    if (!isEmpty) {
      // do the subelements
      if (hasSubElems) {
        ret += "\n";
        XMLElement curElem;
        for (int i = 0; i < subElements.size(); i++) {
          curElem = (XMLElement)( subElements.elementAt(i));
          ret += curElem.genXML();
        }
      } else {
        ret += elementValue;
      }
    }

    // write the end tag
    if (!isEmpty) {
      ret += ("</" + elementName +  ">\n");
    }
    // finish and return
    return ret;
  }

  public Hashtable getAttributes() {
    // returns a hashtable that contains the attributes for this element
    if (hasAtts) {
      // This is the internal table, so changes made by the caller affect this element.
      return attList;
    } else {
      return new Hashtable();
    }
  }

  public void addAttribute(String name, String value) {
    if (!hasAtts) {
      // haven't created the hash table yet
      hasAtts = true;
      attList = new Hashtable();
      attKeys = new Vector();
    }
    // Hashtable rejects null values, so a marker is stored instead. genXML writes it as key="".
    if (value == null) {
      // null values are stored as a marker
      value = "MA_NULL";
    }
    // A repeated name overwrites its value and keeps its first position in attKeys, so genXML
    // writes it once with the last value.
    attList.put(name,value);
    if (!attKeys.contains(name)) {
      attKeys.addElement(name);
    }
  }
  // SubElement support
  public Vector getSubElements() {
    Vector ret = new Vector();
    if (hasSubElems) {
      // just return the subelements
      ret = subElements;
    }
    return ret;
  }

  public void setName(String in) {
    elementName = new String(in);
  }

  public String getName() {
    return elementName;
  }

  public Vector getAttributeKeyList() {
    Vector ret = new Vector();
    if (hasAtts) {
      ret = attKeys;
    } else {
      ret = new Vector();
    }
    return ret;
  }

  public boolean hasAttributes() {
    return hasAtts;
  }

  public boolean hasSubElements() {
    return hasSubElems;
  }

  public boolean isEmpty() {
    return isEmpty;
  }

  public void addSubElement(XMLElement theElement) {
    if (!hasSubElems) {
      // Need to create the vector before adding to it
      // Also need to set the flag
      hasSubElems = true;
      subElements = new Vector();
    }

    //Setting value to maintain invariant.
    if (isEmpty) {
      isEmpty = false;
    }

    //Actually adding the element
    subElements.addElement(theElement);
  }


  public String printElement() {
    String ret = "";

    ret += "Name: " + elementName + "\n";
    // do the attributes
    if (hasAtts) {
      ret += "Attributes: ";
      String key;
      String value;
      for (int i = 0; i < attKeys.size(); i++) {

        key = (String)attKeys.elementAt(i);
        value = (String)attList.get(key);
        if (value.equals("MA_NULL")) {
          ret += key + " = ";
        } else {
          ret += key + " = " + value;
        }
        if ((i+1) < attKeys.size()) {
          ret += ", ";
        }
      }  // end of att loop
      ret += "\n";
    }  // end of Do attributes

    if (!isEmpty) {
      // do the subelements
      if (hasSubElems) {
        ret += "SubElems:\n";
        XMLElement curElem;
        for (int i = 0; i < subElements.size(); i++) {
          curElem = (XMLElement)( subElements.elementAt(i));
          ret += curElem.printElement();
        }
      } else {
        ret += "Value: " + elementValue + "\n";
      }  // end of doing element value
    } else {
      ret += "Empty Element" + "\n";
    }
    // finish and return
    return ret;
  }

// member variables
  private String elementName;
  /**
   * Cleared by setValue, the two-argument constructor and addSubElement. Nothing sets it back.
   */
  private boolean isEmpty = true;
  private String elementValue;
  private boolean hasSubElems = false;
  private Vector subElements;
  private boolean hasAtts = false;

}
