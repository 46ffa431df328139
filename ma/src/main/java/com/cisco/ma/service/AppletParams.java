/*
 * Holds connection settings for a primary and a backup Sculpin server, plus two intervals. The
 * constructor fills them in, and getters read them.
 */
package com.cisco.ma.service;

public class AppletParams
{
    /**
     * The fields are public, so callers can change them directly as well as through the setter and
     * getters.
     */
    public String primarySculpinServer;
    public int    primarySculpinServerPortNumber;
    public String backupSculpinServer;
    public int    backupSculpinServerPortNumber;
    /**
     * The intervals are stored as given; no range check or unit conversion happens here.
     */
    public long   heartbeatInterval;
    public long   requestTimeoutInterval;
    
    public AppletParams(String primaryServer, int primaryServerPort, String backupServer, int backupServerPort, long heartbeatInterval, long requestTimeoutInterval)
    {
        this.primarySculpinServer = primaryServer;
        this.primarySculpinServerPortNumber = primaryServerPort;
        this.backupSculpinServer = backupServer;
        this.backupSculpinServerPortNumber = backupServerPort;
        this.heartbeatInterval = heartbeatInterval;
        this.requestTimeoutInterval = requestTimeoutInterval;
    }
    
    /**
     * Only the primary server name has a setter; its port and the other values change only through
     * the public fields.
     */
    public void setPrimarySculpinServer(String primarySculpinServer)
    {
        this.primarySculpinServer = primarySculpinServer;
    }
      
    public String getPrimarySculpinServer()
    {
        return primarySculpinServer;
    }
    
    public int getPrimarySculpinServerPortNumber()
    {
        return primarySculpinServerPortNumber;
    }
    
    public String getBackupSculpinServer()
    {
        return backupSculpinServer;
    }
    
    public int getBackupSculpinServerPortNumber()
    {
        return backupSculpinServerPortNumber;
    }
    
    public long getHeartbeatInterval()
    {
        return heartbeatInterval;
    }
    
    public long getRequestTimeoutInterval()
    {
        return requestTimeoutInterval;
    }
}
