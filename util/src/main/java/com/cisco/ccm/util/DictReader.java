/*
 * Loads localized strings from script-style files, where each line looks like var NAME = "text";
 * and stores them in one Hashtable per locale, caching each table. getDictionary fills a table in
 * this order: the default-language file (only for other locales), then the locale's own file, then
 * the phone file if phoneDict is set. Each file goes through readDictionary and parseLine in that
 * order, so later lines and files override earlier keys and may refer to keys already loaded. The
 * start path and the phone flag only affect locales that are not yet cached, so set them before
 * the first lookup.
 */
package com.cisco.ccm.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DictReader
{
    /**
     * Base directory for the default language only; setStartPath replaces it.
     */
    private String dictDefaultLanguagePath = "src/main/webapp/locales";

    /**
     * Every non-default locale is resolved under this directory, and setStartPath never changes
     * it.
     */
    private String dictOtherLanguagePath = "C:\\Program Files\\Cisco\\Tomcat\\webapps\\ma_locales";

    /**
     * When true, getDictionary reads the phone file on top of the main dictionary.
     */
    private boolean phoneDict = false;

    private static final String DICTFILENAME = "maDictionary.js";

    private static final String PHONEDICTFILENAME = "maDictionaryPhone.js";

    private static final String DEFAULT_LANGUAGE = "english_united_states";

    /**
     * Built tables keyed by locale name. Entries are never removed, and callers get the cached
     * table itself rather than a copy.
     */
    private Hashtable allDictionaries = null;

    public void setStartPath(final String val)
    {
        dictDefaultLanguagePath = val;
    }

    public DictReader()
    {
        allDictionaries = new Hashtable();
    }

    public DictReader(final String val)
    {
        allDictionaries = new Hashtable();
        setStartPath(val);
    }

    /**
     * Builds the path the same way genPath does, but for the phone file; for example
     * "french_france" gives dictOtherLanguagePath + "/french_france/maDictionaryPhone.js".
     */
    private String genPhonePath( String locale )
    {
        String fullPath = null;
        if ( locale.equals( DEFAULT_LANGUAGE ) )
        {
            fullPath =
                dictDefaultLanguagePath
                + "/"
                + locale
                + "/"
                + PHONEDICTFILENAME;
        }
        else
        {
            fullPath = 
                dictOtherLanguagePath
                + "/"
                + locale
                + "/"
                + PHONEDICTFILENAME;
        }
        return fullPath;
    }

    public Hashtable getDictionary(String locale) throws Exception
    {
        Hashtable dictionary = null;

        // This allows for indefinite caching of dictionaries!  There
        // is no garbage collection for allDictionaries.
        if( allDictionaries.containsKey( locale ) )
        {
            dictionary = ( Hashtable )allDictionaries.get( locale );
        }
        else
        {
            dictionary = new Hashtable();
            // Reading the default file first makes it a fallback, because the locale's keys
            // overwrite keys with the same name. A failure here is not caught, so the exception
            // reaches the caller and nothing is cached.
            if ( !locale.equals( DEFAULT_LANGUAGE ) )
            {
                readDictionary(genPath(DEFAULT_LANGUAGE), dictionary);
            }

            // For the default locale this reads the only main file, so a missing file leaves an
            // empty table; for other locales the default keys remain.
            try
            {
                readDictionary(genPath(locale), dictionary);
            }
            catch ( Exception e )
            {
                System.out.println(
                    "Could not find the dictionary file for language - "
                        + locale );
            }

            if ( phoneDict )
            {
                try
                {
                    readDictionary(genPhonePath(locale), dictionary);
                }
                catch ( Exception e )
                {
                    System.out.println(
                        "Could not find the phone dictionary file for language - "
                            + locale );
                }
            }
            // The table is cached even after a failed read, so later calls do not retry the files.
            allDictionaries.put( locale, dictionary );
        }
        return dictionary;
    }

    

    private String genPath( String locale )
    {
        String fullPath = null;
        if( locale.equals( DEFAULT_LANGUAGE ) )
        {
            fullPath = 
                dictDefaultLanguagePath
                    + "/"
                    + locale
                    + "/"
                    + DICTFILENAME;
        }
        else
        {
            fullPath = 
                dictOtherLanguagePath
                    + "/"
                    + locale
                    + "/"
                    + DICTFILENAME;
        }
        return fullPath;
    }

    /**
     * Strips leading and trailing spaces, and also inner spaces when allSpaces is set. For
     * example, " a b " with allSpaces false: the leading space is dropped, the inner space at 1 is
     * skipped, the trailing space is cut, and the result is "a b". Only the space character is
     * handled, not tabs.
     */
    private String removeSpaces(String str, boolean allSpaces)
    {
        String tString = new String(str);

        int spaceLoc = tString.indexOf(" ");

        while (spaceLoc > -1)
        {
            if (spaceLoc == 0)
            {
                tString = tString.substring(1);
            }
            else if (spaceLoc == tString.length() - 1)
            {
                tString = tString.substring(0, spaceLoc);
                spaceLoc = tString.lastIndexOf(" ");
                continue;
            }
            else
            {
                if (allSpaces)
                {
                    tString =
                        tString.substring(0, spaceLoc) + tString.substring(spaceLoc + 1);
                }
                else
                {
                    spaceLoc++;
                }
            }
            spaceLoc = tString.indexOf(" ", spaceLoc);
        }

        return tString;
    }

    private void parseLine(String line, Hashtable dictionary)
    {
        int endComment;
        int i;
        int startWord;
        int equalSign;
        int endq;
        String Token = "";
        int number;

        // Everything from the first "//" is dropped; a line that starts with it becomes empty and
        // fails the check below.
        endComment = line.indexOf("//");
        if (endComment > 0)
        {
            line = line.substring(0, endComment);
        }
        else if (endComment == 0)
        {
            line = "";
        }

        startWord = line.indexOf("var");
        equalSign = line.indexOf("=");
        i = line.indexOf("\"");
        endq = line.lastIndexOf("\"");
        number = line.indexOf(";", endq);
        // Requires var before '=', '=' before the first quote, a distinct closing quote, and ';'
        // after the last quote; any other line is ignored.
        if (startWord > -1
            && startWord < equalSign
            && equalSign < i
            && i < endq
            && endq < number)
        {
            // The key is the text between "var" and '=' with every space removed.
            Token = removeSpaces(line.substring(startWord + 3, equalSign), true);
            String Value = "";
            line = line.substring(equalSign + 1, number);
            // The right-hand side is split on '+'. A quoted piece adds the text between its outer
            // quotes, for example A + " x" with A = "hi" gives "hi x".
            StringTokenizer st = new StringTokenizer(line, "+");
            while (st.hasMoreTokens())
            {
                String subToken = removeSpaces(st.nextToken(), false);
                if (subToken.indexOf("\"") > -1)
                {
                    Value
                        += subToken.substring(
                            subToken.indexOf("\"") + 1,
                            subToken.lastIndexOf("\""));
                }
                else
                {
                    // An unquoted piece is looked up as a key that is already in this table, from
                    // an earlier line or from the default file read before.
                    Value += (String) dictionary.get(removeSpaces(subToken, true));
                }
            }

            // A repeated key replaces the earlier value.
            dictionary.put(Token, Value);
        }
    }

    /**
     * Feeds each line of the file to parseLine, using the platform's default charset.
     */
    private void readDictionary(String fullFileName, Hashtable dictionary)
        throws Exception
    {
        BufferedReader reader;
        String line = "";
        FileReader fstream = null;
        try
        {
            fstream = new FileReader(fullFileName);
            reader = new BufferedReader(fstream);
            try
            {
                while (((line = reader.readLine()) != null))
                {
                    parseLine(line, dictionary);
                }
            }
            catch (Exception e)
            {
                throw new Exception(
                    "Exception parsing dictionary file: " + e.getMessage());
            }

        }
        catch (Exception e)
        {
            // Parse errors are caught here too, so their message carries both prefixes; the
            // finally block closes the file on every path.
            throw new Exception(
                "Exception getting dictionary file: " + e.getMessage());
        }
        finally
        {
            if (fstream != null)
            {
                fstream.close();
            }
        }
    }

    public void setPhoneDict( boolean val )
    {
        phoneDict = val;
    }

}
