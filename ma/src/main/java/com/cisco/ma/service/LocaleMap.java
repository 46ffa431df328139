package com.cisco.ma.service;

import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * This class contains mapping data for converting CCM locale
 * identifiers into different formats. This is keyed off of the
 * LocaleListing resource bundle. The bundle
 * contiains a set of keys and associated values. The layout of the
 * bundle is:
 *
 * ccmLocales = <ccm locales>
 * javascriptLocales = <javascript locales>
 * javaLocales = <java locales>
 *
 * where the values are lists of individual identifiers in
 * the the corresponding locale. Each element of a locale list is
 * separated by a pipe (|) and is related to the corresponding element
 * in the other lists. Here's an example:
 *
 * ccmLocales = EN-GB|EN-US
 * javascriptLocales = en-GB|en
 * javaLocales = en_GB|en_US
 *
 * In this example EN-GB maps to en-GB (the javascript version) & en_
 * GB (the java version). EN-US maps to en (the javascript version)
 * and en_US (the java version).
 *
 */
public class LocaleMap
{
    // Constants used to define formats
    public static final int FORMAT_JAVASCRIPT_CLIENT = 1;
    public static final int FORMAT_JAVA_CLIENT = 2;
    
    /**
     * Base name for ResourceBundle, looked up on the classpath for the default locale.
     */
    private final String LOCALE_MAPPING_FILE = "com.cisco.ma.service.LocaleListing";
    // Character used to separate locales within the locale listing
    private final char LOCALE_SEPARATOR = '|';
    
    // CCM locales matched to javascript locales
    private Hashtable javascriptMap = new Hashtable();
    // CCM locales matched to java locales
    private Hashtable     javaMap = new Hashtable();

    /**
     * Constructor that reads the mapping from the
     * resource bundle.
     */
    public LocaleMap()
    {
        ResourceBundle localeBundle = null;

        // Lookup the resource bundle
        try
        {
            localeBundle = ResourceBundle.getBundle(LOCALE_MAPPING_FILE);
        }
        catch (Exception e)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(e);
            MAServiceImpl.initTracePrintln("Unable to find the resource bundle");
            // Without the bundle both maps stay empty, so format() returns null for each known
            // format type.
            return;
        } 

        if (localeBundle == null) 
            return;

        // Grab the locale strings from the bundle
        Vector ccmLocales = getTokensFromString(localeBundle.getString("ccmLocales").trim());
        // A missing key makes getString throw MissingResourceException, which is not caught here
        // and fails the constructor.
        Vector javascriptLocales = getTokensFromString(localeBundle.getString("javascriptLocales").trim());
        Vector javaLocales = getTokensFromString(localeBundle.getString("javaLocales").trim());

        // Complete the render mappings
        for (int i=0; i < ccmLocales.size() ; i++)
        {
            // Javascript Mappings
           try 
            {
                // Lists pair by position. A shorter list makes elementAt throw; that is caught, so
                // the CCM locale just gets no entry. Extra entries in longer lists are ignored. A
                // repeated CCM locale keeps its last pairing.
                javascriptMap.put(ccmLocales.elementAt(i), javascriptLocales.elementAt(i));
            }
            catch (Exception e)
            {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(e);
                MAServiceImpl.initTracePrintln("LocaleMap: Did not find a javascript locale map for ccm locale: " + ccmLocales.elementAt(i));
            }

            // Java Mappings
            try
            {
                javaMap.put(ccmLocales.elementAt(i), javaLocales.elementAt(i));
            }
            catch (Exception e)
            {
                MAServiceImpl.initTracePrintln("LocaleMap: Did not find a java locale map for ccm locale: " + ccmLocales.elementAt(i));
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(e);
            }
        }
    }

    /**
     * Performs a format lookup
     * @param locale The ccm locale
     * @param formatType The format the ccm locale will be translated to
     * @return String The translated locale
     */
    public String format(String locale, int formatType)
    {
        switch(formatType)
        {
            case FORMAT_JAVASCRIPT_CLIENT:
                // The lookup is exact and case-sensitive. An unmapped locale gives null, while an
                // unknown format type returns the input unchanged.
                return (String)javascriptMap.get(locale);
            case FORMAT_JAVA_CLIENT:
                return (String)javaMap.get(locale);
        }

        MAServiceImpl.initTracePrintln("LocaleMap: Unknown format type");
        return locale;
    }

    /**
     * Converts a pipe ("|")separated list of tokens into 
     * a vector of strings. 
     * @param locales The string containing the locales.
     * @return Vector A vector whose members are string locale objects
     */
    public Vector getTokensFromString(String locales)
    {
        Vector tokens = new Vector();
        // StringTokenizer drops empty tokens, so "EN-GB||EN-US" yields two entries. Tokens are not
        // trimmed, so spaces around a pipe stay in the locale.
        StringTokenizer str = new StringTokenizer(locales, String.valueOf(LOCALE_SEPARATOR));

        while (str.hasMoreElements()) 
        {
            String tok = (String)str.nextElement();
            tokens.addElement(tok);
        }
        return tokens;
    }
}
