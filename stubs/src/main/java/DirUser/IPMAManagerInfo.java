// Stand-in for the platform directory library's IPMAManagerInfo (package DirUser): a manager entry and
// the user IDs of its assistants.
package DirUser;

import java.util.Hashtable;
import java.util.Vector;

public class IPMAManagerInfo extends IPMAUserInfo
{
    private final Vector assistantsList;

    IPMAManagerInfo(UserHandle userHandle, String name, String locale, Hashtable blobDataTable, Vector assistantsList)
    {
        super(userHandle, name, locale, blobDataTable);
        this.assistantsList = assistantsList;
    }

    public Vector getAssistantsList()
    {
        return assistantsList;
    }
}
