// Stand-in for the platform directory library's IPMAInfo (package DirUser): the managers and assistants
// found, each table keyed by user ID.
package DirUser;

import java.util.Hashtable;

public class IPMAInfo
{
    private final Hashtable managerInfoTable = new Hashtable();
    private final Hashtable assistantInfoTable = new Hashtable();

    IPMAInfo()
    {
    }

    public Hashtable getManagerInfoTable()
    {
        return managerInfoTable;
    }

    public Hashtable getAssistantInfoTable()
    {
        return assistantInfoTable;
    }
}
