package com.cisco.ma.service;

import com.cisco.ccm.tracing.CMLogFileTraceWriter;
import com.cisco.services.tracing.ConditionalTrace;
import com.cisco.services.tracing.LogFileTraceWriter;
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

/**
 * Trace module of the Manager Assistant service. Provides an unconditional
 * error trace, conditional warning and info traces, and conditional debug
 * traces for the service, data and misc subfacilities.
 * 
 * <pre>
 * <b>Example Initialization:</b>
 * TraceModuleImpl tm = new TraceModuleImpl();
 * tm.setWarningTrace(true);
 * tm.setServiceDebugTrace(true);
 * </pre>
 * 
 */
public class TraceModuleImpl implements TraceModule {

  /**
   * Facility name this module registers under; the subfacility names below are attached to it.
   */
  private static final String FACILITY = "MANAGER-ASSISTANT";

  private static final String SERVICE_SUBFACILITY = "SERVICE";

  private static final String DATA_SUBFACILITY = "DATA";

  private static final String MISC_SUBFACILITY = "MISC";

  private static final String CONFIG_SUBFACILITY = "CONFIG-CHANGE";

  Trace error;
  ConditionalTrace warning;
  ConditionalTrace info;
  ConditionalTrace serviceDebug;
  ConditionalTrace dataDebug;
  ConditionalTrace miscDebug;
  ConditionalTrace config;
  ConditionalTrace log;

  /**
   * Translation of the message tokens into messages.
   */
  private static final Properties messages = new Properties();

  private static final boolean initialTraceFlag = true;

  /**
   * Static, so every instance built by the first two constructors shares this one manager. Each
   * log-file construction adds one more writer to it, and getTraceWriterManager hands out this
   * same object.
   */
  private static final TraceWriterManager traceWriterManager = new TraceWriterManagerImpl();

  /**
   * Set only by the change-trace and init-trace constructors. It stays null if their log file
   * cannot be created.
   */
  private TraceWriterManager changeTraceWriterManager = null;
  private TraceWriterManager initTraceWriterManager = null;

  private final TraceManager traceManager;

  /**
   * Adds no writer of its own and registers against the shared manager. Only the error trace
   * starts out producing output; warning, info and all debug traces begin disabled.
   */
  public TraceModuleImpl() {
    traceManager = TraceManagerFactory.registerModule(this, traceWriterManager);
    // The subfacility names are registered before the per-subfacility debug traces below are
    // requested by those names.
    traceManager.addSubFacilities(new String[] { SERVICE_SUBFACILITY, DATA_SUBFACILITY, MISC_SUBFACILITY });
    error = traceManager.getUnconditionalTrace(3);
    error.setDefaultMnemonic("UNK");
    warning = traceManager.getConditionalTrace(4);
    warning.setDefaultMnemonic("UNK");
    // Each conditional trace is explicitly set off, so output depends only on later set* calls.
    setWarningTrace(false);
    info = traceManager.getConditionalTrace(6);
    info.setDefaultMnemonic("UNK");
    setInfoTrace(false);
    serviceDebug = traceManager.getConditionalTrace(SERVICE_SUBFACILITY, 7);
    serviceDebug.setDefaultMnemonic("UNK");
    setServiceDebugTrace(false);
    dataDebug = traceManager.getConditionalTrace(DATA_SUBFACILITY, 7);
    dataDebug.setDefaultMnemonic("UNK");
    setDataDebugTrace(false);
    miscDebug = traceManager.getConditionalTrace(MISC_SUBFACILITY, 7);
    miscDebug.setDefaultMnemonic("UNK");
    setMiscDebugTrace(false);
  }

  /**
   * Builds the TraceModuleImpl writing to a log file, with the service, data
   * and misc debug traces enabled.
   * @param path
   * @param dir
   * @param filename
   * @param fileExtension
   * @param maxFiles
   * @param maxFileLines
   * @param maxFileMinutes
   */
  public TraceModuleImpl(String path, String dir, String filename, String fileExtension, int maxFiles, int maxFileLines, int maxFileMinutes) {

    // The writer is added before registration. If the file cannot be created, the failure goes
    // only to stderr and the module still registers with whatever writers the shared manager
    // already holds.
    try {
      CMLogFileTraceWriter logFileTraceWriter = new CMLogFileTraceWriter(path, dir, filename, fileExtension, maxFiles, maxFileLines, maxFileMinutes, true);
      traceWriterManager.addTraceWriter(logFileTraceWriter);
    } catch (IOException e) {
      System.err.println("TraceModule: couldn't create LogFileOutputStream: " + e);
    }

    traceManager = TraceManagerFactory.registerModule(this, traceWriterManager);
    traceManager.addSubFacilities(new String[] { SERVICE_SUBFACILITY, DATA_SUBFACILITY, MISC_SUBFACILITY });
    error = traceManager.getUnconditionalTrace(3);
    error.setDefaultMnemonic("UNK");
    warning = traceManager.getConditionalTrace(4);
    warning.setDefaultMnemonic("UNK");
    setWarningTrace(false);
    info = traceManager.getConditionalTrace(6);
    info.setDefaultMnemonic("UNK");
    setInfoTrace(false);
    serviceDebug = traceManager.getConditionalTrace(SERVICE_SUBFACILITY, 7);
    serviceDebug.setDefaultMnemonic("UNK");
    // Unlike the default constructor, the three debug traces start enabled here, while warning and
    // info stay off.
    setServiceDebugTrace(true);
    dataDebug = traceManager.getConditionalTrace(DATA_SUBFACILITY, 7);
    dataDebug.setDefaultMnemonic("UNK");
    setDataDebugTrace(true);
    miscDebug = traceManager.getConditionalTrace(MISC_SUBFACILITY, 7);
    miscDebug.setDefaultMnemonic("UNK");
    setMiscDebugTrace(true);
    // Written after serviceDebug is enabled, so this line is not suppressed.
    serviceDebugTrace("TraceModule: Java vendor: Cisco version: ???");
  }

  /**
   * Builds the TraceModuleImpl for the configuration change trace, written to
   * its own log file.
   * @param path
   * @param dir
   * @param filename
   * @param fileExtension
   * @param maxFiles
   * @param maxFileLines
   * @param maxFileMinutes
   * @param changeTrace
   */
  public TraceModuleImpl(String path, String dir, String filename, String fileExtension, int maxFiles, int maxFileLines, int maxFileMinutes,
      boolean changeTrace) {

    // Only error and config are assigned in this constructor. The warning, info, debug and log
    // fields stay null on such an instance, so only errorTrace and configTrace apply.
    try {
      CMLogFileTraceWriter logFileTraceWriter = new CMLogFileTraceWriter(path, dir, filename, fileExtension, maxFiles, maxFileLines, maxFileMinutes, true);

      changeTraceWriterManager = new TraceWriterManagerImpl();

      // The header names the fields of each change line in order. Messages passed to configTrace
      // follow this column layout in the file.
      logFileTraceWriter.setHeader("FORMAT : LineNumber: " + "TimeStamp," + "for Manager/Assistant," + "for Userid," + "by Manager/Assistant,"
          + "by Userid," + "Parameter Name," + "Old Value," + "New Value  ");

      changeTraceWriterManager.addTraceWriter(logFileTraceWriter);
    } catch (IOException e) {
      System.err.println("TraceModule: couldn't create LogFileOutputStream: " + e);
    }

    // Registers with the private change-trace manager, not the shared one, so these lines go only
    // to the change log file.
    traceManager = TraceManagerFactory.registerModule(this, changeTraceWriterManager);
    error = traceManager.getUnconditionalTrace(3);
    error.setDefaultMnemonic("UNK");
    // config is neither enabled nor disabled here, so its state is whatever the trace manager
    // gives by default.
    config = traceManager.getConditionalTrace(7);
  }

  /*
   * Writes the initialization trace to a separate log file.
   */
  public TraceModuleImpl(String path, String dir, String filename, int maxFiles, int maxFileSize) {
    try {
      // The extension is fixed to "txt" and the file is limited by size, not by line count or
      // minutes.
      LogFileTraceWriter logFileTraceWriter = new LogFileTraceWriter(path, dir, filename, "txt", maxFiles, maxFileSize, true);

      initTraceWriterManager = new TraceWriterManagerImpl();

      logFileTraceWriter.setHeader("Cisco IPMA Service init trace");

      initTraceWriterManager.addTraceWriter(logFileTraceWriter);
    } catch (IOException e) {
      System.err.println("TraceModule: couldn't create LogFileOutputStream: " + e);
    }

    // Registers with the private init-trace manager; only error and log are assigned on this
    // instance.
    traceManager = TraceManagerFactory.registerModule(this, initTraceWriterManager);
    error = traceManager.getUnconditionalTrace(3);
    error.setDefaultMnemonic("UNK");
    log = traceManager.getConditionalTrace(7);
  }

  /**
   * Gets the single instance of TraceWriterManager created for this class. The
   * WriterManager can be gotten so that trace-classes derived from
   * TraceWriterManagerImpl can be added to the TraceWriterManager utilized
   * throughout Manager Assistant.
   * @return The single instance of TraceWriterManager
   */
  public static TraceWriterManager getTraceWriterManager() {
    return traceWriterManager;
  }

  /**
   * Returns the registered trace manager for this module.
   * @return The registered trace manager for this module.
   */
  public TraceManager getTraceManager() {
    return traceManager;
  }

  /**
   * Gets the name of this module.
   * @return Name of the TraceModule
   */
  public String getTraceModuleName() {
    return "MA";
  }

  /**
   * Writes message to the error trace.
   * @param message
   */
  public void errorTrace(final String message) {
    error.println(message);
  }

  /**
   * Writes message to the error trace.
   * @param mnemonic
   * @param message
   */
  public void errorTrace(final String mnemonic, final String message) {
    error.println(mnemonic, message);
  }

  /**
   * Writes message to the configuration change trace.
   * @param message
   */
  public void configTrace(final String message) {
    // config is non-null only on an instance built by the change-trace constructor.
    config.println(message);
  }

  /**
   * Writes message to the initialization trace.
   * @param message
   */
  public void initTrace(final String message) {
    // log is non-null only on an instance built by the init-trace constructor.
    log.println(message);
  }

  /**
   * Writes the stack trace of the Throwable to the initialization trace.
   * @param ex
   */
  public void initTrace(final Throwable ex) {
    log.println(getStackTrace(ex));
  }

  /**
   * Checks to see if warning trace is enabled.
   * @return true if enabled.
   */
  public boolean warningTraceEnabled() {
    // Callers test this before building an expensive message so the string work is skipped when
    // the trace is off.
    return warning.isEnabled();
  }

  /**
   * Writes message to the warning trace.
   * @param message
   */
  public void warningTrace(final String message) {
    warning.println(message);
  }

  /**
   * Writes message to the warning trace.
   * @param mnemonic
   * @param message
   */
  public void warningTrace(final String mnemonic, final String message) {
    warning.println(mnemonic, message);
  }

  /**
   * Checks to see if info trace is enabled.
   * @return true if enabled.
   */
  public boolean infoTraceEnabled() {
    return info.isEnabled();
  }

  /**
   * Writes message to the info trace.
   * @param message
   */
  public void infoTrace(final String message) {
    info.println(message);
  }

  /**
   * Writes message to the info trace.
   * @param mnemonic
   * @param message
   */
  public void infoTrace(final String mnemonic, final String message) {
    info.println(mnemonic, message);
  }

  /**
   * Checks to see if trace is enabled.
   * @return true if enabled.
   */
  public boolean serviceDebugTraceEnabled() {
    return serviceDebug.isEnabled();
  }

  /**
   * Writes message to the service debug trace.
   * @param message
   */
  public void serviceDebugTrace(final String message) {
    serviceDebug.println(message);
  }

  public void serviceDebugTrace(final String mnemonic, final String message) {
    serviceDebug.println(mnemonic, message);
  }

  /**
   * Writes the stack trace of the Throwable to the service debug trace.
   * @param ex
   */
  public void serviceDebugTrace(final Throwable ex) {
    serviceDebug.println(getStackTrace(ex));
  }

  /**
   * Checks to see if data trace is enabled.
   * @return true if enabled.
   */
  public boolean dataDebugTraceEnabled() {
    return dataDebug.isEnabled();
  }

  /**
   * Writes message to the data debug trace.
   * @param message
   */
  public void dataDebugTrace(final String message) {
    dataDebug.println(message);
  }

  /**
   * Writes message to the data debug trace.
   * @param mnemonic
   * @param message
   */
  public void dataDebugTrace(final String mnemonic, final String message) {
    dataDebug.println(mnemonic, message);
  }

  /**
   * Checks to see if trace is enabled.
   * @return true if enabled.
   */
  public boolean miscDebugTraceEnabled() {
    return miscDebug.isEnabled();
  }

  /**
   * Writes message to the misc debug trace.
   * @param message
   */
  public void miscDebugTrace(final String message) {
    miscDebug.println(message);
  }

  public void miscDebugTrace(final String mnemonic, final String message) {
    miscDebug.println(mnemonic, message);
  }

  /**
   * Sets info trace to the boolean state of enable.
   * @param enable
   */
  public void setInfoTrace(final boolean enable) {
    if (enable) {
      info.enable();
    } else {
      info.disable();
    }
  }

  /**
   * Sets the warning trace to the boolean state of enable.
   * @param enable
   */
  public void setWarningTrace(final boolean enable) {
    if (enable) {
      warning.enable();
    } else {
      warning.disable();
    }
  }

  public void setServiceDebugTrace(final boolean enable) {
    if (enable) {
      serviceDebug.enable();
    } else {
      serviceDebug.disable();
    }
  }

  /**
   * Sets the data trace to the boolean state of enable.
   * @param enable
   */
  public void setDataDebugTrace(final boolean enable) {
    if (enable) {
      dataDebug.enable();
    } else {
      dataDebug.disable();
    }
  }

  /**
   * Sets the misc trace to the boolean state of enable.
   * @param enable
   */
  public void setMiscDebugTrace(final boolean enable) {
    if (enable) {
      miscDebug.enable();
    } else {
      miscDebug.disable();
    }
  }

  /**
   * Gets a message defined for the module.
   * @param messageToken The message token to be fetched from the message
   *          properties
   * @param params An optional vector of parameters to be slotted into the
   *          message. If none, use null. The params MUST be in the order the
   *          slots in the message will be filled.
   * 
   * @return String corresponding to the token and parameters
   */
  public String getMessage(final String messageToken, final String[] params) {
    String msg;
    if (params != null) {
      // The token's text is used as a MessageFormat pattern. For example, "Hello {0}" with params
      // {"Bob"} gives "Hello Bob". An undefined token's fallback text is also run through the
      // formatter.
      msg = MessageFormat.format(getMessage(messageToken), params);
    } else {
      msg = getMessage(messageToken);
    }
    return msg;
  }

  /**
   * Gets a message defined for the module.
   * @param messageToken The message token to be fetched from the message
   *          properties
   * @return String corresponding to the token
   */
  public static String getMessage(final String messageToken) {
    // A token with no entry yields "<token> not defined", e.g. "X" gives "X not defined".
    String msg = messages.getProperty(messageToken);
    if (msg == null || msg == "") {
      msg = messageToken + " not defined";
    }
    return msg;
  }

  private String getStackTrace(final Throwable th) {
    StringWriter strout = new StringWriter();
    // The flush ensures any buffered output has reached the StringWriter before it is read.
    PrintWriter prnout = new PrintWriter(strout);
    th.printStackTrace(prnout);
    prnout.flush();
    return strout.toString();
  }

}
