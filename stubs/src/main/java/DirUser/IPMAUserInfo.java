// Stand-in for the platform directory library's IPMAUserInfo (package DirUser): a manager or assistant
// entry with its name, locale and blobs (blob name -> DirConfigParamRecord).
package DirUser;

import java.util.Hashtable;

public class IPMAUserInfo
{
    private final UserHandle userHandle;
    private final String name;
    private final String locale;
    private final Hashtable blobDataTable;

    IPMAUserInfo(UserHandle userHandle, String name, String locale, Hashtable blobDataTable)
    {
        this.userHandle = userHandle;
        this.name = name;
        this.locale = locale;
        this.blobDataTable = blobDataTable;
    }

    public UserHandle getUserHandle()
    {
        return userHandle;
    }

    public String getName()
    {
        return name;
    }

    public String getLocale()
    {
        return locale;
    }

    public Hashtable getBlobDataTable()
    {
        return blobDataTable;
    }

    public String toString()
    {
        return userHandle.getUserId();
    }
}
