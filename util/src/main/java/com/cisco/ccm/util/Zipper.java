/*
 * A command-line tool that, for a directory, zips every file under it into directory + ".zip" and
 * writes a CRC32 of the zip bytes next to the archive. For a single file it only writes that
 * file's CRC32. getContents walks the tree into the shared _contents list, and createZip then
 * streams each listed file into the archive. Each checksum goes to a name + ".Checksum" file as a
 * decimal number. Errors are printed instead of thrown.
 */
package com.cisco.ccm.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper
{
    /**
     * Paths gathered by getContents; repeated calls keep appending to this list.
     */
    Vector _contents = new Vector();

    public Zipper( String directory )
    {
        File f = new File( directory );

        //See if it is a directory or a file
        if (f.isDirectory())
        {
            //If directory, create a zip file and a checksum file for it.
            String zipFileName = directory + ".zip";
            System.out.println("Creating " + zipFileName + "...");
            getContents( directory );
            createZip( zipFileName, _contents );
        }
        else
        {
            createChecksum(directory);
        }
    }

    /**
     * Recurses depth-first and collects file paths only. Each path is built from the given root,
     * so a relative root gives relative paths.
     */
    public void getContents( String path )
    {
        File f = new File( path );

        //If directory, get into the directory recursively.
        if ( f.isDirectory() )
        {
            String[] files =   f.list();
            for ( int i = 0; i < files.length; i ++ )
            {
                getContents( path + File.separator + files[ i ] );
            }
        }
        else
        {
            _contents.addElement( path );
        }
    }

    public void createZip( String fileName, Vector paths )
    {
        ZipOutputStream zos = null;
        FileWriter fr = null;
        try
        {
            //compute the checksum
            CRC32 checksum = new CRC32();

            // The CRC is computed over the compressed bytes as they are written to disk, not over
            // the source files.
            CheckedOutputStream cos =
                new CheckedOutputStream( new FileOutputStream( fileName ), checksum );

            //create zip output stream
            zos = new ZipOutputStream( cos );

            Enumeration e = paths.elements();
            while( e.hasMoreElements() )
            {
                String element = ( String )e.nextElement();
                System.out.println( "Adding file: " + element );
                // The entry name is the path exactly as collected, including its leading directory
                // part.
                ZipEntry entry = new ZipEntry( element );
                zos.putNextEntry( entry );
                File file = new File( element );
                FileInputStream fis = new FileInputStream( file );
                try
                {
                    int size;
                    byte [] buffer = new byte [ 4096 ];
                    while( ( size = fis.read( buffer, 0, buffer.length ) ) != -1 )
                    {
                        zos.write( buffer, 0, size );
                    }
                }
                finally
                {
                    fis.close();
                }
                zos.closeEntry();
            }
            // The zip must be closed before the checksum is read, so the central directory bytes
            // are counted.
            zos.close();

            //Write the checksum into a file
            File c = new File( fileName + ".Checksum" );
            fr = new FileWriter( c );
            fr.write( Long.toString( cos.getChecksum().getValue() ) );

            System.out.println(
                "Checksum for the zip file is: "
                    + cos.getChecksum().getValue() );

            fr.close();
        }
        catch( Exception e )
        {
            System.out.println( e.toString() );
        }
        finally
        {
            // These handle the paths where an exception skipped the explicit closes; closing an
            // already closed stream again does no harm here.
            closeQuietly( fr );
            closeQuietly( zos );
        }

    }

    private static void closeQuietly( Closeable c )
    {
        if ( c == null )
        {
            return;
        }
        try
        {
            c.close();
        }
        catch( IOException e )
        {
            System.out.println( e.toString() );
        }
    }

    public static void main( String[] args )
    {
        // Expects one argument, a directory or a file path.
        new Zipper( args[ 0 ] );
    }

    public void createChecksum( String file )
    {
        try
        {
            File f = new File( file );
            FileInputStream fis = new FileInputStream( f );
            //compute the checksum
            CRC32 checksum = new CRC32();

            CheckedInputStream cos =
                new CheckedInputStream( fis, checksum);

            int size;
            // The loop body is empty, because reading through the checked stream is what updates
            // the CRC.
            byte [] buffer = new byte [ 4096 ];
            while( ( size = cos.read( buffer, 0, buffer.length ) ) != -1 );
            cos.close();

            //Write the checksum into a file
            File c = new File( file + ".Checksum" );
            FileWriter fr = new FileWriter( c );
            fr.write( Long.toString( cos.getChecksum().getValue() ) );

            System.out.println(
                "Checksum for the input file is: "
                    + cos.getChecksum().getValue() );

            fr.close();
        }
        catch( Exception e )
        {
            System.out.println( "Failed to compute the checksum: " + e.toString() );
        }
    }
}
