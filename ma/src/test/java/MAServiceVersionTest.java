/*
 * Runs MAServiceVersion.main with standard output captured and checks the line it prints.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** The version main prints the product line with the version. */
public class MAServiceVersionTest
{
    @Test
    public void printsTheVersionLine()
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            MAServiceVersion.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        String line = out.toString().trim();
        // trim drops the line ending, so endsWith compares only the visible text.
        assertTrue(line, line.endsWith(" version 1.1(1.1) Release"));
    }
}
