/*
 * Runs each util main in-process through run, which captures standard output, and checks what the
 * main leaves on disk or prints. The zipper cases compare each checksum file with the decimal
 * CRC32 that crc computes.
 */
package com.cisco.ccm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line mains of util. */
public class MainsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Restores the old System.out in finally, so a main that throws does not leave later tests
     * printing into this buffer.
     */
    private static String run(Runnable main)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            main.run();
        }
        finally
        {
            System.setOut(old);
        }
        return out.toString();
    }

    /**
     * The checksum files are compared to this text exactly: the unsigned CRC32 in decimal, with no
     * newline.
     */
    private static String crc(byte[] data)
    {
        CRC32 c = new CRC32();
        c.update(data);
        return Long.toString(c.getValue());
    }

    @Test
    public void zipperZipsAFolderAndWritesTheChecksumFiles() throws Exception
    {
        File dir = tmp.newFolder("logs");
        byte[] data = "trace line\n".getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(dir, "ma.txt").toPath(), data);

        run(() -> Zipper.main(new String[] { dir.getPath() }));
        try (ZipFile zip = new ZipFile(dir.getPath() + ".zip"))
        {
            assertEquals(1, zip.size());
            assertTrue(zip.entries().nextElement().getName().endsWith("ma.txt"));
        }
        // A folder gives a sibling .zip, and its checksum covers the zip's bytes, not the text
        // that was zipped.
        assertEquals(crc(Files.readAllBytes(new File(dir.getPath() + ".zip").toPath())),
                     Files.readString(new File(dir.getPath() + ".zip.Checksum").toPath()));

        File single = new File(dir, "ma.txt");
        run(() -> Zipper.main(new String[] { single.getPath() }));
        // A single file's checksum is of its own bytes, stored beside it with .Checksum appended.
        assertEquals(crc(data), Files.readString(new File(single.getPath() + ".Checksum").toPath()));
    }

    @Test
    public void arrayListDemoPrintsItsElementsInOrder()
    {
        String out = run(() -> ArrayList.main(new String[0]));
        // Only the first two lines are checked, joined by the platform's line separator; the
        // captured text is the failure message.
        assertTrue(out, out.startsWith("Hello" + System.lineSeparator() + "World" + System.lineSeparator()));
    }
}
