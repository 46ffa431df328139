/*
 * Holds an assistant's directory record as MAData_Interface builds it from the ServiceData and
 * DeviceData blobs. The immediate divert target, the lines that cover managers and the primary
 * line are fixed at construction. The console settings text is set afterwards through
 * setSettingsData, and write() stores it back URL-encoded.
 */
package com.cisco.ma.dirdata;

import DirUser.UserHandle;

import java.util.Vector;

/**
 * An assistant's directory record. settingsData is the desktop console's own settings text,
 * stored as given.
 */
public class AssistantData extends UserData
{
    private final TargetDestination immediateDivertTarget;
    /**
     * Elements are AsstLineInfo objects; write() casts each one to that type, and a null Vector
     * writes a DeviceData with no Line elements.
     */
    private final Vector            asstLineInfo;
    private final String            primaryDN;
    /**
     * Starts as "" so a record never given settings writes an empty Settings attribute rather than
     * a null one.
     */
    private       String            settingsData = "";

    public AssistantData(String userID, UserHandle userHandle, String name, String deviceName,
                         String intercomDN, String language, String shortcutKeys,
                         TargetDestination intercomTarget, TargetDestination immediateDivertTarget,
                         Vector asstLineInfo, String primaryDN)
    {
        super(userID, userHandle, name, deviceName, intercomDN, language, shortcutKeys, intercomTarget);
        this.immediateDivertTarget = immediateDivertTarget;
        this.asstLineInfo          = asstLineInfo;
        this.primaryDN             = primaryDN;
    }

    public boolean isManagerData()
    {
        return false;
    }

    public boolean isAssistantData()
    {
        return true;
    }

    public TargetDestination getImmediateDivertTarget()
    {
        return immediateDivertTarget;
    }

    public Vector getAsstLineInfo()
    {
        return asstLineInfo;
    }

    public String getPrimaryDN()
    {
        return primaryDN;
    }

    /**
     * parse calls this right after construction, passing the URL-decoded Settings attribute; a
     * missing attribute arrives as "".
     */
    public void setSettingsData(String settingsData)
    {
        this.settingsData = settingsData;
    }

    public String getSettingsData()
    {
        return settingsData;
    }
}
