package com.cisco.ma.service.ldap;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Console check that reads one name per line and prints the response for it.
 */
public class Test
{
  public static void main(String[] args)
  {
    LDAPSearch _handle = null;
    try
    {
      // LDAPConfig and the search threads trace through MAServiceImpl.trace, which only the
      // servlet sets, so this console check sets it first.
      com.cisco.ma.service.MAServiceImpl.trace = new com.cisco.ma.service.TraceModuleImpl();
      _handle = new LDAPSearch();
    } catch (Exception ex)
    {
      ex.printStackTrace();
      return;
    }

    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    // This loop ends when standard input ends, and then the search threads are stopped; until then,
    // stop the process to end it. A failed search is printed, and the next prompt follows.
    while (true)
    {
      String line = null;
      System.out.println( "Please enter the name to be searched" );
      try
      {
        line = reader.readLine();
        if (line == null)
        {
          break;
        }
        LDAPSearchResponse res =  _handle.searchDirectory(line);
        System.out.println("Directory RESULTS ********");
        System.out.println(res);
        System.out.println("***************************************");

      } catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    _handle.uninitialize();
  }
}
