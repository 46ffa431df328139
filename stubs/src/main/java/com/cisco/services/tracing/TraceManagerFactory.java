// Stand-in for the platform tracing library's TraceManagerFactory: registers a trace module and gives
// it a TraceManager whose traces hand each line to the writers its TraceWriterManager holds at the
// time of the print (none, or a null manager: the line goes nowhere).
package com.cisco.services.tracing;

public class TraceManagerFactory
{
    public static TraceManager registerModule(TraceModule module, TraceWriterManager writerManager)
    {
        return new Manager(module.getTraceModuleName(), writerManager);
    }

    private static final class Manager implements TraceManager
    {
        private final String moduleName;
        private final TraceWriterManager writerManager;

        Manager(String moduleName, TraceWriterManager writerManager)
        {
            this.moduleName = moduleName;
            this.writerManager = writerManager;
        }

        // Each trace carries its own subfacility name into its lines, so the names need no table here.
        public void addSubFacilities(String[] names)
        {
        }

        public Trace getUnconditionalTrace(int level)
        {
            return new Unconditional(this, null, level);
        }

        public ConditionalTrace getConditionalTrace(int level)
        {
            return new Conditional(this, null, level);
        }

        public ConditionalTrace getConditionalTrace(String subFacility, int level)
        {
            return new Conditional(this, subFacility, level);
        }

        void write(String text)
        {
            if (writerManager == null)
            {
                return;
            }
            TraceWriter[] writers = writerManager.getTraceWriters();
            for (int i = 0; i < writers.length; i++)
            {
                writers[i].println(text);
            }
        }
    }

    private static class Unconditional implements Trace
    {
        private final Manager manager;
        private final String subFacility;
        private final int level;
        private volatile String defaultMnemonic;

        Unconditional(Manager manager, String subFacility, int level)
        {
            this.manager = manager;
            this.subFacility = subFacility;
            this.level = level;
        }

        public void setDefaultMnemonic(String mnemonic)
        {
            defaultMnemonic = mnemonic;
        }

        public void println(String message)
        {
            println(defaultMnemonic, message);
        }

        // A line with a mnemonic carries "[module/subfacility] level mnemonic: " before the message;
        // one without (no default set, none given) is the bare message, as the change log rows are.
        public void println(String mnemonic, String message)
        {
            if (!isOn())
            {
                return;
            }
            if (mnemonic == null)
            {
                manager.write(message);
            }
            else
            {
                manager.write("[" + manager.moduleName + (subFacility == null ? "" : "/" + subFacility) + "] "
                        + level + " " + mnemonic + ": " + message);
            }
        }

        boolean isOn()
        {
            return true;
        }
    }

    private static final class Conditional extends Unconditional implements ConditionalTrace
    {
        private volatile boolean enabled = true;

        Conditional(Manager manager, String subFacility, int level)
        {
            super(manager, subFacility, level);
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        public void enable()
        {
            enabled = true;
        }

        public void disable()
        {
            enabled = false;
        }

        boolean isOn()
        {
            return enabled;
        }
    }
}
