// Stand-in for the platform directory library's DirUserInfo (package DirUser): one entry of a user list.
package DirUser;

public class DirUserInfo
{
    private final String userId;

    public DirUserInfo(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }
}
