// Stand-in for the platform configuration-database library's CMDatabase. Its data is the file
// configdb.properties in the stand-in data folder (system property "stubs.data", default stubs/data),
// made of sections "[name]" whose lines are in properties form:
//   [activation]       <service id>=<node names the service is activated on, comma separated>
//   [service.<id>]     the service parameters of a service
//   [trace.<id>]       the trace parameters of a service
//   [userInfo]         one per-user state row a line: "<id>|t|f|t|f|1" (manager), "<id>|t|t" (assistant)
//   [deviceType]       <device name>=<1 device, 2 device profile>
//   [voiceMailPilot]   <directory number>=<voice-mail pilot number>
//   [enterprise]       DefaultUserLocale=<locale name>
//   [dialRules]        the dial rules (read by the directory data layer, not by this class)
// In values, ${localhost} stands for this host's IP address and ${hostname} for its name. The node name
// is this host's name. The user state rows are read once and then kept in memory, with the changes the
// service makes, for the life of the process. The rest is read again whenever the file changes on disk
// (a daemon thread polls it each second from initialize() to shutdown()): the trace-parameter listeners
// of a service are then told the trace parameters that changed, and the dial-rule listeners are told
// when the [dialRules] section changed.
package com.cisco.ccm.database;

import com.cisco.services.tracing.Trace;
import com.cisco.services.tracing.TraceManager;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CMDatabase implements DatabaseProvider
{
    /** Lower-cased user id -> fields of the state row. */
    private static final Map<String, String[]> userInfo = new LinkedHashMap<String, String[]>();
    private static boolean userInfoRead = false;

    private final File file = new File(System.getProperty("stubs.data", "stubs/data"), "configdb.properties");
    private volatile Map<String, List<String>> sections = null;
    private volatile IOException readError = null;
    private volatile long readTime;
    private volatile long readSize;

    private final Map<Integer, List<TraceParamsListener>> traceListeners = new ConcurrentHashMap<Integer, List<TraceParamsListener>>();
    private final Map<Integer, List<DialRulesListener>> dialRulesListeners = new ConcurrentHashMap<Integer, List<DialRulesListener>>();

    private volatile Trace trace = null;
    private volatile Thread watcher = null;

    public CMDatabase()
    {
        read();
    }

    public synchronized void initialize(int appID)
    {
        if (watcher == null)
        {
            watcher = new Thread("CMDatabase data file watcher")
            {
                public void run()
                {
                    while (watcher == this)
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                        if (file.lastModified() != readTime || file.length() != readSize)
                        {
                            changed();
                        }
                    }
                }
            };
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    public synchronized void shutdown(int appID)
    {
        if (watcher != null)
        {
            watcher.interrupt();
            watcher = null;
        }
    }

    public void setTraceManager(TraceManager traceManager)
    {
        Trace t = traceManager.getUnconditionalTrace(3);
        t.setDefaultMnemonic("CMDB");
        trace = t;
    }

    public String getMyNodeName() throws CMDBLException
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            throw new CMDBLException("cannot get the node name: " + e.getMessage());
        }
    }

    public boolean isServiceActivated(int appID, String nodeName) throws CMDBLException
    {
        String nodes = properties("activation").getProperty(String.valueOf(appID), "");
        for (String node : nodes.split(","))
        {
            if (node.trim().equalsIgnoreCase(nodeName))
            {
                return true;
            }
        }
        return false;
    }

    public Properties getServiceParameters(int appID, String nodeName) throws CMDBLException
    {
        return properties("service." + appID);
    }

    public Properties getTraceParameters(int appID, String nodeName) throws CMDBLException
    {
        return properties("trace." + appID);
    }

    public boolean addTraceParamsListener(int appID, TraceParamsListener listener)
    {
        return traceListeners.computeIfAbsent(appID, k -> new CopyOnWriteArrayList<TraceParamsListener>()).add(listener);
    }

    public void removeTraceParamsListener(int appID, TraceParamsListener listener)
    {
        List<TraceParamsListener> l = traceListeners.get(appID);
        if (l != null)
        {
            l.remove(listener);
        }
    }

    public boolean addDialRulesListener(int appID, DialRulesListener listener)
    {
        return dialRulesListeners.computeIfAbsent(appID, k -> new CopyOnWriteArrayList<DialRulesListener>()).add(listener);
    }

    public void removeDialRulesListener(int appID, DialRulesListener listener)
    {
        List<DialRulesListener> l = dialRulesListeners.get(appID);
        if (l != null)
        {
            l.remove(listener);
        }
    }

    public String[] GetAllUserInfoDB() throws CMDBLException
    {
        data();
        synchronized (userInfo)
        {
            List<String> rows = new ArrayList<String>();
            for (String[] fields : userInfo.values())
            {
                rows.add(String.join("|", fields));
            }
            return rows.toArray(new String[0]);
        }
    }

    public String GetUserInfoDB(String userID) throws CMDBLException
    {
        data();
        synchronized (userInfo)
        {
            String[] fields = userInfo.get(userID.toLowerCase());
            return fields == null ? null : String.join("|", fields);
        }
    }

    public void InsertManagerDB(String userID, boolean watchOn, boolean dndOn, boolean filterOn, boolean sacOn,
            int filterType) throws CMDBLException
    {
        data();
        synchronized (userInfo)
        {
            userInfo.put(userID.toLowerCase(), new String[] { userID, tf(watchOn), tf(dndOn), tf(filterOn), tf(sacOn),
                    String.valueOf(filterType) });
        }
    }

    public void InsertAssistantDB(String userID, boolean callPlaneOverwrite, boolean smartSort) throws CMDBLException
    {
        data();
        synchronized (userInfo)
        {
            userInfo.put(userID.toLowerCase(), new String[] { userID, tf(callPlaneOverwrite), tf(smartSort) });
        }
    }

    public void RemoveUserDB(String userID) throws CMDBLException
    {
        data();
        synchronized (userInfo)
        {
            userInfo.remove(userID.toLowerCase());
        }
    }

    public void UpdateUserWatchOn(String userID, boolean on) throws CMDBLException
    {
        update(userID, 6, 1, tf(on));
    }

    public void UpdateUserDNDOn(String userID, boolean on) throws CMDBLException
    {
        update(userID, 6, 2, tf(on));
    }

    public void UpdateUserFilterOn(String userID, boolean on) throws CMDBLException
    {
        update(userID, 6, 3, tf(on));
    }

    public void UpdateUserSACOn(String userID, boolean on) throws CMDBLException
    {
        update(userID, 6, 4, tf(on));
    }

    public void UpdateUserFilterType(String userID, int filterType) throws CMDBLException
    {
        update(userID, 6, 5, String.valueOf(filterType));
    }

    public void UpdateUserCallPlaneOverwriteOn(String userID, boolean on) throws CMDBLException
    {
        update(userID, 3, 1, tf(on));
    }

    public void UpdateUserSmartSortEnabledOn(String userID, boolean on) throws CMDBLException
    {
        update(userID, 3, 2, tf(on));
    }

    /** 1 device, 2 device profile, 0 for a device the data does not know. */
    public int GetDeviceType(String deviceName) throws CMDBLException
    {
        Properties types = properties("deviceType");
        for (String name : types.stringPropertyNames())
        {
            if (name.equalsIgnoreCase(deviceName))
            {
                return Integer.parseInt(types.getProperty(name).trim());
            }
        }
        return 0;
    }

    /** "<dn>|<pilot>" for each given number that has a voice-mail pilot. */
    public String[] GetVoiceMailPilot(String[] dns) throws CMDBLException
    {
        Properties pilots = properties("voiceMailPilot");
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < dns.length; i++)
        {
            String pilot = pilots.getProperty(dns[i]);
            if (pilot != null)
            {
                found.add(dns[i] + "|" + pilot);
            }
        }
        return found.toArray(new String[0]);
    }

    public String GetEnterpriseDefaultUserLocale() throws CMDBLException
    {
        return properties("enterprise").getProperty("DefaultUserLocale");
    }

    private static String tf(boolean b)
    {
        return b ? "t" : "f";
    }

    /** Sets field 'index' of the user's row, which must have 'size' fields (6 manager, 3 assistant). */
    private void update(String userID, int size, int index, String value) throws CMDBLException
    {
        data();
        synchronized (userInfo)
        {
            String[] fields = userInfo.get(userID.toLowerCase());
            if (fields == null || fields.length != size)
            {
                throw new CMDBLException("no " + (size == 6 ? "manager" : "assistant") + " info for " + userID);
            }
            fields[index] = value;
        }
    }

    private Map<String, List<String>> data() throws CMDBLException
    {
        Map<String, List<String>> s = sections;
        if (s == null)
        {
            throw new CMDBLException("cannot read " + file + ": " + readError);
        }
        return s;
    }

    /** The section as Properties, placeholders replaced; empty if the section is absent. */
    private Properties properties(String section) throws CMDBLException
    {
        try
        {
            return parse(data().get(section));
        }
        catch (IOException e)
        {
            throw new CMDBLException("cannot read section " + section + " of " + file + ": " + e.getMessage());
        }
    }

    private static Properties parse(List<String> lines) throws IOException
    {
        Properties p = new Properties();
        if (lines != null)
        {
            p.load(new StringReader(String.join("\n", lines)));
            InetAddress local = null;
            for (String key : p.stringPropertyNames())
            {
                String value = p.getProperty(key);
                if (value.contains("${localhost}") || value.contains("${hostname}"))
                {
                    if (local == null)
                    {
                        local = InetAddress.getLocalHost();
                    }
                    p.setProperty(key, value.replace("${localhost}", local.getHostAddress())
                            .replace("${hostname}", local.getHostName()));
                }
            }
        }
        return p;
    }

    /** Reads the file into 'sections'; the user state rows only the first time in the process. */
    private synchronized void read()
    {
        readTime = file.lastModified();
        readSize = file.length();
        Map<String, List<String>> s = new HashMap<String, List<String>>();
        try
        {
            List<String> current = null;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            {
                String t = line.trim();
                if (t.startsWith("[") && t.endsWith("]"))
                {
                    current = s.computeIfAbsent(t.substring(1, t.length() - 1).trim(), k -> new ArrayList<String>());
                }
                else if (current != null)
                {
                    current.add(line);
                }
            }
        }
        catch (IOException e)
        {
            readError = e;
            if (trace != null)
            {
                trace.println("CMDatabase: cannot read " + file + ": " + e);
            }
            return;
        }
        sections = s;
        synchronized (userInfo)
        {
            if (!userInfoRead && s.containsKey("userInfo"))
            {
                for (String line : s.get("userInfo"))
                {
                    String t = line.trim();
                    if (t.length() > 0 && !t.startsWith("#") && !t.startsWith("!"))
                    {
                        String[] fields = t.split("\\|", -1);
                        userInfo.put(fields[0].toLowerCase(), fields);
                    }
                }
            }
            userInfoRead = true;
        }
    }

    /** Reads the changed file and tells the listeners what changed. */
    private void changed()
    {
        Map<String, List<String>> before = sections;
        read();
        Map<String, List<String>> after = sections;
        if (after == null || after == before)
        {
            return;
        }
        for (Map.Entry<Integer, List<TraceParamsListener>> e : traceListeners.entrySet())
        {
            String section = "trace." + e.getKey();
            Properties changed = new Properties();
            try
            {
                Properties old = parse(before == null ? null : before.get(section));
                Properties now = parse(after.get(section));
                for (String key : now.stringPropertyNames())
                {
                    if (!now.getProperty(key).equals(old.getProperty(key)))
                    {
                        changed.setProperty(key, now.getProperty(key));
                    }
                }
            }
            catch (IOException ex)
            {
                if (trace != null)
                {
                    trace.println("CMDatabase: cannot read section " + section + " of " + file + ": " + ex);
                }
            }
            if (!changed.isEmpty())
            {
                for (TraceParamsListener l : e.getValue())
                {
                    try
                    {
                        l.traceParamsChanged(e.getKey(), changed);
                    }
                    catch (RuntimeException ex)
                    {
                        if (trace != null)
                        {
                            trace.println("CMDatabase: trace parameter listener failed: " + ex);
                        }
                    }
                }
            }
        }
        if (!Objects.equals(before == null ? null : before.get("dialRules"), after.get("dialRules")))
        {
            for (Map.Entry<Integer, List<DialRulesListener>> e : dialRulesListeners.entrySet())
            {
                for (DialRulesListener l : e.getValue())
                {
                    try
                    {
                        l.dialRulesChanged(e.getKey());
                    }
                    catch (RuntimeException ex)
                    {
                        if (trace != null)
                        {
                            trace.println("CMDatabase: dial rules listener failed: " + ex);
                        }
                    }
                }
            }
        }
    }
}
