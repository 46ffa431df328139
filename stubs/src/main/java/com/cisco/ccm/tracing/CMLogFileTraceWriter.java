// Stand-in for the platform tracing library's CMLogFileTraceWriter: a LogFileTraceWriter whose files
// hold at most maxLines lines or maxMinutes minutes each (0 = no limit), and whose lines read
// "<line number in the file>: <time stamp> <text>".
package com.cisco.ccm.tracing;

import com.cisco.services.tracing.LogFileTraceWriter;

import java.io.IOException;

public class CMLogFileTraceWriter extends LogFileTraceWriter
{
    private final int maxLines;
    private final int maxMinutes;

    /** The last argument is accepted as the callers pass it (always true) and is not used. */
    public CMLogFileTraceWriter(String path, String dir, String baseName, String ext, int maxFiles, int maxLines,
            int maxMinutes, boolean flag) throws IOException
    {
        super(path, dir, baseName, ext, maxFiles);
        this.maxLines = maxLines;
        this.maxMinutes = maxMinutes;
    }

    protected boolean isFull(long bytesWritten, int linesWritten, long millisOpen)
    {
        return (maxLines > 0 && linesWritten >= maxLines) || (maxMinutes > 0 && millisOpen >= maxMinutes * 60000L);
    }

    protected String format(int lineNumber, String timeStamp, String text)
    {
        return lineNumber + ": " + timeStamp + " " + text;
    }
}
