// Stand-in for the platform alarm library's Alarms: each alarm is appended as one line
// "<time stamp> <alarm name> [key=value ...]" to the file named by the system property
// "stubs.alarmLog", default target/alarms.log under the working directory.
package com.cisco.alarmutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Enumeration;
import java.util.Hashtable;

public class Alarms
{
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");

    private final File logFile = new File(System.getProperty("stubs.alarmLog", "target/alarms.log"));
    private volatile boolean uninitialized;

    public Alarms()
    {
    }

    public void sendAlarm(String alarmName, Hashtable params) throws IOException
    {
        if (uninitialized)
        {
            throw new IllegalStateException("alarms uninitialized");
        }
        StringBuilder line = new StringBuilder(LocalDateTime.now().format(STAMP)).append(' ').append(alarmName);
        if (params != null)
        {
            for (Enumeration keys = params.keys(); keys.hasMoreElements();)
            {
                Object key = keys.nextElement();
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        line.append(System.lineSeparator());
        File folder = logFile.getAbsoluteFile().getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            throw new IOException("cannot create " + folder);
        }
        synchronized (Alarms.class)
        {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8))
            {
                out.write(line.toString());
            }
        }
    }

    public void uninitialize()
    {
        uninitialized = true;
    }
}
