/*
 * Base for ManagerData and AssistantData: identity, device, intercom and shortcut fields set once
 * in the constructor, plus a line mode that MAData_Interface fills in from ServiceData. The
 * constructor is package-private, so subclasses must be in this package.
 */
package com.cisco.ma.dirdata;

import DirUser.UserHandle;

/**
 * What the directory holds for one manager or assistant. The line mode is -1 until the user's
 * ServiceData says Proxy or Shared.
 */
public abstract class UserData
{
    /**
     * parse sets Proxy or Shared from the LineMode attribute, and write maps them back. -1 is
     * written as an empty LineMode and read back as -1.
     */
    static final int LINE_MODE_NOT_POPULATED = -1;
    static final int LINE_MODE_PROXY         = 0;
    static final int LINE_MODE_SHARED        = 1;

    private final String            userID;
    private final UserHandle        userHandle;
    private final String            name;
    private final String            language;
    private final String            deviceName;
    private final String            intercomDN;
    private final String            shortcutKeys;
    private final TargetDestination intercomTarget;

    /**
     * Package-visible so parse and UpdateUser can set it after construction.
     */
    int lineMode = LINE_MODE_NOT_POPULATED;

    UserData(String userID, UserHandle userHandle, String name, String deviceName, String intercomDN,
             String language, String shortcutKeys, TargetDestination intercomTarget)
    {
        this.userID         = userID;
        this.userHandle     = userHandle;
        this.name           = name;
        this.deviceName     = deviceName;
        this.intercomDN     = intercomDN;
        this.language       = language;
        this.shortcutKeys   = shortcutKeys;
        this.intercomTarget = intercomTarget;
    }

    public abstract boolean isManagerData();

    public abstract boolean isAssistantData();

    public String getUserID()
    {
        return userID;
    }

    public UserHandle getUserHandle()
    {
        return userHandle;
    }

    public String getName()
    {
        return name;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public String getIntercomDN()
    {
        return intercomDN;
    }

    public String getShortcutKeys()
    {
        return shortcutKeys;
    }

    public TargetDestination getIntercomTarget()
    {
        return intercomTarget;
    }

    public int getLineMode()
    {
        return lineMode;
    }

    public boolean isProxyLineMode()
    {
        // False both for Shared and for the unset value -1.
        return lineMode == LINE_MODE_PROXY;
    }
}
