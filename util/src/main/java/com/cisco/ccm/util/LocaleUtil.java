package com.cisco.ccm.util;

import java.util.Locale;

public class LocaleUtil
{
    /**
     * Parses the HTTP locale value and creates a Java Locale.  For example, given
     * "en", return Locale "en", "".  Given "en-us", return Locale
     * "en", "US".  We also must take account of the fact that the HTTP "Accept-Lanaguage"
     * header may contain the variable portion where we cut it off.
     */
    public static Locale parseHttpLocale( String httpLocale )
    {
        int semiColon = httpLocale.indexOf( ';' );
        if ( semiColon != -1 )
        {
            httpLocale = httpLocale.substring( 0, semiColon );
        }
        
        httpLocale = httpLocale.trim();
        
        int firstHyphen = httpLocale.indexOf( '-' );
        if ( firstHyphen == -1 ) return new Locale( httpLocale, "" );
        int secondHyphen = httpLocale.indexOf( '-', firstHyphen + 1 );
        if ( secondHyphen == -1 )
        {
            return new Locale(
                httpLocale.substring( 0, firstHyphen ),
                httpLocale.substring( firstHyphen + 1 ) );
        }
        
        return new Locale(
            httpLocale.substring( 0, firstHyphen ),
            httpLocale.substring( firstHyphen + 1, secondHyphen ),
            httpLocale.substring( secondHyphen + 1 ) );
    }
}
