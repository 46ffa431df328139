package com.cisco.ccm.util.XMLParser;

import java.util.Enumeration;
import java.util.Vector;

public class XMLElemParser {

  /**
   * The same instance is thrown for every parse error, so its stack trace shows where this parser
   * was constructed, not where parsing failed.
   */
  private Exception badXML = new Exception("Not well formed XML");

  /**
   * Returns the tokens strictly between the opening token at index 0 and the first token that
   * closes cur. For example, with name "a", the tokens ["a>", "b>x", "/b>", "/a>"] give ["b>x",
   * "/b>"].
   */
  private Vector getSubTags(XMLElement cur, Vector tags) throws Exception {
    // throws Exception due to poorly formatted XML or out of range indexing...

    String ender = ("/" + cur.getName());
    boolean stopFlag = false;
    Vector ret = new Vector();
    int pos = 1; // skip the first element since it was an <tag> case

    while (!stopFlag) {
      if (pos >= tags.size()) {
        throw badXML;
      }
      // A token closes cur only when "/name" is followed directly by a space or '>', so "/ab>"
      // does not close "a".
      String curTag = ((String) (tags.elementAt(pos))).trim();

      // I'm doing indexOf here because white space should already be gone...
      if ((curTag.indexOf(ender) == 0)
              &&
              ((curTag.indexOf(" ") == ender.length())
                      ||
                      (curTag.indexOf(">") == ender.length())
              )
              ) {
        // good things have happened...we have reached an end tag
        stopFlag = true;
      } else {
        // Just keep counting and adding to the ret Vector
        ret.addElement(curTag);
        pos += 1;
      }
    }

    return ret;
  }

  /**
   * str must be trimmed: a space at index 0 or at the end would make charAt read outside the
   * string. pos does not move after a removal, so runs of spaces collapse one at a time. For
   * example, "a  x = \"1\"" becomes "a x=\"1\"". Spaces inside quoted values are treated the same
   * way.
   */
  private String removeExtraSpaces(String str) {
    // Removes space chars next to another space, next to '=' or before '>'.
    String ret = str;
    int pos = 0;
    while (pos < ret.length()) {
      if (ret.charAt(pos) == ' ') {
        // this should handle the basic case...I need certian cases preserved...
        if ((ret.charAt(pos - 1) == ' ')
                ||
                (ret.charAt(pos + 1) == ' ')
                ||
                (ret.charAt(pos - 1) == '=')
                ||
                (ret.charAt(pos + 1) == '=')
                ||
                (ret.charAt(pos + 1) == '>')
                ) {
          ret = ret.substring(0, pos) + ret.substring(pos + 1);
        } else {
          pos += 1; // no worries...just let it slide
        }
      } else {
        pos += 1;
      }
    }
    return ret;
  }


  /**
   * Builds one element from the first non-'?' token and the tokens up to its end tag. Leading '?'
   * tokens are removed from XMLTree itself, so the caller's Vector changes.
   */
  private XMLElement parseContainedSet(Vector XMLTree) throws Exception {
    XMLElement ret = new XMLElement();
    // built from the first element of XMLTree

    // while first char is an ?  remove the element

    boolean flag = false;
    String clean = "";

    while (!flag) {
      clean = ((String) (XMLTree.firstElement())).trim();
      if (clean.charAt(0) == '?') {
        XMLTree.removeElementAt(0);
      } else {
        flag = true;
      }
    }

    int gt = clean.indexOf(">");
    // Searching back from the first '>' means a '/' in the text after the tag is never seen here.
    int slash = clean.lastIndexOf("/", gt);

    boolean endFlag = false;
    // True when nothing follows '>', as in "a>", but not in "a>hello".
    if (gt == clean.length() - 1) endFlag = true;

    boolean lastFlag = isEmptyTag(clean);

    // Text after '>' becomes the value. A self-closing tag followed by text, such as "b/>y", is
    // rejected.
    if (!endFlag) {
      if (lastFlag) {
        // can't end with / like that...
        throw badXML;
      } else {
        // all is good in the world
        ret.setValue(clean.substring(gt + 1));
      }
    }

    // Get the name
    String tagName = "";
    if (lastFlag) {
      // For a self-closing tag the name and attributes end at the '/'. For example, "br x=\"1\"
      // />" gives "br x=\"1\"" after the trim.
      tagName = clean.substring(0, slash);
    } else {
      tagName = clean.substring(0, gt);  // get rid of all of the > stuff
    }

    tagName = tagName.trim();
    // Attribute splitting below needs single spaces between attributes and no spaces around '='.
    tagName = removeExtraSpaces(tagName);

    String name = parseTagName(tagName);
    ret.setName(name);

    // Get the attributes
    Vector atts = parseTagAtts(tagName);
    if (atts.size() > 0) {
      putAttributes(ret, atts);
    }

    // Now get the subelements:  an empty tag has no subelements
    if (!lastFlag) {
      // Get the xml for just this tag's subtags
      Vector justMe = getSubTags(ret, XMLTree);

      // if there is a subTag: get it!
      if (justMe.size() > 0) {
        // parse the subtags
        Vector subs = parseSubTags(justMe);
        Enumeration subIt = subs.elements();
        while (subIt.hasMoreElements()) {
          XMLElement tmp = (XMLElement) subIt.nextElement();
          ret.addSubElement(tmp);
        }
      } // if there are subelements
    } // end of case for valid XML subtag scanner

    return ret;
  }

  /**
   * Returns the tokens after the first element ends. For a self-closing tag that is everything
   * after index 0; otherwise it is everything after its end token. fullVector itself is not
   * changed.
   */
  private Vector getRemainingSet(Vector fullVector) throws Exception {
    Vector ret = new Vector();
    String tag = ((String) fullVector.elementAt(0)).trim();
    // Assuming you are dealing with a complete remnant vector here.
    // Either empty, or tag = <blah ...>

    // Since there are no non-def subelements, if this is /> just copy the rest.
    if (isEmptyTag(tag)) {
      // Copy the rest to a new Vector
      for (int cp = 1; cp < fullVector.size(); cp++) {
        ret.addElement(fullVector.elementAt(cp));
      }
      return ret;
    }

    // figure out the tag proper
    //  could be one of the following:  <tag, <tag att= , <tag>
    int space = tag.indexOf(" "); // <tag att=
    int gt = tag.indexOf(">"); // <tag>  OR  <tag att=foo blah="abc">

    // front ends the tag name: the first space if it comes before '>', else '>', else the whole
    // token. For example, "a x=\"1\">" gives ender "/a".
    int front = gt;
    if ((space < gt) && (space > -1)) {
      // an attribute comes before the >
      front = space;
    }
    if (front < 0) {
      // Just a tag is there
      front = tag.length();
    }
    String ender = "/" + tag.substring(0, front);


    boolean stopFlag = false;

    int pos = 1;

    while (!stopFlag) {
      // Running out of tokens means the element never closed.
      if (pos >= fullVector.size()) {
        throw badXML;
      }

      String curTag = ((String) (fullVector.elementAt(pos))).trim();

      // I'm doing indexOf here because white space has been removed
      if ((curTag.indexOf(ender) == 0)
              &&
              ((curTag.indexOf(" ") == ender.length())
                      ||
                      (curTag.indexOf(">") == ender.length())
              )
              ) {

        // good things have happened...we have reached an end tag
        stopFlag = true;

      } else {
        // nothing really to do but move along...
        pos += 1;
      }

    } // XML well formed loop

    // Copy the rest after the end tag into the ret vector
    for (int i = pos + 1; i < fullVector.size(); i++) {
      ret.addElement(fullVector.elementAt(i));
    }
    return ret;
  }

  // supporting functions
  private boolean isEmptyTag(String in) {
    // Need to handle the <foo att="bar" / > case
    boolean ret = false;

    // A '/' marks a self-closing tag only when nothing but spaces lies between it and the first
    // '>'. So "br / >" is empty, but "a href=\"x/y\">" is not. With no '>', gt is -1 and the
    // result is false.
    int gt = in.indexOf(">");
    int slash = in.lastIndexOf("/", gt);

    if (slash != -1) {
      // There is a / somewhere.  Make sure it is at the end...
      // I guess HTML style should be allowed: <tag />

      if (slash == (gt - 1)) {
        ret = true;
      } else {
        boolean foundGt = true;
        int pos = slash + 1;
        while (pos < gt) {
          if (in.charAt(pos) != ' ') {
            foundGt = false;
          }
          pos++;
        }
        ret = foundGt;
        return ret;
      }
    }

    return ret;
  }


  // main function
  public XMLElement parseAllTags(Vector XMLTree) throws Exception {
    // Only the first top-level element is parsed; tokens after its end tag are ignored.
    return parseContainedSet(XMLTree);
    // throws Exception if anything is not quite right with the XML tree...
  }

  // supporting functions

  private void putAttributes(XMLElement cur, Vector atts) throws Exception {
    Enumeration e = atts.elements();
    while (e.hasMoreElements()) {
      String curAtt = (String) e.nextElement();
      cur.addAttribute(getAttName(curAtt), getAttValue(curAtt));
    }
  }

  /**
   * After the first '=', the trimmed value must start and end with the same kind of quote.
   * Anything else, including an unquoted value, throws badXML.
   */
  private String getAttValue(String attStr) throws Exception {
    // should take a String like " = "object value" " and return the value of the
    // attribute.
    int post = attStr.indexOf("=") + 1;
    String ret = attStr.substring(post).trim();

    if (ret.indexOf("\"") == 0) {
      if (ret.lastIndexOf("\"") == (ret.length() - 1)) {
        return ret.substring(1, ret.length() - 1);
      } else {
        throw badXML;
      }
    } else if (ret.indexOf("'") == 0) {
      if (ret.lastIndexOf("'") == (ret.length() - 1)) {
        return ret.substring(1, ret.length() - 1);
      } else {
        throw badXML;
      }
    } else {
      throw badXML;
    }

  }

  // main
  public Vector parseMultiTags(Vector XMLTree) throws Exception {
    return parseSubTags(XMLTree);
  }

  // supporting functions

  private Vector parseTagAtts(String tagInfo) {
    Vector ret = new Vector();

    // strip the tag from the front...
    // assuming no spaces in the tag name will ever happen in this app...?
    String atts = "";
    int index = tagInfo.indexOf(" ");
    if (index < 0) {
      atts = "";
    } else {
      atts = tagInfo.substring(index + 1);
    }

    while (atts.length() > 0) {
      // An attribute ends at the first space after its second double quote. For example, x="a b"
      // y="c" gives x="a b" and y="c". Single quotes are not looked at, so a single-quoted value
      // must not contain a space.
      int prevSpace = atts.indexOf(" ", atts.indexOf("\"", atts.indexOf("\"") + 1) + 1);
      if (prevSpace < 0) {
        // have got to be the last one
        ret.addElement(atts);
        atts = "";
      } else {
        ret.addElement(atts.substring(0, prevSpace));
        atts = atts.substring(prevSpace + 1); // String down
      }
    }

    return ret;
  }

  private String parseTagName(String tagInfo) {
    String ret = "";

    int index = tagInfo.indexOf(" ");
    if (index < 0) {
      ret = tagInfo;
    } else {
      ret = tagInfo.substring(0, index);
    }
    return ret;
  }

  /**
   * Returns the first token plus, unless it is self-closing, every token up to and including its
   * end token. This is the shape parseContainedSet expects.
   */
  private Vector getFirstSet(Vector XMLTree) throws Exception {
    Vector ret = new Vector();
    String tag = ((String) XMLTree.elementAt(0)).trim();
    ret.addElement(tag);

    // figure out the tag proper
    //  could be one of the following:  <tag, <tag att= , <tag>
    if (!isEmptyTag(tag)) {
      int space = tag.indexOf(" "); // <tag att=
      int gt = tag.indexOf(">"); // <tag>  OR  <tag att=foo blah="abc">

      int front = gt;
      if ((space < gt) && (space > -1)) {
        // an attribute comes before the >
        front = space;
      }
      if (front < 0) {
        // Just a tag is there
        front = tag.length();
      }
      String ender = "/" + tag.substring(0, front);


      boolean stopFlag = false;

      int pos = 1;

      while (!stopFlag) {
        if (pos >= XMLTree.size()) {
          throw badXML;
        }

        String curTag = ((String) (XMLTree.elementAt(pos))).trim();

        // I'm doing indexOf here because white space has been removed
        if ((curTag.indexOf(ender) == 0)
                &&
                ((curTag.indexOf(" ") == ender.length())
                        ||
                        (curTag.indexOf(">") == ender.length())
                )
                ) {

          // good things have happened...we have reached an end tag
          stopFlag = true;
          ret.addElement(curTag);
        } else {
          // Just keep counting and adding to the ret Vector
          ret.addElement(curTag);
          pos += 1;
        } // end of loop add element
      } // while !stopFlag
    } // isEmptyTag check
    return ret;
  }


  private Vector parseSubTags(Vector XMLTree) throws Exception {
    // Parses the set of all tags that are intended to be siblings

    Vector ret = new Vector();
    // getFirstSet and getRemainingSet build new Vectors, so XMLTree is left as given.
    Vector parseMe = new Vector(XMLTree.size());
    for (int i = 0; i < XMLTree.size(); i++) {
      parseMe.addElement(XMLTree.elementAt(i));
    }

    // Each pass removes at least the leading token, so the loop ends.
    while (parseMe.size() > 0) {
      Vector firstSet = getFirstSet(parseMe);
      ret.addElement(parseContainedSet(firstSet));
      parseMe = getRemainingSet(parseMe);
    }

    return ret;
  }


  // attribute support

  private String getAttName(String attStr) {
    //should take a String like "objectName = "object value"" and return
    //the name of the attribute.
    return attStr.substring(0, attStr.indexOf("=")).trim();
  }


}
