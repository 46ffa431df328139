/*
 * Reads and writes manager and assistant records in the directory through one DirUser_2 handle,
 * turning each user's ServiceData and DeviceData blobs into ManagerData or AssistantData and back.
 * GetUser and GetUserFromXML both end in parse, which picks the record type from the Role
 * attribute. UpdateUser and UpdateUserDeviceType both end in write, which rebuilds both blobs from
 * the record alone and stores ServiceData, then DeviceData. UpdateUser first reads the stored
 * record so that fields the caller's record does not carry survive the rewrite. Directory and
 * parse failures are logged and rethrown as MADirException, except in the two update methods,
 * which log and return.
 */
package com.cisco.ma.dirdata;

import DirUser.DirConfigParamRecord;
import DirUser.DirUser_2;
import DirUser.IPMAInfo;
import DirUser.IPMAManagerInfo;
import DirUser.IPMAUserInfo;
import DirUser.UserHandle;

import com.cisco.ccm.util.XMLParser.XMLElement;
import com.cisco.ccm.util.XMLParser.XMLParser;
import com.cisco.services.tracing.ConditionalTrace;
import com.cisco.services.tracing.Trace;
import com.cisco.services.tracing.TraceManager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The directory side of a manager's or assistant's configuration. The directory keeps each user's
 * settings in two blobs, "ServiceData" and "DeviceData", written and read here as XML:
 *
 *   <ServiceData Role="Manager" LineMode="Proxy|Shared" MobileManager="false"
 *                DefaultAssistant="asst1" ShortcutKeys="">
 *   <IntercomTarget Type="0" Number="" />
 *   <DivertTarget Type="2" Number="" />
 *   <InclusiveFilter Pattern="5000" />      (one per pattern)
 *   <ExclusiveFilter Pattern="6xxx" />
 *   </ServiceData>
 *   <DeviceData DeviceName="SEPMGR000001" DeviceType="1" IntercomDN="2001">
 *   <Line LineName="1001" Primary="true" />
 *   </DeviceData>
 *
 *   <ServiceData Role="Assistant" LineMode="Proxy|Shared" ShortcutKeys="" Settings="">
 *   <IntercomTarget Type="0" Number="" />
 *   <ImmediateDivertTarget Type="1" Number="3000" />
 *   </ServiceData>
 *   <DeviceData DeviceName="SEPAST000001" IntercomDN="2101" PrimaryDN="1101">
 *   <Line LineName="1501" MgrID="mgr1" MgrLine="1001" />
 *   </DeviceData>
 *
 * ShortcutKeys and Settings are the desktop console's own text, kept URL-encoded (UTF-8).
 * The directory hands out the dial rules as records "beginsWith|numDigits|digitsToRemove|prefix",
 * in the order they apply.
 * Passwords and PINs are compared in the encoded form the callers hand in.
 */
public class MAData_Interface
{
    /**
     * The failure code put on every MADirException this class creates, whether from failure() or
     * thrown directly.
     */
    private static final int    E_FAIL           = 0x80004005;
    private static final String SERVICE_DATA     = "ServiceData";
    private static final String DEVICE_DATA      = "DeviceData";
    /**
     * Appended after each filter pattern in ManagerData's filter strings; filters() builds such a
     * string and addFilters() splits it again.
     */
    private static final String FILTER_SEPARATOR = "~&^";

    private static boolean initInProgress = false;

    /**
     * Every directory call below goes through this handle; exceptions are caught at each call site
     * and turned into MADirException.
     */
    private final DirUser_2        directory;
    private final Trace            errorTrace;
    private final ConditionalTrace dataTrace;
    /**
     * When false, debugTrace drops every message, whatever the conditional trace's own state.
     */
    private final boolean          debug;

    public MAData_Interface(int appId, TraceManager traceManager, boolean debug) throws MADirException
    {
        this.directory  = new DirUser_2();
        this.errorTrace = traceManager.getUnconditionalTrace(3);
        this.dataTrace  = traceManager.getConditionalTrace("DATA", 7);
        this.debug      = debug;
    }

    /** The directory keeps no session open between calls, so there is nothing to close. */
    public void UnInit()
    {
        debugTrace("MAData_Interface.UnInit()");
    }

    /** Set while the service loads all users at start-up. */
    public static void setInitInProgress(boolean value)
    {
        initInProgress = value;
    }

    /** The user's record, or null when the directory has no such manager or assistant with both blobs. */
    public UserData GetUser(String userId) throws MADirException
    {
        debugTrace("MAData_Interface.GetUser(" + userId + ")");
        IPMAInfo info;
        try
        {
            // Any exception from the lookup is logged and rethrown as MADirException through
            // failure().
            info = directory.getIPMAUsers(userId);
        }
        catch (Exception e)
        {
            throw failure("GetUser(" + userId + ")", e);
        }
        // The manager table is tried first, so a user listed in both tables comes back as a
        // manager; within a table firstOf takes whichever entry the enumeration yields first.
        IPMAUserInfo userInfo = firstOf(info.getManagerInfoTable());
        if (userInfo == null)
            userInfo = firstOf(info.getAssistantInfoTable());
        if (userInfo == null)
            return null;

        // Both blobs must be present; with either one missing the user is reported as absent
        // rather than half parsed.
        Vector blobs = blobsOf(userInfo);
        if (blobs == null)
            return null;
        // The user ID given to parse comes from the directory's handle, not from the userId
        // argument.
        UserData user = parse(blobs, userInfo.getUserHandle().getUserId(), userInfo.getUserHandle(),
                              userInfo.getName(), userInfo.getLocale());
        // The assistant list exists only on the directory entry, so a record built by
        // GetUserFromXML keeps the empty Vector ManagerData starts with.
        if (user.isManagerData())
            ((ManagerData) user).configuredAssistantIDs = ((IPMAManagerInfo) userInfo).getAssistantsList();
        return user;
    }

    /** Builds the record from the two blobs (ServiceData, DeviceData); name, locale and handle stay unset. */
    public UserData GetUserFromXML(Object context, Vector blobs, String userId) throws MADirException
    {
        debugTrace("MAData_Interface.GetUserFromXML(" + userId + ")");
        // blobs must hold the ServiceData bytes at index 0 and the DeviceData bytes at index 1,
        // the order blobsOf builds and parse reads.
        return parse(blobs, userId, null, null, null);
    }

    /**
     * Writes the record's blobs back. The line mode, mobile flag and device type are not carried by
     * the record the service builds, so the stored ones are kept. Returns 0, or -1 on failure.
     */
    public int UpdateUser(UserData user)
    {
        debugTrace("MAData_Interface.UpdateUser(" + user.getUserID() + ")");
        try
        {
            // A lookup failure surfaces here as MADirException and ends in the -1 return below.
            UserData stored = GetUser(user.getUserID());
            if (stored == null)
            {
                errorTrace.println("MAData_Interface.UpdateUser: no directory entry for " + user.getUserID());
                return -1;
            }
            // write() serializes these fields straight from the record. Without this copy, a
            // record whose line mode is -1 would store an empty LineMode, and for a manager also
            // MobileManager false and DeviceType 0.
            user.lineMode = stored.lineMode;
            // The stored values are copied only when both records are managers; otherwise the
            // caller's own values are written.
            if (user.isManagerData() && stored.isManagerData())
            {
                ((ManagerData) user).mobileManager = ((ManagerData) stored).mobileManager;
                ((ManagerData) user).deviceType    = ((ManagerData) stored).deviceType;
            }
            write(user);
            return 0;
        }
        catch (MADirException e)
        {
            errorTrace.println("MAData_Interface.UpdateUser: " + e.getMessage());
            return -1;
        }
    }

    public void UpdateUserDeviceType(ManagerData manager)
    {
        debugTrace("MAData_Interface.UpdateUserDeviceType(" + manager.getUserID() + ", " + manager.getDeviceType() + ")");
        try
        {
            // The record is written as it stands, without the merge UpdateUser does, so its line
            // mode and mobile flag go into the blobs unchanged. Failures are only logged, and the
            // caller gets no result.
            write(manager);
        }
        catch (MADirException e)
        {
            errorTrace.println("MAData_Interface.UpdateUserDeviceType: " + e.getMessage());
        }
    }

    /** The configured DialRule objects in order, or null when the directory has none. */
    public Vector GetDialRules() throws MADirException
    {
        debugTrace("MAData_Interface.GetDialRules()");
        String[] records;
        try
        {
            records = directory.getDialRules();
        }
        catch (Exception e)
        {
            throw failure("GetDialRules()", e);
        }
        // A null array from the directory is passed on as null; an empty array gives an empty
        // Vector.
        if (records == null)
            return null;
        Vector dialRules = new Vector();
        for (int i = 0; i < records.length; i++)
        {
            // The -1 limit keeps trailing empty fields, so "9|0|1|" yields four fields. That gives
            // DialRule("9", 0, 1, ""), which strips the leading 9 from a number of any length.
            // Only the two count fields are trimmed; beginsWith and prefix keep any spaces.
            String[] field = records[i].split("\\|", -1);
            dialRules.addElement(new DialRule(field[0],
                                              Integer.parseInt(field[1].trim()),
                                              Integer.parseInt(field[2].trim()),
                                              field[3]));
        }
        // The rules keep the order of the directory's records, and DialRulesManager applies the
        // first match in the order rules were added.
        return dialRules;
    }

    public boolean AuthenticateUserWithPassword(String userId, String encryptedPassword) throws MADirException
    {
        // The encoded value goes to the directory's attribute compare as given. False means no
        // match, while a directory error throws MADirException.
        return compare(userId, "password", encryptedPassword);
    }

    public boolean AuthenticateUserWithPin(String userId, String encryptedPin) throws MADirException
    {
        return compare(userId, "pin", encryptedPin);
    }

    public void UpdateControlledDeviceList(String appUser, Vector deviceNames) throws MADirException
    {
        debugTrace("MAData_Interface.UpdateControlledDeviceList(" + appUser + ", " + deviceNames + ")");
        try
        {
            directory.setControlledDevices(appUser, deviceNames);
        }
        catch (Exception e)
        {
            throw failure("UpdateControlledDeviceList(" + appUser + ")", e);
        }
    }

    // ------------------------------------------------------------------------

    private boolean compare(String userId, String attribute, String value) throws MADirException
    {
        try
        {
            // The attribute name ("password" or "pin") and the value are passed through unchanged;
            // the directory does the comparison.
            return directory.compareAttribute(userId, attribute, value);
        }
        catch (Exception e)
        {
            throw failure("authenticate " + userId, e);
        }
    }

    /**
     * Returns null for an empty table. With several entries the pick follows Hashtable enumeration
     * order, which need not be the insertion order.
     */
    private static IPMAUserInfo firstOf(Hashtable table)
    {
        Enumeration e = table.elements();
        return e.hasMoreElements() ? (IPMAUserInfo) e.nextElement() : null;
    }

    private static Vector blobsOf(IPMAUserInfo userInfo)
    {
        // Both blobs are read from the same table by key; a null return tells GetUser to report no
        // user.
        DirConfigParamRecord service = (DirConfigParamRecord) userInfo.getBlobDataTable().get(SERVICE_DATA);
        DirConfigParamRecord device  = (DirConfigParamRecord) userInfo.getBlobDataTable().get(DEVICE_DATA);
        if (service == null || device == null)
            return null;
        Vector blobs = new Vector();
        blobs.addElement(service.getBinaryValue());
        blobs.addElement(device.getBinaryValue());
        return blobs;
    }

    private UserData parse(Vector blobs, String userId, UserHandle handle, String name, String language)
            throws MADirException
    {
        XMLElement service;
        XMLElement device;
        try
        {
            XMLParser parser = new XMLParser();
            // The bytes are decoded as UTF-8, the same encoding write() uses when it stores them.
            service = parser.parseXML(new String((byte[]) blobs.elementAt(0), StandardCharsets.UTF_8));
            device  = parser.parseXML(new String((byte[]) blobs.elementAt(1), StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            // Any parser exception, including malformed XML in either blob, is logged and rethrown
            // as MADirException.
            throw failure("blobs of " + userId, e);
        }

        // attribute() turns a missing Role into "", which matches neither branch and reaches the
        // exception below.
        String role = attribute(service, "Role");
        UserData user;
        if (role.equals("Manager"))
        {
            Vector lines = new Vector();
            // Every sub-element of DeviceData is read as a line, whatever its element name.
            for (Enumeration e = device.getSubElements().elements(); e.hasMoreElements(); )
            {
                XMLElement line = (XMLElement) e.nextElement();
                lines.addElement(new MgrLineInfo(attribute(line, "LineName"),
                                                 "true".equals(attribute(line, "Primary"))));
            }
            // The SAC target is always a fresh, empty TargetDestination. ShortcutKeys is
            // URL-decoded, and each filter list is built as one separator-joined string.
            ManagerData manager = new ManagerData(userId, handle, name,
                                                  attribute(device, "DeviceName"),
                                                  attribute(device, "IntercomDN"),
                                                  language,
                                                  decode(attribute(service, "ShortcutKeys")),
                                                  lines,
                                                  target(service, "IntercomTarget"),
                                                  target(service, "DivertTarget"),
                                                  new TargetDestination(),
                                                  attribute(service, "DefaultAssistant"),
                                                  filters(service, "InclusiveFilter"),
                                                  filters(service, "ExclusiveFilter"));
            // Only the exact text "true" sets the flag; a missing attribute or any other text
            // leaves it false.
            manager.mobileManager = "true".equals(attribute(service, "MobileManager"));
            String deviceType = attribute(device, "DeviceType");
            // A missing DeviceType gives 0, which is neither device nor device profile; "2" makes
            // hasDeviceProfile true.
            manager.deviceType = (deviceType.length() == 0) ? 0 : Integer.parseInt(deviceType);
            user = manager;
        }
        else if (role.equals("Assistant"))
        {
            Vector lines = new Vector();
            for (Enumeration e = device.getSubElements().elements(); e.hasMoreElements(); )
            {
                XMLElement line = (XMLElement) e.nextElement();
                lines.addElement(new AsstLineInfo(attribute(line, "LineName"),
                                                  attribute(line, "MgrID"),
                                                  attribute(line, "MgrLine")));
            }
            AssistantData assistant = new AssistantData(userId, handle, name,
                                                        attribute(device, "DeviceName"),
                                                        attribute(device, "IntercomDN"),
                                                        language,
                                                        decode(attribute(service, "ShortcutKeys")),
                                                        target(service, "IntercomTarget"),
                                                        target(service, "ImmediateDivertTarget"),
                                                        lines,
                                                        attribute(device, "PrimaryDN"));
            // Settings is set after construction because the AssistantData constructor takes no
            // settings argument.
            assistant.setSettingsData(decode(attribute(service, "Settings")));
            user = assistant;
        }
        else
        {
            throw new MADirException(E_FAIL, "ServiceData of " + userId + " has no Manager or Assistant role");
        }

        // Any value other than Proxy or Shared, including a missing one, leaves the line mode at
        // -1.
        String lineMode = attribute(service, "LineMode");
        if (lineMode.equals("Proxy"))
            user.lineMode = UserData.LINE_MODE_PROXY;
        else if (lineMode.equals("Shared"))
            user.lineMode = UserData.LINE_MODE_SHARED;
        return user;
    }

    private void write(UserData user) throws MADirException
    {
        // Both blobs are built from the record alone, with nothing merged from what is stored.
        // This is why UpdateUser copies the fields the record lacks before calling write.
        XMLElement service = new XMLElement(SERVICE_DATA);
        XMLElement device  = new XMLElement(DEVICE_DATA);
        service.addAttribute("Role", user.isManagerData() ? "Manager" : "Assistant");
        // A line mode of -1 is written as an empty LineMode, which parse reads back as -1, so the
        // unset state round-trips.
        service.addAttribute("LineMode", user.lineMode == UserData.LINE_MODE_PROXY ? "Proxy"
                                       : user.lineMode == UserData.LINE_MODE_SHARED ? "Shared" : "");
        device.addAttribute("DeviceName", user.getDeviceName());

        if (user.isManagerData())
        {
            ManagerData manager = (ManagerData) user;
            service.addAttribute("MobileManager", String.valueOf(manager.getMobileManager()));
            service.addAttribute("DefaultAssistant", manager.getDefaultAssistant());
            // Encoded here and decoded in parse, so the round trip returns the same text; null is
            // stored as "".
            service.addAttribute("ShortcutKeys", encode(manager.getShortcutKeys()));
            service.addSubElement(targetElement("IntercomTarget", manager.getIntercomTarget()));
            service.addSubElement(targetElement("DivertTarget", manager.getDivertTarget()));
            addFilters(service, "InclusiveFilter", manager.getInclusiveFilterList());
            addFilters(service, "ExclusiveFilter", manager.getExclusiveFilterList());

            // Only managers store DeviceType; the mobile flag and device type here are the ones
            // UpdateUser copied from the stored record.
            device.addAttribute("DeviceType", String.valueOf(manager.getDeviceType()));
            device.addAttribute("IntercomDN", manager.getIntercomDN());
            Vector lines = manager.getMgrLineInfo();
            // The null check lets a record without a line list write a DeviceData with no Line
            // elements.
            for (int i = 0; lines != null && i < lines.size(); i++)
            {
                MgrLineInfo line = (MgrLineInfo) lines.elementAt(i);
                XMLElement lineElement = new XMLElement("Line");
                lineElement.addAttribute("LineName", line.getLineNumber());
                lineElement.addAttribute("Primary", String.valueOf(line.getIsPrimary()));
                device.addSubElement(lineElement);
            }
        }
        else
        {
            AssistantData assistant = (AssistantData) user;
            service.addAttribute("ShortcutKeys", encode(assistant.getShortcutKeys()));
            // Unlike a manager's, an assistant's ServiceData stores Settings and has no
            // MobileManager. Its DeviceData has PrimaryDN and no DeviceType.
            service.addAttribute("Settings", encode(assistant.getSettingsData()));
            service.addSubElement(targetElement("IntercomTarget", assistant.getIntercomTarget()));
            service.addSubElement(targetElement("ImmediateDivertTarget", assistant.getImmediateDivertTarget()));

            device.addAttribute("IntercomDN", assistant.getIntercomDN());
            device.addAttribute("PrimaryDN", assistant.getPrimaryDN());
            Vector lines = assistant.getAsstLineInfo();
            for (int i = 0; lines != null && i < lines.size(); i++)
            {
                AsstLineInfo line = (AsstLineInfo) lines.elementAt(i);
                XMLElement lineElement = new XMLElement("Line");
                lineElement.addAttribute("LineName", line.getLineNumber());
                lineElement.addAttribute("MgrID", line.getMgrID());
                lineElement.addAttribute("MgrLine", line.getMgrLine());
                device.addSubElement(lineElement);
            }
        }

        try
        {
            // ServiceData is stored first. If the directory returns false for it, the DeviceData
            // write is skipped. If DeviceData fails afterwards, the new ServiceData stays stored.
            if (!directory.setBlobData(user.getUserID(), SERVICE_DATA, service.genXML().getBytes(StandardCharsets.UTF_8))
                || !directory.setBlobData(user.getUserID(), DEVICE_DATA, device.genXML().getBytes(StandardCharsets.UTF_8)))
            {
                throw new MADirException(E_FAIL, "no directory entry for " + user.getUserID());
            }
        }
        catch (MADirException e)
        {
            // Rethrown unchanged so the generic handler below does not wrap it a second time.
            throw e;
        }
        catch (Exception e)
        {
            throw failure("write " + user.getUserID(), e);
        }
    }

    /** An attribute's value, "" when it is missing or was written from null. */
    private static String attribute(XMLElement element, String name)
    {
        String value = (String) element.getAttributes().get(name);
        return (value == null || value.equals("MA_NULL")) ? "" : value;
    }

    /**
     * Returns the first sub-element with that name, or null. target() relies on the null to keep
     * its default empty target.
     */
    private static XMLElement subElement(XMLElement element, String name)
    {
        for (Enumeration e = element.getSubElements().elements(); e.hasMoreElements(); )
        {
            XMLElement sub = (XMLElement) e.nextElement();
            if (sub.getName().equals(name))
                return sub;
        }
        return null;
    }

    private static TargetDestination target(XMLElement service, String name)
    {
        // A missing element leaves type 0 and number "". An element with an empty Type also gets
        // 0, and Type="2" Number="" gives type 2 with an empty number.
        TargetDestination target = new TargetDestination();
        XMLElement element = subElement(service, name);
        if (element != null)
        {
            String type = attribute(element, "Type");
            target.setTargetType((type.length() == 0) ? 0 : Integer.parseInt(type));
            target.setTargetNumber(attribute(element, "Number"));
        }
        return target;
    }

    private static XMLElement targetElement(String name, TargetDestination target)
    {
        XMLElement element = new XMLElement(name);
        // The type is written in decimal, which target() reads back with Integer.parseInt.
        element.addAttribute("Type", String.valueOf(target.getTargetType()));
        element.addAttribute("Number", target.getTargetNumber());
        return element;
    }

    /** The patterns of the named sub-elements as one string, each followed by the separator. */
    private static String filters(XMLElement service, String name)
    {
        // For example, two InclusiveFilter elements with patterns 5000 and 6xxx give
        // "5000~&^6xxx~&^", and none give "".
        StringBuffer list = new StringBuffer();
        for (Enumeration e = service.getSubElements().elements(); e.hasMoreElements(); )
        {
            XMLElement sub = (XMLElement) e.nextElement();
            if (sub.getName().equals(name))
                list.append(attribute(sub, "Pattern")).append(FILTER_SEPARATOR);
        }
        return list.toString();
    }

    private static void addFilters(XMLElement service, String name, String filterList)
    {
        // StringTokenizer treats each of ~, & and ^ as a delimiter on its own and skips empty
        // pieces. So "5000~&^6xxx~&^" yields 5000 and 6xxx, and "" adds no elements.
        StringTokenizer st = new StringTokenizer(filterList, FILTER_SEPARATOR);
        while (st.hasMoreTokens())
        {
            XMLElement filter = new XMLElement(name);
            filter.addAttribute("Pattern", st.nextToken());
            service.addSubElement(filter);
        }
    }

    private static String encode(String text)
    {
        // null becomes "", so the attribute is never null. URLEncoder turns spaces into + and
        // other reserved characters into %XX escapes of their UTF-8 bytes.
        return (text == null) ? "" : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decode(String text)
    {
        // Reverses encode(): + becomes a space and %XX escapes become UTF-8 characters, while ""
        // stays "".
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private MADirException failure(String what, Exception e)
    {
        // Logs the failure and returns the exception without throwing it, so callers write "throw
        // failure(...)" and the branch visibly ends there.
        errorTrace.println("MAData_Interface: " + what + " failed: " + e);
        return new MADirException(E_FAIL, what + " failed: " + e.getMessage());
    }

    private void debugTrace(String message)
    {
        if (debug)
            dataTrace.println(message);
    }
}
