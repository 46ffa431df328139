// Stand-in for the platform directory library's IPMAAssistantInfo (package DirUser): an assistant entry.
package DirUser;

import java.util.Hashtable;

public class IPMAAssistantInfo extends IPMAUserInfo
{
    IPMAAssistantInfo(UserHandle userHandle, String name, String locale, Hashtable blobDataTable)
    {
        super(userHandle, name, locale, blobDataTable);
    }
}
