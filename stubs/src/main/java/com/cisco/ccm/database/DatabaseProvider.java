// Stand-in for the platform configuration-database library's DatabaseProvider: the calls the service
// makes on the configuration database (CMDatabase implements them).
package com.cisco.ccm.database;

import com.cisco.services.tracing.TraceManager;

import java.util.Properties;

public interface DatabaseProvider
{
    void initialize(int appID);

    void shutdown(int appID);

    void setTraceManager(TraceManager traceManager);

    String getMyNodeName() throws CMDBLException;

    boolean isServiceActivated(int appID, String nodeName) throws CMDBLException;

    Properties getServiceParameters(int appID, String nodeName) throws CMDBLException;

    Properties getTraceParameters(int appID, String nodeName) throws CMDBLException;

    boolean addTraceParamsListener(int appID, TraceParamsListener listener);

    void removeTraceParamsListener(int appID, TraceParamsListener listener);

    boolean addDialRulesListener(int appID, DialRulesListener listener);

    void removeDialRulesListener(int appID, DialRulesListener listener);

    String[] GetAllUserInfoDB() throws CMDBLException;

    String GetUserInfoDB(String userID) throws CMDBLException;

    void InsertManagerDB(String userID, boolean watchOn, boolean dndOn, boolean filterOn, boolean sacOn,
            int filterType) throws CMDBLException;

    void InsertAssistantDB(String userID, boolean callPlaneOverwrite, boolean smartSort) throws CMDBLException;

    void RemoveUserDB(String userID) throws CMDBLException;

    void UpdateUserWatchOn(String userID, boolean on) throws CMDBLException;

    void UpdateUserDNDOn(String userID, boolean on) throws CMDBLException;

    void UpdateUserFilterOn(String userID, boolean on) throws CMDBLException;

    void UpdateUserSACOn(String userID, boolean on) throws CMDBLException;

    void UpdateUserFilterType(String userID, int filterType) throws CMDBLException;

    void UpdateUserSmartSortEnabledOn(String userID, boolean on) throws CMDBLException;

    void UpdateUserCallPlaneOverwriteOn(String userID, boolean on) throws CMDBLException;

    int GetDeviceType(String deviceName) throws CMDBLException;

    String[] GetVoiceMailPilot(String[] dns) throws CMDBLException;

    String GetEnterpriseDefaultUserLocale() throws CMDBLException;
}
