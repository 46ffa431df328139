/*
 * Before any test runs, start copies the files of the seed folder into a new temporary folder and
 * points the stubs.data property at that copy. It then installs a trace and initializes MAData.
 * Every test then works through the static MAData that start loaded, so all three share one loaded
 * state. stop shuts MAData down in the reverse order, deletes the copy and puts the property back.
 */
package com.cisco.ma.service;

import DirUser.IPMAInfo;
import DirUser.IPMAUserInfo;

import com.cisco.ma.dirdata.TargetDestination;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The directory data jobs through MAData: loading the seeded users at start, the logins' password
 * and PIN check, and a manager's saved settings coming back after a reload. The stand-ins work on
 * a copy of their data folder, so saving leaves the seed as it is.
 */
public class MADataTest
{
    /**
     * The temporary copy; stop deletes it.
     */
    private static File data;
    /**
     * The stubs.data value that start found, restored in stop.
     */
    private static String seedFolder;

    @BeforeClass
    public static void start() throws Exception
    {
        // Without the property, the path is relative to the working directory.
        seedFolder = System.getProperty("stubs.data", "stubs/data");
        File seed = new File(seedFolder);
        data = Files.createTempDirectory("ma-data").toFile();
        // The seed folder must exist: listFiles returns null for a missing folder, and the loop
        // then fails. Only plain files are copied; subfolders are skipped.
        for (File f : seed.listFiles())
            if (f.isFile())
                Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        // The property is set before the MAData calls below, so whatever reads stubs.data from
        // here on finds the copy.
        System.setProperty("stubs.data", data.getPath());

        // The static trace is set first because the next call is handed it.
        MAServiceImpl.trace = new TraceModuleImpl();
        MAData.initialize();
        MAData.initializeMADataInterface(MAServiceImpl.trace);
    }

    @AfterClass
    public static void stop()
    {
        // Teardown runs in the reverse order of start.
        MAData.uninitializeMADataInterface();
        MAData.uninitialize();
        MAData.clearServiceParams();
        // The files go first because File.delete does not remove a folder that still has entries.
        for (File f : data.listFiles())
            f.delete();
        data.delete();
        // If the property was unset at the start, this sets it to the default path instead of
        // clearing it.
        System.setProperty("stubs.data", seedFolder);
    }

    @Test
    public void startLoadsEverySeededUserAsItsKind() throws Exception
    {
        IPMAInfo info = MAData.getAllIPMAUsers();
        // Managers and assistants go into one table keyed by user ID, so each ID is counted once.
        Hashtable users = new Hashtable();
        for (Enumeration e = info.getManagerInfoTable().elements(); e.hasMoreElements(); )
        {
            User user = MAData.getUserXMLDB((IPMAUserInfo) e.nextElement());
            users.put(user.getUserID(), user);
        }
        for (Enumeration e = info.getAssistantInfoTable().elements(); e.hasMoreElements(); )
        {
            User user = MAData.getUserXMLDB((IPMAUserInfo) e.nextElement());
            users.put(user.getUserID(), user);
        }
        assertEquals(5, users.size());

        // Each cast checks the concrete class the loader chose. A user built as the wrong kind
        // fails here with ClassCastException.
        ProxyLineManager mgr1 = (ProxyLineManager) users.get("mgr1");
        assertEquals("[1001]", Arrays.toString(mgr1.getMgrLineNumbers()));
        assertEquals("[5000]", mgr1.getInclusiveFilterList().toString());
        assertEquals("[6xxx]", mgr1.getExclusiveFilterList().toString());
        assertEquals(2, mgr1.getDivertTarget().getTargetType());
        assertEquals("[asst1, asst3]", mgr1.getConfiguredAssistantsUserIDs().toString());

        SharedLineManager mgr2 = (SharedLineManager) users.get("mgr2");
        assertEquals("3000", mgr2.getDivertTarget().getTargetNumber());
        assertEquals(0, mgr2.getInclusiveFilterList().size());

        ProxyLineAssistant asst1 = (ProxyLineAssistant) users.get("asst1");
        assertEquals("mgr1", asst1.getAsstLine("1501").getMgrID());
        assertEquals("1001", asst1.getAsstLine("1501").getMgrLine());
        assertEquals("3000", asst1.getImmediateDivertTarget().getTargetNumber());

        SharedLineAssistant asst2 = (SharedLineAssistant) users.get("asst2");
        assertEquals("mgr2", asst2.getAsstLine("1002").getMgrID());
        assertEquals("1102", asst2.getPrimaryDN());

        // getUser must hand back a user equal to the one getUserXMLDB built for asst1.
        assertEquals(asst1, MAData.getUser("asst1"));
    }

    @Test
    public void onlyTheRightPasswordOrPinAuthenticates() throws Exception
    {
        // A plain servlet instance, used only for its two check methods, which run against the
        // data start loaded.
        MAServiceImpl service = new MAServiceImpl();
        assertTrue(service.authenticateWithPassword("mgr1", "mgr1pass"));
        assertFalse(service.authenticateWithPassword("mgr1", "mgr2pass"));
        assertTrue(service.authenticateWithPin("asst1", "12345"));
        assertFalse(service.authenticateWithPin("asst1", "54321"));
    }

    @Test
    public void savedManagerSettingsComeBackAfterAReload() throws Exception
    {
        // The update changes the divert target to 4444 and the filters to 7xxx inclusive and none
        // exclusive. The manager's current intercom target is passed back unchanged.
        Manager mgr2 = (Manager) MAData.getUser("mgr2");
        TargetDestination divert = new TargetDestination();
        divert.setTargetType(1);
        divert.setTargetNumber("4444");
        mgr2.updateManagerConfig("asst2", null, divert, mgr2.getIntercomTarget(),
                                 new FilterList(new String[] { "7xxx" }), new FilterList());

        // Removing the cached user forces getUser to load mgr2 again from what was saved. The next
        // assertion proves a new object came back.
        MAData.removeUser(mgr2);
        Manager reloaded = (Manager) MAData.getUser("mgr2");
        assertTrue(reloaded != mgr2);
        assertTrue(reloaded instanceof SharedLineManager);
        assertEquals("4444", reloaded.getDivertTarget().getTargetNumber());
        assertEquals("[7xxx]", reloaded.getInclusiveFilterList().toString());
        assertEquals(0, reloaded.getExclusiveFilterList().size());
        // The lines were not part of the update and must survive the reload as they were.
        assertEquals("[1002]", Arrays.toString(reloaded.getMgrLineNumbers()));
    }
}
