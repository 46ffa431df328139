/*
 * Holds a manager's directory record as MAData_Interface builds it from ServiceData and
 * DeviceData. Lines, divert target, default assistant and the two filter strings are fixed at
 * construction. The assistant list, mobile flag and device type are package-visible fields that
 * MAData_Interface sets afterwards. UpdateUser copies the stored mobile flag and device type in
 * before a record is written back.
 */
package com.cisco.ma.dirdata;

import DirUser.UserHandle;

import java.util.Vector;

/**
 * A manager's directory record. The filter lists are single strings, each pattern followed by
 * "~&^"; a null list is kept as "" (no patterns).
 */
public class ManagerData extends UserData
{
    /**
     * The values of DeviceData's DeviceType attribute that hasDevice and hasDeviceProfile test;
     * the default 0 matches neither.
     */
    private static final int DEVICE         = 1;
    private static final int DEVICE_PROFILE = 2;

    private final Vector            mgrLineInfo;
    private final TargetDestination divertTarget;
    private final String            defaultAssistant;
    private final String            inclusiveFilterList;
    private final String            exclusiveFilterList;

    /**
     * Filled only by GetUser, from the directory entry; a record built any other way keeps this
     * empty Vector.
     */
    Vector  configuredAssistantIDs = new Vector();
    /**
     * Set by parse from MobileManager, or by UpdateUser from the stored record; write() stores it
     * as "true" or "false".
     */
    boolean mobileManager          = false;
    int     deviceType             = 0;

    // sacTarget: nothing reads a SAC target back from the directory, so it is not kept.
    public ManagerData(String userID, UserHandle userHandle, String name, String deviceName,
                       String intercomDN, String language, String shortcutKeys, Vector mgrLineInfo,
                       TargetDestination intercomTarget, TargetDestination divertTarget,
                       TargetDestination sacTarget, String defaultAssistant,
                       String inclusiveFilterList, String exclusiveFilterList)
    {
        super(userID, userHandle, name, deviceName, intercomDN, language, shortcutKeys, intercomTarget);
        this.mgrLineInfo         = mgrLineInfo;
        this.divertTarget        = divertTarget;
        this.defaultAssistant    = defaultAssistant;
        // Null becomes "" so write() can always tokenize the list; "" adds no filter elements.
        this.inclusiveFilterList = (inclusiveFilterList == null) ? "" : inclusiveFilterList;
        this.exclusiveFilterList = (exclusiveFilterList == null) ? "" : exclusiveFilterList;
    }

    public boolean isManagerData()
    {
        return true;
    }

    public boolean isAssistantData()
    {
        return false;
    }

    public Vector getMgrLineInfo()
    {
        return mgrLineInfo;
    }

    public TargetDestination getDivertTarget()
    {
        return divertTarget;
    }

    public String getDefaultAssistant()
    {
        return defaultAssistant;
    }

    public String getInclusiveFilterList()
    {
        return inclusiveFilterList;
    }

    public String getExclusiveFilterList()
    {
        return exclusiveFilterList;
    }

    public Vector getConfiguredAssistantIDs()
    {
        return configuredAssistantIDs;
    }

    public boolean getMobileManager()
    {
        return mobileManager;
    }

    public int getDeviceType()
    {
        return deviceType;
    }

    /**
     * Changes only this object; the new value reaches the directory when the record is written,
     * for example through UpdateUserDeviceType.
     */
    public void setDeviceType(int deviceType)
    {
        this.deviceType = deviceType;
    }

    public boolean hasDevice()
    {
        return deviceType == DEVICE;
    }

    public boolean hasDeviceProfile()
    {
        return deviceType == DEVICE_PROFILE;
    }
}
