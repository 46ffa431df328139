/*
 * Runs one directory search for a name pattern on a pool thread and hands back exactly one
 * LDAPSearchResponse tagged with the caller's sequence number. run() calls searchDirectory, which
 * takes the connection, search controls and the searchCN flag from the current LDAPSearchThread.
 * It builds an LDAP filter from the pattern with getGivenName, getSurname and escapeFilterValue,
 * then runs the search. Each failure is mapped to an error code, and a broken connection is
 * retried on a fresh context. On success the open result enumeration goes to LDAPSearchResponse,
 * which reads it into entries before the response is put on the queue.
 */
package com.cisco.ma.service.ldap;

import com.cisco.ma.service.MAServiceImpl;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public class LDAPSearchRequest implements Runnable {

  /**
   * Never null or blank after construction, because the constructor replaces such input with "*".
   */
  private String _searchPattern;
  private int _sequenceNumber;
  private LDAPResponseQueue _responseTable;

  /**
   * Appended to every filter getNameFilter builds, so entries whose Description equals either
   * value never match, whatever the pattern.
   */
  private static String BLOCKUSERSFROMSEARCH =
    "(!(|(Description=ciscoPABUser)(Description=ciscoPrivateUser)))";

  /**
   * A null or all-blank pattern becomes "*", which getNameFilter turns into a match on any entry
   * with a cn. Any other pattern is stored as given, untrimmed.
   */
  public LDAPSearchRequest(String searchPattern, int sequenceNumber,
                           LDAPResponseQueue responseTable) {

    if ((searchPattern != null) && (searchPattern.trim().length() > 0)) {
      this._searchPattern = searchPattern;
    } else  {
      this._searchPattern = "*";
    }

    this._sequenceNumber = sequenceNumber;

    this._responseTable = responseTable;

  }

  /**
   * Must be executed by an LDAPSearchThread, because searchDirectory casts the current thread and
   * would throw ClassCastException on any other thread.
   */
  public void run() {

    if ((MAServiceImpl.trace).
        serviceDebugTraceEnabled()) {
      (MAServiceImpl.trace).
        serviceDebugTrace("LDAPSearchRequest::run(): searchString:" +
                           this._searchPattern +
                           ",   sequenceNumber =" +
                           this._sequenceNumber);
    }

    searchDirectory(0);

  }

  /**
   * searchIteration counts retries after broken connections and starts at 0 from run(). Each
   * branch below puts exactly one response on _responseTable and then returns.
   */
  private void searchDirectory(int searchIteration) {

    LDAPSearchThreadPool.LDAPSearchThread p =
      (LDAPSearchThreadPool.LDAPSearchThread)Thread.currentThread();

    boolean searchCN = p.searchCN();

    // Obtain the DirContext - lazy eval , if alrdy created use it

    DirContext context = null;

    // The thread's context is reused if it has one, or else built now. A CommunicationException is
    // reported as CONNECTION_ERROR, and any other failure, such as incomplete configuration, as
    // LDAPCONFIG_ERROR.
    try {
      context = p.getDirContext();
    } catch (javax.naming.CommunicationException ex) {
      if ((MAServiceImpl.trace).
          serviceDebugTraceEnabled()) {
        (MAServiceImpl.trace).
          serviceDebugTrace(
              "Could not get DirContext, Error connecting to directory");
        (MAServiceImpl.trace).serviceDebugTrace(ex);
      }
      LDAPSearchResponse r = new LDAPSearchResponse(this._sequenceNumber,
                                                    searchCN,
                                                    LDAPSearchResponse.
                                                    CONNECTION_ERROR,
                                                    null);
      this._responseTable.putResponse(r);
      return;

    } catch (Exception ex) {
      if ((MAServiceImpl.trace).
          serviceDebugTraceEnabled()) {
        (MAServiceImpl.trace).
          serviceDebugTrace(
              "Could not get DirContext, LDAPConfig incomplete");
        (MAServiceImpl.trace).serviceDebugTrace(ex);
      }

      LDAPSearchResponse r = new LDAPSearchResponse(this._sequenceNumber,
                                                    searchCN,
                                                    LDAPSearchResponse.
                                                    LDAPCONFIG_ERROR, null);
      this._responseTable.putResponse(r);
      return;
    }

    // Prepare the search filter
    String searchFilter = getNameFilter(this._searchPattern, searchCN);

    // Perform search
    NamingEnumeration e = null;
    try {
      e = context.search("", searchFilter, p.getSearchControls());
    } catch (NamingException ex) {

      if ((MAServiceImpl.trace).
          serviceDebugTraceEnabled()) {
        (MAServiceImpl.trace).
          serviceDebugTrace(
              "Directory search for: " + this._searchPattern +
              "  Failed");
        (MAServiceImpl.trace).serviceDebugTrace(ex);
      }

      // A CommunicationException that has a root cause discards the context and searches again,
      // which rebuilds the context. With getNumberOfSearchThreads() at 3, attempts run at
      // iterations 0, 1, 2 and 3, and only the failure at iteration 3 is reported as
      // CONNECTION_ERROR, so there are at most four searches.
      if (ex instanceof javax.naming.CommunicationException) {

        // a communication failure without root cause is reported
        // as size limit exceeded
        if (ex.getRootCause() == null) {

          LDAPSearchResponse r =
            new LDAPSearchResponse(this._sequenceNumber, searchCN,
                                   LDAPSearchResponse.
                                   SIZELIMITEXCEEDED_ERROR, null);

          this._responseTable.putResponse(r);
          return;

        } else {

          // Remove dircontext from the LDAPSearchThread so that
          // the retry builds a new one
          p.resetDirContext();

          // give up once the number of search threads has been reached
          if (searchIteration == p.getNumberOfSearchThreads()) {
            LDAPSearchResponse r =
              new LDAPSearchResponse(this._sequenceNumber, searchCN,
                                     LDAPSearchResponse.CONNECTION_ERROR,
                                     null);
            this._responseTable.putResponse(r);
            return;

          } else {
            // retry upto threadpool max
            searchDirectory(++searchIteration);
            return;
          }
        }
      }

      // Any other NamingException is not retried.
      LDAPSearchResponse r =
            new LDAPSearchResponse(this._sequenceNumber, searchCN,
                                   LDAPSearchResponse.SEARCH_ERROR, null);
      this._responseTable.putResponse(r);
      return;

    }

    // Process the results.
    // Hitting this part means, search did'nt generate an exception
    if ((e == null) || (!e.hasMoreElements())) {
      // A search that returns no entries is reported as SEARCH_ERROR, not as a success with an
      // empty list.
      LDAPSearchResponse r = new LDAPSearchResponse(this._sequenceNumber,
                                                    searchCN,
                                                    LDAPSearchResponse.
                                                    SEARCH_ERROR, null);

      this._responseTable.putResponse(r);
      return;

    } else {
      // The LDAPSearchResponse constructor reads the whole enumeration on this thread, so the
      // entries, possibly cut short by the count limit, are already collected when the response is
      // queued.
      LDAPSearchResponse r = new LDAPSearchResponse(this._sequenceNumber,
                                                    searchCN,
                                                    LDAPSearchResponse.
                                                    SUCCESS, e);

      this._responseTable.putResponse(r);
      return;
    }

  }

  /**
   * Takes the part after the last comma, then its first space-separated word. For example, "Smith,
   * John" recurses on " John" and returns "John", and "Mary Ann Smith" returns "Mary".
   */
  private String getGivenName(String name) {

    int i = name.indexOf(",");
    // With a comma the given name follows it, so continue with the
    // part after the comma.
    if (i != -1) {
      return getGivenName(name.substring(i + 1, name.length()));
    }

    int index = name.trim().indexOf(" ");
    if (index == -1) {
      return name.trim();
    } else {
      return name.trim().substring(0, index);
    }
  }

  /**
   * Returns the text before the first comma, untrimmed, or else the second word of the name, or
   * null for a single word. For example, "Smith, John" gives "Smith", "John Smith" gives "Smith",
   * "Mary Ann Smith" gives "Ann", and "John" gives null.
   */
  private String getSurname(String name) {

    int index = name.indexOf(",");
    if (index != -1) {
      return name.substring(0, index);
    }
    index = name.trim().indexOf(" ");
    if (index == -1) {
      return null;
    } else {
      return getGivenName(name.trim().substring(index, name.trim().length()));
    }
  }

  // Escapes characters that would change the structure of the LDAP filter.
  private String escapeFilterValue(String value) {
    if (value == null) {
      return null;
    }
    // Each special character becomes a backslash plus its two hex digits, as LDAP string filters
    // require. For example, "a(b" becomes "a\28b".
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': buf.append("\\5c"); break;
        case '(': buf.append("\\28"); break;
        case ')': buf.append("\\29"); break;
        case '\0': buf.append("\\00"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Every branch returns an AND of the name condition and BLOCKUSERSFROMSEARCH. The name parts are
   * escaped before they are placed between the * wildcards.
   */
  private String getNameFilter(String name, boolean searchCN) {

    // Only the exact string "*" takes this branch. The constructor produces it for empty input.
    if (name.compareTo("*") == 0) {
      return new String("(&(cn=*)"+ BLOCKUSERSFROMSEARCH +")");
    }

    StringBuffer filterBuf = new StringBuffer();
    String givenName = escapeFilterValue(getGivenName(name));
    String surName = escapeFilterValue(getSurname(name));

    // Only one name: match it against given name, surname, mail and
    // optionally common name
    if (surName == null) {
      // A single word such as "John" gives (&(|(givenname=*John*)(sn=*John*)(mail=*John*))...),
      // with (cn=*John*) added inside the OR when searchCN is set.
      String wildcard =
        "*" + givenName + "*";

      filterBuf.append("(" + "&");
      filterBuf.append("(");
      filterBuf.append("|");

      filterBuf.append("(givenname=" + wildcard + ")");
      filterBuf.append("(sn=" + wildcard + ")");
      filterBuf.append("(mail=" + wildcard + ")");

      if (searchCN) {
        filterBuf.append("(cn=" + wildcard + ")");
      }

      filterBuf.append(")"); //for "(OR....)"
      // add the filter for blocking users (exclusion) and close filter
      filterBuf.append( BLOCKUSERSFROMSEARCH + ")" );

    } else {

      // Two names give an OR of six alternatives. For "John Smith" these are given name John with
      // surname Smith, the same pair reversed, and "John Smith" or "Smith John" inside givenname
      // and inside sn.
      filterBuf.append("(" + "&");
      filterBuf.append("(");
      filterBuf.append("|");

      filterBuf.append("(");
      filterBuf.append("&");
      String wildcard =
        "*" + givenName + "*";
      filterBuf.append("(givenname=" + wildcard + ")");
      wildcard =
        "*" + surName + "*";
      filterBuf.append("(sn=" + wildcard + ")");
      filterBuf.append(")");

      //reversed first and last name
      filterBuf.append("(");
      filterBuf.append("&");
      wildcard =
        "*" + surName + "*";
      filterBuf.append("(givenname=" + wildcard + ")");
      wildcard =
        "*" + givenName + "*";
      filterBuf.append("(sn=" + wildcard + ")");
      filterBuf.append(")");

      // both names together in the first name
      filterBuf.append("(");
      filterBuf.append("&");
      wildcard = "*" + givenName + " " + surName + "*";
      filterBuf.append("(givenname=" + wildcard + ")");
      filterBuf.append(")");

      //reversed first and last name and last and first
      filterBuf.append("(");
      filterBuf.append("&");
      wildcard = "*" + surName + " " + givenName + "*";
      filterBuf.append("(givenname=" + wildcard + ")");
      filterBuf.append(")");

      // both names together in the last name
      filterBuf.append("(");
      filterBuf.append("&");
      wildcard = "*" + givenName + " " + surName + "*";
      filterBuf.append("(sn=" + wildcard + ")");
      filterBuf.append(")");

      //reversed first and last name and last and first
      filterBuf.append("(");
      filterBuf.append("&");
      wildcard = "*" + surName + " " + givenName + "*";
      filterBuf.append("(sn=" + wildcard + ")");
      filterBuf.append(")");

      // With searchCN, the cn may also hold both names in either order with anything between them,
      // for example cn=*John*Smith*.
      if (searchCN) {

        // both names in either order within the common name
        filterBuf.append("(");
        filterBuf.append("|");
        String wildcard1 =
          "*" + givenName +
          "*" + surName + "*";
        String wildcard2 =
          "*" + surName +
          "*" + givenName + "*";
        filterBuf.append("(cn=" + wildcard1 + ")");
        filterBuf.append("(cn=" + wildcard2 + ")");
        filterBuf.append(")"); //cn=OR(
      }
      filterBuf.append(")"); // for "(OR(""...
     // add the filter for blocking users (exclusion) and close statement
      filterBuf.append( BLOCKUSERSFROMSEARCH + ")" );
    }
    return (filterBuf.toString());
  }

}
