/*
 * Sets up a trace module for configuration-change logging. Each instance registers with
 * TraceManagerFactory against one shared static TraceWriterManager, then takes an unconditional
 * error trace and a conditional config trace from the returned manager. The second constructor
 * first adds a log-file writer with a column header to that shared manager, so the file gets
 * output from every instance. Messages are looked up by token from a static Properties table and
 * can be formatted with MessageFormat.
 */
package com.cisco.ma.service;

import com.cisco.ccm.tracing.CMLogFileTraceWriter;
import com.cisco.services.tracing.ConditionalTrace;
import com.cisco.services.tracing.Trace;
import com.cisco.services.tracing.TraceManager;
import com.cisco.services.tracing.TraceManagerFactory;
import com.cisco.services.tracing.TraceModule;
import com.cisco.services.tracing.TraceWriterManager;
import com.cisco.services.tracing.implementation.TraceWriterManagerImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Properties;

public class ChangeLogTraceModuleImpl implements TraceModule
{
    private static final String FACILITY = "MANAGER-ASSISTANT";
    private static final String CONFIG_SUBFACILITY = "CONFIG-CHANGE";

    Trace error;
    ConditionalTrace config;

    private static final Properties messages = new Properties();

    private static final boolean initialTraceFlag = true;

    /**
     * Shared by all instances; each call of the file-writing constructor adds another writer to
     * it, so creating two such instances sends each line to two writers.
     */
    private static final TraceWriterManager changeTraceWriterManager =
        new TraceWriterManagerImpl();


    /**
     * Set once in each constructor from the factory registration; both trace objects are taken
     * from it.
     */
    private final TraceManager traceManager;


    public ChangeLogTraceModuleImpl()
    {
        this.traceManager = TraceManagerFactory.registerModule(this,
                changeTraceWriterManager);
        this.error = traceManager.getUnconditionalTrace(3);
        this.error.setDefaultMnemonic("UNK");

        this.config = traceManager.getConditionalTrace(7);
    }

    public ChangeLogTraceModuleImpl(String rootPath,
            String subdir,
            String logFileSuffix,
            String logFileExtension,
            int numFiles,
            int linesPerFile,
            int minutesPerFile,
            boolean captureStderr)
    {
        // If the writer cannot be created, the error goes to stderr and the module is still
        // registered, just without the file writer.
        try
        {
            CMLogFileTraceWriter logFileTraceWriter =
                new CMLogFileTraceWriter(rootPath,
                        subdir,
                        logFileSuffix,
                        logFileExtension,
                        numFiles,
                        linesPerFile,
                        minutesPerFile,
                        initialTraceFlag);

            // Sets the column header on the writer before it joins the shared manager.
            logFileTraceWriter.setHeader("FORMAT : LineNumber: TimeStamp,for Manager/Assistant," +
             "for Userid,by Manager/Assistant,by Userid,Parameter Name,Old Value,New Value  ");
            changeTraceWriterManager.addTraceWriter(logFileTraceWriter);
        }
        catch (IOException ie)
        {
            System.err.println("TraceModule: couldn't create LogFileOutputStream: " + ie);
        }


        // Registration comes after the writer setup, so the manager already holds the new writer
        // when the module is registered.
        this.traceManager = TraceManagerFactory.registerModule(this,
                changeTraceWriterManager);
        this.error = traceManager.getUnconditionalTrace(3);
        this.error.setDefaultMnemonic("UNK");


        this.config = traceManager.getConditionalTrace(7);
    }


    public static TraceWriterManager getTraceWriterManager()
    {
        return changeTraceWriterManager;
    }


    // TraceModule methods
    public TraceManager getTraceManager()
    {
        return traceManager;
    }


    public String getTraceModuleName()
    {
        return "MA";
    }

    public void errorTrace(final String line)
    {
        this.error.println(line);
    }

    public void errorTrace(String mnemonic, String line)
    {
        this.error.println(mnemonic, line);
    }

    public void configTrace(final String line)
    {
        this.config.println(line);
    }

    /**
     * Gets the message associated with the messageToken and use the parameters
     * given to format the string.
     * @param messageToken
     * @param params
     * @return the resulting formatted string.
     */
    public String getMessage(String messageToken, String[] params)
    {

        String msg = null;

        // With parameters, the looked-up text is a MessageFormat pattern: for the message "Value
        // {0}" and params {"5"} the result is "Value 5"; single quotes in the pattern act as
        // quoting, not as literal characters.
        if (params != null)
        {
            msg = MessageFormat.format(getMessage(messageToken), params);

        }
        else
        {
            msg = getMessage(messageToken);
        }

        return msg;
    }

    /**
     * Gets the message associated with the messageToken
     * @param messageToken
     * @return the message, or a "not defined" notice if there is none.
     */
    public static String getMessage(String messageToken)
    {
        String msg = messages.getProperty(messageToken);

        // A missing or empty entry becomes a notice, so for the token "X" the result is "X not
        // defined" rather than null.
        if ((msg == null) || (msg.length() == 0))
        {
            msg = messageToken + " not defined";
        }

        return msg;
    }

    /**
     * Convenience method to get the stack trace for a throwable as a String.
     *
     * @param t The throwable to be converted.
     *
     * @return the stack trace.
     */
    private String getStackTrace(Throwable t)
    {
        StringWriter strout = new StringWriter();
        PrintWriter  prnout = new PrintWriter(strout);
        // The writer is flushed before the buffer is read, so all printed frames are in the
        // returned string.
        t.printStackTrace(prnout);
        prnout.flush();
        return strout.toString();
    }


}
