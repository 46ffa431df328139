// Stand-in for the platform directory library's DirConfigParamRecord (package DirUser): the value of one
// named blob of a user.
package DirUser;

public class DirConfigParamRecord
{
    private final byte[] binaryValue;

    DirConfigParamRecord(byte[] binaryValue)
    {
        this.binaryValue = binaryValue;
    }

    public byte[] getBinaryValue()
    {
        return binaryValue;
    }
}
