// Stand-in for the platform tracing library's LogFileTraceWriter: writes trace lines to the files
// <path>/<dir>/<baseName><n>.<ext>, n = 1..maxFiles, moving on to the next file (and back to the
// first, which is overwritten) when the current one reaches maxFileSize bytes. Each file starts with
// the header. A writer starts with the file after the newest one of its set, so the previous run's
// file is kept. A Windows drive path ("c:\dir\sub") is taken as the folder target/dir/sub under the
// working directory. Lines written after close() are ignored.
package com.cisco.services.tracing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LogFileTraceWriter implements TraceWriter
{
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");

    private final File folder;
    private final String baseName;
    private final String ext;
    private final int maxFiles;
    private int maxFileSize;

    private String header;
    private Writer out;
    private int index;
    private boolean headerWritten;
    private long bytes;
    private long openedAt;
    private int lines;

    /** The last argument is accepted as the callers pass it (always true) and is not used. */
    public LogFileTraceWriter(String path, String dir, String baseName, String ext, int maxFiles, int maxFileSize,
            boolean flag) throws IOException
    {
        this(path, dir, baseName, ext, maxFiles);
        this.maxFileSize = maxFileSize;
    }

    protected LogFileTraceWriter(String path, String dir, String baseName, String ext, int maxFiles)
            throws IOException
    {
        this.folder = folder(path, dir);
        this.baseName = baseName;
        this.ext = ext;
        this.maxFiles = Math.max(1, maxFiles);
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            throw new IOException("cannot create trace folder " + folder);
        }
        long newest = Long.MIN_VALUE;
        for (int i = 1; i <= this.maxFiles; i++)
        {
            File f = file(i);
            if (f.isFile() && f.lastModified() >= newest)
            {
                newest = f.lastModified();
                index = i;
            }
        }
        open();
    }

    public synchronized void setHeader(String header)
    {
        this.header = header;
        if (out != null && lines == 0 && !headerWritten)
        {
            try
            {
                writeHeader();
            }
            catch (IOException e)
            {
                // stdout and stderr may be closed; the header is lost with the file
            }
        }
    }

    public synchronized void println(String text)
    {
        if (out == null)
        {
            return;
        }
        try
        {
            if (isFull(bytes, lines, System.currentTimeMillis() - openedAt))
            {
                out.close();
                open();
            }
            lines++;
            write(format(lines, LocalDateTime.now().format(STAMP), text));
        }
        catch (IOException e)
        {
            // stdout and stderr may be closed; nothing to report the lost line to
        }
    }

    public synchronized void close()
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
            }
            out = null;
        }
    }

    /** Whether the current file is full before the next line is written. */
    protected boolean isFull(long bytesWritten, int linesWritten, long millisOpen)
    {
        return maxFileSize > 0 && bytesWritten >= maxFileSize;
    }

    protected String format(int lineNumber, String timeStamp, String text)
    {
        return timeStamp + " " + text;
    }

    private void open() throws IOException
    {
        index = index % maxFiles + 1;
        out = new OutputStreamWriter(new FileOutputStream(file(index), false), StandardCharsets.UTF_8);
        bytes = 0;
        lines = 0;
        headerWritten = false;
        openedAt = System.currentTimeMillis();
        if (header != null)
        {
            writeHeader();
        }
    }

    private void writeHeader() throws IOException
    {
        write(header);
        headerWritten = true;
    }

    private void write(String line) throws IOException
    {
        String s = line + System.lineSeparator();
        out.write(s);
        out.flush();
        bytes += s.getBytes(StandardCharsets.UTF_8).length;
    }

    private File file(int i)
    {
        return new File(folder, baseName + i + (ext == null || ext.length() == 0 ? "" : "." + ext));
    }

    private static File folder(String path, String dir)
    {
        String p = path == null ? "" : path;
        if (File.separatorChar == '/' && p.matches("[A-Za-z]:\\\\.*"))
        {
            p = "target/" + p.substring(3).replace('\\', '/');
        }
        File f = new File(p.length() == 0 ? "." : p);
        if (dir != null && dir.length() > 0)
        {
            f = new File(f, dir);
        }
        return f;
    }
}
