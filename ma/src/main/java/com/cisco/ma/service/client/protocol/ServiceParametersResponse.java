/*
 * Returns the service parameters: an array of backup server strings and two integer intervals,
 * packed into a Response built with the constant 76 and a sequence number.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class ServiceParametersResponse extends Response
{
    public String[] backupServers;
    /**
     * No units are set anywhere in this class; both ints are stored as given, with no range check,
     * so zero or negative values pass through.
     */
    public int      heartbeatInterval;
    public int      requestTimeoutInterval;

    public ServiceParametersResponse()
    {
        super(76);
    }

    public ServiceParametersResponse(int sequenceNumber, String[] backupServers, int heartbeatInterval,
                                     int requestTimeoutInterval)
    {
        super(76, sequenceNumber);
        // The array reference is kept as passed; a null array stays null.
        this.backupServers = backupServers;
        this.heartbeatInterval = heartbeatInterval;
        this.requestTimeoutInterval = requestTimeoutInterval;
    }
    
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(ServiceParametersResponse.cachedClass == null ? ServiceParametersResponse.cachedClass = classForName("com.cisco.ma.service.client.protocol.ServiceParametersResponse") : ServiceParametersResponse.cachedClass);

	Field[] getSerializableFields()
	{
	    return serializableFields;
	}

    static Class cachedClass;
    
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);       
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
