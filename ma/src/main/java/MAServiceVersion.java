/**
 * Builds one version string in a static initializer from constant parts and returns it from
 * toString. main prints it after a product label, and the getters return the single parts.
 */
public class MAServiceVersion
{
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 1;
    private static final int REVISION_NUMBER = 1;
    private static final int BUILD_NUMBER = 1;
    private static final String BUILD_DESCRIPTION = "Release";
    private static final String strVersion;
    static
    {
        final StringBuffer buf = new StringBuffer();

        buf.append(MAJOR_VERSION);
        buf.append('.');
        buf.append(MINOR_VERSION);
        buf.append('(');
        buf.append(REVISION_NUMBER);
        buf.append('.');
        buf.append(BUILD_NUMBER);
        buf.append(')');

        if (! "Release".equals(""))
        {
            buf.append(' ');
            buf.append(BUILD_DESCRIPTION);
        }

        // With the constants as set, the result is "1.1(1.1) Release", in the form
        // major.minor(revision.build) followed by the description.
        strVersion = buf.toString();
    }

    public static void main(final String[] args)
    {
        System.out.print("Cisco IP Manager Assistant Service version ");
        // Printing the instance calls toString, so the precomputed string follows the label on the
        // same line.
        System.out.println(new MAServiceVersion());
    }

    public MAServiceVersion() {}

    public int getMajorVersion()
    {
        return MAJOR_VERSION;
    }

    public int getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public int getRevisionNumber()
    {
        return REVISION_NUMBER;
    }

    public int getBuildNumber()
    {
        return BUILD_NUMBER;
    }

    public String getBuildDescription()
    {
        return BUILD_DESCRIPTION;
    }

    public String toString()
    {
        return strVersion;
    }
}
