// Stand-in for the platform directory library's UserHandle (package DirUser): names one directory user.
package DirUser;

public class UserHandle
{
    private final String userId;

    public UserHandle(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }

    public String toString()
    {
        return userId;
    }
}
