/*
 * Reads version text either from the manifest inside a jar or from a plain manifest file. The jar
 * methods walk every zip entry and read each one whose name ends in MANIFEST.MF in 1024-byte
 * chunks. From each chunk they cut out the value after the Specification-Version or
 * Implementation-Version header, up to the next newline. The file method does the same line by
 * line. Each method logs any exception, returns the text built so far (empty if none) and closes
 * its stream through closeQuietly.
 */
package com.cisco.ma.service;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GetVersionInfo 
{

	/**
	 * Result is the spec version followed by the impl version in parentheses. For example,
	 * "Specification-Version: 1.2" and "Implementation-Version: 1.2.3" give "1.2 (1.2.3)". Values
	 * found in several chunks or manifests are appended in turn.
	 */
	static public String GetVersionFromJar(String jarName)
	{

    	MAServiceImpl.trace.serviceDebugTrace("Entered GetVersionInfo");
        String ret = new String();
        InputStream in = null;
        try
        {
		    byte[] buffer = new byte[1024];
		    in = new FileInputStream( jarName );
		    ZipInputStream zis = new ZipInputStream( in );
		    ZipEntry ent = zis.getNextEntry();

		    while( ent != null )
            {
		        String entName = ent.getName();
		        if( entName.endsWith("MANIFEST.MF") )
                {
		            int len;
		            while( (len = zis.read(buffer)) >=0 )
                    {
                        String temp = new String(buffer, 0, len);
    					int i;
    					if((i = temp.indexOf("Specification-Version")) != -1)
    					{
    					    // Adding one past the header name skips the colon, and trim drops the
    					    // space and any carriage return: "Specification-Version: 1.2\r\n"
    					    // yields "1.2". If no newline follows within the same chunk, indexOf
    					    // returns -1, substring throws, and the catch returns what was
    					    // gathered so far.
    					    ret += temp.substring(i+"Specification-Version".length()+1, temp.indexOf("\n", i)).trim();
    					}

        				if((i = temp.indexOf("Implementation-Version")) != -1)
    					{
        				    ret = ret +" ("+temp.substring(i+"Implementation-Version".length()+1, temp.indexOf("\n", i)).trim() + ")";
    					}
		            }
		        }
		        ent = zis.getNextEntry();
		    }
		    MAServiceImpl.trace.serviceDebugTrace("Got back version: ");
		    MAServiceImpl.initTracePrintln("The string returned : " + ret);
            // The finally block still runs after this return, so the file stream is closed.
            return( ret );
        }
        catch( Exception ex )
        {
            MAServiceImpl.initTracePrintln(ex);
        }
        finally
        {
            closeQuietly(in);
        }
        return( ret );
	}

	/**
	 * A later header line overwrites an earlier one. A missing header contributes an empty string,
	 * so a file with only "Implementation-Version: 2.0" returns " (2.0)", with a leading space.
	 */
	static public String GetVersionFromManifest(String manifestPath)
	{

    	MAServiceImpl.trace.serviceDebugTrace("Entered GetVersionFromManifest");
        String ret = new String();
        FileInputStream fstream = null;
        try
        {
        	String line = null;
        	fstream = new FileInputStream(manifestPath);
        	BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
        	String spec_ver = "";
        	String impl_ver = "";
        	while ((line = br.readLine()) != null)
        	{
    			int i;
    			if((i = line.indexOf("Specification-Version")) != -1)
    			{
    			    // Takes the rest of the line, so no trailing newline is needed here.
    			    spec_ver = line.substring(i+"Specification-Version".length()+1).trim();
    			}

				if((i = line.indexOf("Implementation-Version")) != -1)
				{
				    impl_ver = " ("+line.substring(i+"Implementation-Version".length()+1).trim() + ")";
				}
        	}
            ret = ret + spec_ver + impl_ver;
		    MAServiceImpl.trace.serviceDebugTrace("Got back version: "+ret);
            return( ret );
        }
        catch( Exception ex )
        {
            MAServiceImpl.initTracePrintln(ex);
        }
        finally
        {
            closeQuietly(fstream);
        }
        return( ret );
	}
	
    /**
     * Assigns rather than appends, so the last value found wins; no parentheses are added.
     */
    public String GetSpecVersionFromJar(String jarName)
    {
        String ret = new String();
        InputStream in = null;
        try
        {
            byte[] buffer = new byte[1024];
            in = new FileInputStream( jarName );
            ZipInputStream zis = new ZipInputStream( in );
            ZipEntry ent = zis.getNextEntry();

            while( ent != null )
            {
                String entName = ent.getName();
                if( entName.endsWith("MANIFEST.MF") )
                {
                    int len;
                    while( (len = zis.read(buffer)) >=0 )
                    {
                        String temp = new String(buffer, 0, len);
                        int i;
                        if((i = temp.indexOf("Specification-Version")) != -1)
                        {
                            ret = temp.substring(i+"Specification-Version".length()+1, temp.indexOf("\n", i)).trim();
                        }
                    }
                }
                ent = zis.getNextEntry();
            }
            MAServiceImpl.initTracePrintln("The string returned : " + ret);
            return( ret );
        }
        catch( Exception ex )
        {
            MAServiceImpl.initTracePrintln(ex);
        }
        finally
        {
            closeQuietly(in);
        }
        return( ret );
    }
    
    
    /**
     * Appends each value found, so values from several chunks or manifests run together with no
     * separator.
     */
    public String GetImplVersionFromJar(String jarName)
    {
        String ret = new String();
        InputStream in = null;
        try
        {
            byte[] buffer = new byte[1024];
            in = new FileInputStream( jarName );
            ZipInputStream zis = new ZipInputStream( in );
            ZipEntry ent = zis.getNextEntry();

            while( ent != null )
            {
                String entName = ent.getName();
                if( entName.endsWith("MANIFEST.MF") )
                {
                    int len;
                    while( (len = zis.read(buffer)) >=0 )
                    {
                        String temp = new String(buffer, 0, len);
                        int i;
                        if((i = temp.indexOf("Implementation-Version")) != -1)
                        {
                            ret = ret+temp.substring(i+"Implementation-Version".length()+1, temp.indexOf("\n", i)).trim();
                        }
                    }
                }
                ent = zis.getNextEntry();
            }
            MAServiceImpl.initTracePrintln("The string returned : " + ret);
            return( ret );
        }
        catch( Exception ex )
        {
            MAServiceImpl.initTracePrintln(ex);
        }
        finally
        {
            closeQuietly(in);
        }
        return( ret );
    }

    /**
     * Ignores null and swallows any close failure, so closing never replaces the caller's return
     * value.
     */
    private static void closeQuietly(InputStream s)
    {
        if (s == null) return;
        try { s.close(); } catch (Exception e) { }
    }
}
