/*
 * Holds the IPMA service's shared static state: settings read from the database provider and the
 * Windows registry, a cache of manager and assistant objects, and trace and dial-rule settings
 * kept current by change listeners. initialize must run first. It creates or reuses the database
 * provider, finds the local address and node, checks that the service is activated and that this
 * host is a configured server, then loads the credentials, default locale and trace parameters.
 * initializeMADataInterface separately opens the directory interface and loads dial rules. getUser
 * returns cached users or builds a Manager or Assistant from directory data merged with its
 * database record, caching it under a lowercased ID and giving it a queue from a round-robin pool
 * of CTI operation threads.
 */
package com.cisco.ma.service;

import DirUser.DirConfigParamRecord;
import DirUser.DirUserInfo;
import DirUser.DirUser_2;
import DirUser.IPMAInfo;
import DirUser.IPMAManagerInfo;
import DirUser.IPMAUserInfo;
import DirUser.UserHandle;

import com.cisco.ccm.database.CMDBLException;
import com.cisco.ccm.database.CMDatabase;
import com.cisco.ccm.database.DatabaseProvider;
import com.cisco.ccm.database.DialRulesListener;
import com.cisco.ccm.database.TraceParamsListener;
import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ma.dirdata.AssistantData;
import com.cisco.ma.dirdata.DialRule;
import com.cisco.ma.dirdata.DialRulesManager;
import com.cisco.ma.dirdata.MAData_Interface;
import com.cisco.ma.dirdata.MADirException;
import com.cisco.ma.dirdata.ManagerData;
import com.cisco.ma.dirdata.TargetDestination;
import com.cisco.ma.dirdata.UserData;
import com.cisco.services.tracing.TraceWriter;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;
import com.ice.jni.registry.RegistryValue;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public final class MAData
{
    /**
     * Floors applied in ServiceParameters after each configured value has been multiplied by 1000;
     * a product below its floor is replaced by the floor.
     */
    public    final static int        DESKTOP_HEARTBEAT_MIN    = 10;
    public    final static int        REQUEST_TIMEOUT_MIN      = 10;
    public    final static int        RNA_TIMEOUT_MIN          = 5;

    /**
     * Bit positions, not masks: getMask shifts 1 left by these, giving 1, 2 and 4. Those masks are
     * tested against the userCategories bit field when device-type monitoring is on.
     */
    public    final static int        MASK_IPMA                = 0;
    public    final static int        MASK_CTI                 = 1;
    public    final static int        MASK_CHANGE_LOG          = 2;

    /**
     * Compared with TraceParameters.traceLevel by getTraceLevel; any other level is reported as
     * Debug.
     */
    public    final static int        TRACE_LEVEL_NONE         = 0;
    public    final static int        TRACE_LEVEL_ERROR        = 1;

    /**
     * Shared database provider. initialize creates it only when it is null, so a provider set
     * beforehand or left by an earlier run is reused until clearServiceParams shuts it down and
     * clears it.
     */
    public  static DatabaseProvider         dbProvider                = null;
    /**
     * Directory access object, created by initializeMADataInterface and released by
     * uninitializeMADataInterface. It is null outside that window, and every method that reads or
     * writes directory data needs it set.
     */
    private static MAData_Interface         maDataInterface           = null ;
    /**
     * User cache keyed by the user ID folded to lower case, so lookups ignore case. addUser fills
     * it; getUser, createDNVector, PopulateUserObjectsVoiceMail and getAllUsers read it.
     */
    private static Hashtable                userIdToUserObjectHash    = new Hashtable(500);
    /**
     * Maps a line DN to its voice-mail DN. setVMDN fills it, PopulateUserObjectsVoiceMail copies
     * its values onto users and clearVMData empties it.
     */
    private static Hashtable                dntoVMDNHash              = new Hashtable(500);
    /**
     * Maps a lowercased user ID to that user's whole raw database record.
     * createUserIDtoUserInfoDBHash builds it in bulk, and while startup is in progress
     * getManagerFromDB and getAssistantFromDB read from it instead of querying the database once
     * per user.
     */
    private static Hashtable                userIDtoUserInfoDBHash    = new Hashtable(500);

    /**
     * Both set by initialize. The address text is compared with the configured server addresses,
     * and the node name scopes the database reads of service activation, service parameters and
     * trace parameters.
     */
    private static String                   localHostAddress      = null;
    private static String                   localNodeName         = null;
    /**
     * serviceParameters survives uninitialize and is dropped only by clearServiceParams, so a
     * later initialize reuses its cached Properties. traceParameters is rebuilt on every
     * initialize.
     */
    private static ServiceParameters        serviceParameters     = null;
    private static TraceParameters          traceParameters       = null;
    /**
     * Created and loaded by initializeMADataInterface; applyDialRulesTo dereferences it, so
     * translation needs that call first.
     */
    private static DialRules                dialRules             = null;

    /**
     * Registry key path and value names read by initialize through getValueFromRegistry. The path
     * must begin with one of the hive prefixes that method recognises.
     */
    public  static final String             REG_PATH              = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Cisco Systems, Inc.\\Directory Configuration\\AppUsers\\IPMASysUser";
    public  static final String             REG_USER              = "UserID";
    public  static final String             REG_PASSWD            = "Password";
    /**
     * CTI application credentials set in initialize, the password after passing through
     * decryptPassword. uninitialize resets both to null.
     */
    public  static       String             ctiUserName           = null;
    public  static       String             ctiPassword           = null;

    public static  final String             tracePath             = "c:\\program files\\cisco\\trace";
    /**
     * Written after each caller ID in a stored filter string. On the way back StringTokenizer
     * treats each of its three characters as a separate delimiter, so an ID containing any of them
     * is split into pieces.
     */
    private static       String             filterSeparator       = "~&^";

    /**
     * Pool size and next array index used by getCTIOperationQueue; setCTIOperationThreadGroup
     * replaces all three together. The counter starts at 1 because index 0 is never handed out.
     */
    private static int  NUM_CTIOPERATION_THREADS  = 10;
    private static int  COUNTER_CTIOPERATION_THREADS = 1;
    private static ThreadGroup ctiOperationThreadGroup = null;
    /**
     * Replaced in initialize by the result of getDefaultUserLocale; this literal only stands if
     * initialize has not reached that step.
     */
    private static String defaultLanguage = "English United States";

    /**
     * Lowercased device name to assistant user ID, letting an event on a device find its
     * assistant. addUser, removeUser, addAssistantDeviceName and the assistant branches of
     * getUserForDirDB keep it up to date.
     */
    private static Hashtable deviceNameToUserId = new Hashtable(500);

    /**
     * Runs startup in a fixed order, each step relying on earlier ones: the provider must exist to
     * read the node name, the node name scopes the activation and parameter reads, and
     * IsPrimaryServer needs localHostAddress and the service parameters both set. Each failure is
     * traced and becomes InitFailedException, except an inactive service or a missing service
     * parameter, which surface as NotConfiguredException. Trace listener registration comes last,
     * so change notifications can arrive only after the trace fields hold complete values.
     */
    public static void initialize() throws InitFailedException, NotConfiguredException
    {
    	// A provider that already exists is kept as is. A new one is initialized for the IPMA
    	// application before any other database call is made on it.
    	if (dbProvider==null) {
    		dbProvider = new CMDatabase();
            dbProvider.initialize(MAServiceImpl.IPMA_APP_ID);
    	}
    	else {
    		MAServiceImpl.initTracePrintln("MAData.initialize(): Using already initialized dbProvider object");
    	}
    	
    	 // Service parameters are cached across repeated runs of this sequence. That is why the
    	 // trace message says changed values need a restart to be read again.
    	 if (serviceParameters==null) {
             serviceParameters = new ServiceParameters();
    	 }
    	 else {
    		 MAServiceImpl.initTracePrintln("MAData.initialize(): Using already initialized serviceParams object..change in service params needs tomcat restart");   		 
    	 } 
         // Trace parameters are always rebuilt and re-read, unlike service parameters, so trace
         // changes do take effect on a reinitialize.
         traceParameters = new TraceParameters();

        try
        {
            InetAddress local = InetAddress.getLocalHost();
            localHostAddress  = local.getHostAddress();
        }
        catch (UnknownHostException e)
        {
            MAServiceImpl.initTracePrintln("MAData.initialize(): InetAdress.getLocalHost() failed: " + e.toString());
            MAServiceImpl.initTracePrintln(e);
            throw new InitFailedException("Unable to get local host IP address");
        }

        try
        {
            localNodeName = dbProvider.getMyNodeName();
        }
        catch (CMDBLException cmdbe)
        {
            MAServiceImpl.initTracePrintln("MAData.initialize(): Unable to get my node name");
            throw new InitFailedException("Unable to get my node name");
        }

        try
        {
            // The NotConfiguredException thrown here is not a CMDBLException, so the catch below
            // does not convert it and it reaches the caller unchanged.
            if (!dbProvider.isServiceActivated(MAServiceImpl.IPMA_APP_ID, localNodeName))
            {
                MAServiceImpl.initTracePrintln("MAData.initialize(): IPMA not activated on this node");
                throw new NotConfiguredException("IPMA not activated on this node");
            }
        }
        catch (CMDBLException cmdbe)
        {
            MAServiceImpl.initTracePrintln("MAData.initialize(): Unable to get service activation");
            throw new InitFailedException("Unable to get service activation");
        }

        try
        {
            // Fills the public fields of serviceParameters. A missing key raises
            // NotConfiguredException, which is rethrown below with its text included.
            serviceParameters.getServiceParameters();
        }
        catch (CMDBLException cmdbe)
        {
            MAServiceImpl.initTracePrintln("MAData.initialize(): Unable to read service parameters");
            throw new InitFailedException("Unable to read service params");
        }
        catch (NotConfiguredException ne)
        {
            MAServiceImpl.initTracePrintln("MAData.initialize(): service parameters not configured "+ne.toString());
            throw new NotConfiguredException(" IPMA service params not configured "+ne.toString());
        }

        // Only a host whose local address text equals the configured primary or backup address may
        // run the service.
        if (!IsPrimaryServer() && !IsBackupServer())
        {
            MAServiceImpl.initTracePrintln("MAData.initialize(): Not a configured Cisco IPMA Server");
            throw new InitFailedException("Not a configured Cisco IPMA Server");
        }


        try
        {
            // IllegalArgumentException, raised for an unrecognised hive prefix, is caught ahead of
            // the general Exception, though both paths trace the cause and end in the same
            // InitFailedException.
            ctiUserName       =   getValueFromRegistry(REG_PATH, REG_USER);
            ctiPassword       =   decryptPassword(getValueFromRegistry(REG_PATH, REG_PASSWD));
        }
        catch (IllegalArgumentException ex)
        {
            MAServiceImpl.initTracePrintln("MAData.initialize(): IllegalArgumentException :Unable to find registry entry for AppUserID/Password"+ex.toString());
            MAServiceImpl.initTracePrintln(ex);
            throw new InitFailedException("Unable to find registry entry for AppUserID/Password");

        }
        catch (Exception ex)
        {
            MAServiceImpl.initTracePrintln("MAData.initialize(): Unable to find registry entry for AppUserID/Password"+ex.toString());
            MAServiceImpl.initTracePrintln(ex);
            throw new InitFailedException("Unable to find registry entry for AppUserID/Password");
        }


        // Cannot fail: getDefaultUserLocale falls back to its literal locale when the database
        // read returns null or throws.
        defaultLanguage  = getDefaultUserLocale();

        try
        {
            traceParameters.getTraceParameters();
        }
        catch (CMDBLException cmdbe)
        {
            MAServiceImpl.initTracePrintln("MAData.initialize(): Unable to read trace parameters");
            throw new InitFailedException("Unable to read trace parameters");
        }
        
        // Registers this TraceParameters object so later changes call its traceParamsChanged.
        // uninitialize must unregister this same object.
        traceParameters.registerParamsChanged();
    }

    /**
     * Undoes initialize's listener registration and clears the local address and credentials. It
     * leaves dbProvider and serviceParameters in place; clearServiceParams drops those. It must
     * not run twice in a row, since the first call sets traceParameters to null and the second
     * would dereference it.
     */
    public static void uninitialize()
    {
        traceParameters.unregisterParamsChanged();

        traceParameters = null;

        traceParameters = null;
        localHostAddress = null;
        ctiUserName = null;
        ctiPassword = null;
        
    }
    
    /**
     * Drops the cached service parameters and shuts the provider down, so the next initialize
     * builds and initializes a fresh provider and reads the parameters again. A second call
     * without an initialize in between would find dbProvider null.
     */
    public static void clearServiceParams() {
    	serviceParameters = null;
    	dbProvider.shutdown(MAServiceImpl.IPMA_APP_ID);
    	dbProvider = null;
    }

    /**
     * Creates the directory interface with the trace manager and the data debug flag, then loads
     * dial rules and registers for change notification. A failed dial-rule read is only traced, so
     * registration still happens and a later change notification can still fill the rules. Any
     * other exception is traced and swallowed, which can leave dialRules created but not
     * registered.
     */
    public static void initializeMADataInterface(TraceModuleImpl trace) throws MADirException
    {
        maDataInterface  = new MAData_Interface(3, trace.getTraceManager(),
                                                trace.dataDebugTraceEnabled());
        try
        {
            dialRules = new DialRules();
            try
            {
                dialRules.getDialRules();
            }
            catch (MADirException e)
            {
                if (MAServiceImpl.trace != null){
                    MAServiceImpl.trace.errorTrace( " MADir exception while reading Dial Rules from Directory " + e);
                }
            }
            dialRules.registerDialRulesChanged();
        }
            catch (Exception e)
            {
                if(MAServiceImpl.trace != null)
                {
                    MAServiceImpl.trace.errorTrace(" Exception in initializeMADataInterface() " + e);
                }
            }
    }

    /**
     * Unregisters dial rules before releasing the directory interface, since a dial-rule reload
     * reads through maDataInterface. Each part is guarded by a null check, so a repeated call
     * skips what is already released.
     */
    public static void uninitializeMADataInterface()
    {
        if (dialRules != null)
        {
            dialRules.unregisterDialRulesChanged();
            dialRules = null;
        }
        if (maDataInterface != null )
        {
            maDataInterface.UnInit();
            maDataInterface   = null;
        }

    }

    /**
     * Records the voice-mail DN for one line DN; a later call for the same DN overwrites it. Users
     * only see the value after PopulateUserObjectsVoiceMail runs. Neither argument may be null,
     * because Hashtable rejects null keys and values.
     */
    public static void setVMDN(String DN, String vmDN)
    {
            dntoVMDNHash.put(DN, vmDN) ;
    }

    public static Vector createDNVector()
    {
        User              u               = null;
        String[]          lines           = null;
        int               index           = 0;
        Vector dnVector;

        Hashtable h      =  (Hashtable)userIdToUserObjectHash.clone();
        if (h == null)
        {
            MAServiceImpl.trace.errorTrace("createDNVector: userIdToUserObjectHashhas no entries or error in copying the hashtable"); 
            return null;
        }
        if(MAServiceImpl.trace.dataDebugTraceEnabled())
        {
            MAServiceImpl.trace.dataDebugTrace("createDNVector: Found ["+h.size()+"] entries in the hashtable");
        }

        Enumeration e    =  h.elements();


        // Starts with room for one DN per user and grows by 15 percent of the user count: 100
        // users give capacity 100 and increment 15. Fewer than 7 users give an increment of 0, and
        // Vector then doubles its capacity when full.
        dnVector = new Vector(h.size(), (int) (0.15 * h.size()));

        while (e.hasMoreElements())
        {
                u = (User)e.nextElement();
                // Assistants and managers keep their lines behind different getters, so the type
                // test picks which one to call.
                if (u.isAssistant())
                {
                        lines = ((Assistant)u).getAsstLineNumbers();
                }
                else if (u.isManager())
                {
                        lines = ((Manager)u).getMgrLineNumbers();
                }
                // A user with no lines is skipped entirely; null entries inside a non-empty array
                // are skipped one by one below.
                if (lines == null || lines.length == 0)
                {
                        continue;
                }

                for (index = 0; index < lines.length; index++)
                {
                    if (lines[index] == null)
                    { 
                        continue;
                    }
                    // Keeps the vector free of duplicates, since a DN shared between a manager and
                    // an assistant would otherwise appear twice.
                    if ( !dnVector.contains(lines[index]) )
                    {
                        dnVector.addElement(lines[index]);
                    }
                }

        }
        
        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace("DN Vector" + dnVector.toString());
        return dnVector;
    }

	/**
	 * Copies voice-mail DNs from dntoVMDNHash onto the matching lines of each cached user,
	 * assistants and managers alike. Lines with no mapping keep whatever voice-mail value they
	 * already had. It enumerates the live cache rather than a copy, so it expects setVMDN to have
	 * been called for all lines first.
	 */
	public static void PopulateUserObjectsVoiceMail()
	{
				User              u               = null;
				String[]          lines           = null;
				int               index           = 0;

				Enumeration e    =  userIdToUserObjectHash.elements();

		while (e.hasMoreElements())
		{
				u = (User)e.nextElement();
				if (u.isAssistant())
				{
						lines = ((Assistant)u).getAsstLineNumbers();
						if (lines == null || lines.length == 0)
						{
								continue;
						}

						for (index = 0; index < lines.length; index++)
						{
								if (lines[index] == null)
								{
										 continue ;
								}
								if (dntoVMDNHash.containsKey(lines[index]))
								{
										((Assistant)u).setVM(lines[index], (String)dntoVMDNHash.get(lines[index]));
								}
					}
				}
				else if (u.isManager())
				{
						lines = ((Manager)u).getMgrLineNumbers();
						if (lines == null || lines.length == 0)
						{
								continue;
						}

						for (index = 0; index < lines.length; index++)
						{
								if (lines[index] == null)
								{
										continue ;
								}
								if (dntoVMDNHash.containsKey(lines[index]))
								{
										((Manager)u).setVM(lines[index], (String)dntoVMDNHash.get(lines[index]));
								}
						}
				}
		}
	}

    /**
     * Empties only the DN-to-voice-mail map; values already copied onto users stay on them.
     */
    public static void clearVMData()
    {
        dntoVMDNHash.clear();
    }

    /**
     * Stores a raw database record under the lowercased ID. The first record seen for an ID wins,
     * so later duplicates in the bulk result are ignored; a null ID or record is dropped.
     */
    private static void setUserIDtoUserInfoDBHash(String userID, String info)
    {
        if (userIDtoUserInfoDBHash != null && userID != null && info != null )
        {
            // Upper then lower case folds the ID to the same lower form used for every cache key,
            // so JSmith and jsmith share one entry.
            String lowerUserID = userID.toUpperCase().toLowerCase();
            if ( !userIDtoUserInfoDBHash.containsKey(lowerUserID) )
            {
                userIDtoUserInfoDBHash.put(lowerUserID, info) ;
            }
        }
    }

    /**
     * Returns the raw record for an ID given in any case, or null when the ID is null or has no
     * record.
     */
    public static String getUserIDtoUserInfoDBHash(String userID)
    {
        if (userIDtoUserInfoDBHash != null && userID != null)
        {
            String lowerUserID = userID.toUpperCase().toLowerCase();
            if (userIDtoUserInfoDBHash.containsKey(lowerUserID))
            {
                return (String)userIDtoUserInfoDBHash.get(lowerUserID);
            }
        }
        return null;
    }
    

    /**
     * Bulk-loads every user's database record so startup can build users without one query each. A
     * failed read is traced and leaves the map as it was. Records are added on top of what the map
     * already holds, since it is never cleared here, and an ID already present keeps its older
     * record.
     */
    public static void createUserIDtoUserInfoDBHash()
    {
        String[] users = null;
        try
        {
            users = dbProvider.GetAllUserInfoDB();
        }
        catch (Exception me)
        {
            MAServiceImpl.trace.errorTrace("createUserIDtoUserInfoDBHash: Failed to get Data from DB: Exception:"+me.getMessage());
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(me);
            }
        }

        if (users != null )
        {
            String userID = null;
            for (int index =0; index < users.length ; index++)
            {
                // A record without a bar makes indexOf return -1, so substring throws; the catch
                // skips only that record and the loop goes on.
                try
                {
                    // each record starts with the user ID, terminated by '|'
                    userID = users[index].substring(0,users[index].indexOf('|'));
                    setUserIDtoUserInfoDBHash(userID, users[index]);
                }
                catch (IndexOutOfBoundsException e)
                {
                    MAServiceImpl.trace.errorTrace("createUserIDtoUserInfoDBHash: IndexOutOfBoundsException:"+e.getMessage());
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace(e);
                    }
                }
            }
            if (userIDtoUserInfoDBHash != null)
            {
                if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                {
                    MAServiceImpl.trace.serviceDebugTrace("userIDtoUserInfoDBHash size["+userIDtoUserInfoDBHash.size()+"]");
                    MAServiceImpl.trace.serviceDebugTrace("Elements["+userIDtoUserInfoDBHash+"]");
                }
            }
        }
        else
        {
            MAServiceImpl.trace.errorTrace("createUserIDtoUserInfoDBHash: No user data found in DB");
        }
    }

    /**
     * The locale name as read by initialize; the overload below converts it into another format.
     */
    public static String getDefaultLanguage()
    {
        return defaultLanguage;
    }

    /**
     * Converts the default locale with localeMapper. If the mapper returns null for it, the
     * hard-coded English United States locale is converted instead, and that result is returned
     * even if it is also null.
     */
    public static String getDefaultLanguage(int format)
    {
        String retString = MAServiceImpl.localeMapper.format(defaultLanguage, format);
        if (retString == null)
        {
            retString = MAServiceImpl.localeMapper.format("English United States", format);    
        }
        return retString;
    }

    /**
     * Installs the trace module globally and points the provider's tracing at the same manager, so
     * dbProvider must already exist.
     */
    public static void setTraceModule(TraceModuleImpl t)
    {
        MAServiceImpl.trace= t;
        dbProvider.setTraceManager(t.getTraceManager());
    }

    /**
     * Replaces the pool that getCTIOperationQueue draws from. The counter passed in is used
     * directly as the next array index, so it must be below the thread count.
     */
    public static void setCTIOperationThreadGroup (ThreadGroup _ctiOperationThreadGroup, int _NUM_CTIOPERATION_THREADS, int _COUNTER_CTIOPERATION_THREADS)
    {
        NUM_CTIOPERATION_THREADS = _NUM_CTIOPERATION_THREADS;
        COUNTER_CTIOPERATION_THREADS = _COUNTER_CTIOPERATION_THREADS;
        ctiOperationThreadGroup = _ctiOperationThreadGroup;
    }



   /**
    * Writes a manager's settings to the directory through maDataInterface.UpdateUser, where a
    * negative result means failure. Filter lists are flattened by getFilterInString, and the
    * argument after divertTarget is always a new empty TargetDestination. The cached Manager
    * object is not touched, and a null or empty ID is rejected before anything is written.
    */
   public static void UpdateManager( String              userID,
                               UserHandle          userHandle,
                               String              name,
                               String              deviceName,
                               String              intercomDN,
                               String              language,
                               String              shortcutKeys,
                               Vector              mgrLineInfo,
                               TargetDestination   intercomTarget,
                               TargetDestination   divertTarget,
                               String              defaultAssistant,
                               FilterList          filterInclusive,
                               FilterList          filterExclusive)
                                     
    throws MADataException
    {
        if(MAServiceImpl.trace.dataDebugTraceEnabled()) {
            MAServiceImpl.trace.dataDebugTrace("MAData:UpdateManager " + userID );
        }
        if(userID != null && (userID.compareTo("") != 0))
        {
            ManagerData am = new ManagerData(userID,
                                        userHandle,
                                        name,
                                        deviceName,
                                        intercomDN,
                                        language,
                                        shortcutKeys,
                                        mgrLineInfo,
                                        intercomTarget,
                                        divertTarget,
                                        new TargetDestination(),
                                        defaultAssistant,
                                        getFilterInString(filterInclusive),
                                        getFilterInString(filterExclusive));
            // A negative return is both traced and thrown, so callers see failure only as
            // MADataException and never see the raw code.
            if ( ( maDataInterface.UpdateUser(am) ) <  0)
            {
                MAServiceImpl.trace.errorTrace("Unable to update [Manager:"+userID+"]");
                throw new MADataException("Unable to update [Manager:"+userID+"]");
            }

                return;
        }
        else
        {
            throw new MADataException("Invalid user ID");
        }

    }


   /**
    * Same write pattern for assistants: build an AssistantData, send it with UpdateUser, and treat
    * a negative result as failure. The cache is not changed here either.
    */
   public static void UpdateAssistant(  String            userID,
                               UserHandle          userHandle,
                               String              name,
                               String              deviceName,
                               String              intercomDN,
                               String              language,
                               String              shortcutKeys,
                               TargetDestination   intercomTarget,
                               TargetDestination   immediateDivertTarget,
                               Vector              asstLineInfo,
                               String              primaryDN,
                               String           settingsData
                            )
                                                     
    throws MADataException
    {
        if(MAServiceImpl.trace.dataDebugTraceEnabled())
            MAServiceImpl.trace.dataDebugTrace("MAData:UpdateAssistant " + userID );

        if(userID != null && (userID.compareTo("") != 0))
        {
            AssistantData aa = new AssistantData(userID,
                                            userHandle,
                                            name,
                                            deviceName,
                                            intercomDN,
                                            language,
                                            shortcutKeys,
                                            intercomTarget,
                                            immediateDivertTarget,
                                            asstLineInfo,
                                            primaryDN );
            // settingsData is set after construction and before UpdateUser, so it travels with
            // this write.
            aa.setSettingsData( settingsData );
            if ( ( maDataInterface.UpdateUser(aa) ) <  0)
            {
                    MAServiceImpl.trace.errorTrace("Unable to update [Assistant:"+userID+"]");
                    throw new MADataException("Unable to update [Assistant:"+userID+"]");
            }

            return;
        }
        else
        {
            throw new MADataException("Invalid user ID");
        }

    }

    /**
     * Gives a manager the Assistant objects for each configured assistant ID, loading and caching
     * any not yet cached through getUser. IDs that fail to load, or that name a non-assistant, are
     * skipped one at a time so one bad ID doesn't stop the rest. The default assistant is resolved
     * the same way; if it is not an Assistant, the cast fails and the catch traces it.
     */
    public static void getAssistants(Manager mgr)
    {
    	
        Enumeration assistants = mgr.getConfiguredAssistantsUserIDs().elements();
        User user = null;
        while (assistants.hasMoreElements())
        {
            try
            {
                // getUser may go to the directory and database here and cache the result, so this
                // call can be slow for users not loaded yet.
                user = MAData.getUser((String)assistants.nextElement());
                if (user.isAssistant())
                    mgr.addAssistant ((Assistant)user);
            }
            catch (Exception e)
            {
                MAServiceImpl.trace.errorTrace("MAData:getAssistants:exception getting assistants:"+e.getMessage());
                if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                {
                    MAServiceImpl.trace.serviceDebugTrace(e);
                }
            }
        }
        // A null or empty default ID leaves the manager's default assistant as it was.
        String userID = mgr.getDefaultAssistantUserID();
        if (userID != null && userID.length() > 0)
        {
            try
            {
                user = MAData.getUser(userID);
                mgr.setDefaultAssistant ((Assistant)user);
                MAServiceImpl.trace.errorTrace("MAData:getAssistants: Default Assistant User ID " + user);
            }
            catch (Exception e)
            {
                MAServiceImpl.trace.errorTrace("MAData:getAssistants:exception getting default assistant:"+e.getMessage());
                if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                {
                    MAServiceImpl.trace.serviceDebugTrace(e);
                }
            }
        }
    }


    /**
     * Joins the filter's entries into one string, writing filterSeparator after each non-empty
     * one. Example: entries 1001 and 2002 give 1001~&^2002~&^. An empty list, or one whose entries
     * are all empty, gives null rather than an empty string.
     */
    private static String getFilterInString(FilterList f)
    {
        String filterStr = null;
        String currCLID = null;
        
        if(MAServiceImpl.trace.dataDebugTraceEnabled())
            MAServiceImpl.trace.dataDebugTrace("MAData:getFilterInString:");
        for(int i=0; i< f.size(); i++)
        {
            currCLID = f.elementAt(i).toString();
            if((!currCLID.equals("")) && (currCLID != null)) {
                if (filterStr != null)
                    filterStr = filterStr + currCLID + filterSeparator;
                else
                    filterStr = currCLID + filterSeparator;
            }
        }
        if(MAServiceImpl.trace.dataDebugTraceEnabled())
            MAServiceImpl.trace.dataDebugTrace("MAData:getFilterInString:FilterString" + filterStr);
        return filterStr;
    }

    /**
     * Splits a stored filter string back into a FilterList. StringTokenizer drops the empty token
     * left by the trailing separator, so 1001~&^2002~&^ becomes the two entries 1001 and 2002; a
     * lone ~, & or ^ inside an ID also splits it.
     */
    private static FilterList getFilterListFromString(String s)
    {
        FilterList f = new FilterList();

        if(MAServiceImpl.trace.dataDebugTraceEnabled())
        {
            MAServiceImpl.trace.dataDebugTrace("MAData:getFilterListFromString:FilterString" + s);
        }
        StringTokenizer st = new StringTokenizer(s,filterSeparator );
        while (st.hasMoreTokens())
        {
            String cStr = st.nextToken();
            if (cStr != null)
            {
                f.addElement(cStr);
            }
        }
        return f;
    }


    /**
     * Writes every cached user ID to the init trace. Being synchronized like addUser and
     * removeUser keeps those from changing the cache while it enumerates.
     */
    public static synchronized void dump() 
    {
        MAServiceImpl.initTracePrintln("--- Begin MAData ---");
        User user;
        if (!userIdToUserObjectHash.isEmpty()) 
        {
            MAServiceImpl.initTracePrintln("User Object Hash:");
            for (Enumeration e = userIdToUserObjectHash.elements(); e.hasMoreElements(); ) {
                user = (User) e.nextElement();
                MAServiceImpl.initTracePrintln("UserID = " + user.getUserID());
            }
        } else {
            MAServiceImpl.initTracePrintln("User Object Hash is empty");
        }
        MAServiceImpl.initTracePrintln("--- End MAData ---");
    }


    /**
     * Returns the cached user for an ID given in any case, or loads it from the directory and
     * database and caches it. A cache hit still assigns a fresh CTI operation queue and refetches
     * the CTI provider, so each lookup advances the round-robin counter. A null or empty ID, or a
     * loader result of null, raises UserNotFoundException; loader failures pass on as
     * MADataException. Synchronizing on the class keeps two concurrent misses for one ID from
     * loading it twice.
     */
    public static synchronized User getUser(String userID) throws MADataException, UserNotFoundException
    {
    	
        User user = null;

        if (userID == null)
        {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("UserID is null so throwing  UserNotFoundException -UserId is null-");
            }
            throw new UserNotFoundException("UserId is null");
        }
        if (userID.length() == 0)
        {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace("UserID is empty so throwing  UserNotFoundException -UserId is null-");
            }
            throw new UserNotFoundException("UserId is empty");
        }

        String lowerUserID = userID.toUpperCase().toLowerCase();


        if (userIdToUserObjectHash.containsKey(lowerUserID))
        {

            user = (User) userIdToUserObjectHash.get(lowerUserID);

            // Reassigning the queue on every hit spreads a user's CTI work across the pool over
            // time, not just at load.
            user.setCTIOperationQueue(getCTIOperationQueue());

            user.refetchCTIProvider();

            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(user + " found in user hash table");
            }
        }
        else
        {

            try
            {
                if ( MAServiceImpl.trace.serviceDebugTraceEnabled() )
                    MAServiceImpl.trace.serviceDebugTrace("Get [User:" + userID + "] from DB/Directory" );
                // Returns null for unknown users and for records not fully populated; both become
                // UserNotFoundException below.
                user = getUserForDirDB(userID);
                if (user == null)
                {
                    if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace("UserId"+userID+"not found in system. throwing UserNotFoundException");
                    }
                    throw new UserNotFoundException("UserId"+userID+"not found in system.");
                }
                // The user is cached only after a complete load, so a failed build leaves no
                // partial entry.
                addUser(user);
            }
            catch(MADataException mde)
            {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(mde);
                throw mde;
            }
        }


        return user;

    }

    /**
     * Puts the user in the cache under its lowercased ID, replacing any earlier object for that
     * ID, and gives it a CTI operation queue. Assistants are also indexed by device name, and a
     * null device name there throws NullPointerException.
     */
    public static synchronized void addUser(User user)
    {

        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("Adding " + user + " to user hash table");

        // The key is folded the same way getUser folds its argument; storing under the unfolded ID
        // would make the entry unreachable for other spellings.
        userIdToUserObjectHash.put(user.getUserID().toUpperCase().toLowerCase(), user);
        user.setCTIOperationQueue(getCTIOperationQueue());

        if (user.isAssistant())
            addAssistantDeviceName(user.getDeviceName().toLowerCase() , user.getUserID());


        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("user hash table size = " + userIdToUserObjectHash.size());

    }


    /**
     * Removes a user only if its lowercased ID is cached. For assistants the device-name entry
     * goes too, and any failure there, such as a missing device name, is ignored so the cache
     * removal still stands.
     */
    public static synchronized void removeUser(User user)
    {


        String lowerUserID = user.getUserID().toUpperCase().toLowerCase();
        if (userIdToUserObjectHash.containsKey(lowerUserID))
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace("Removing " + user + " from user hash table");

            userIdToUserObjectHash.remove(lowerUserID);

            try
            {
                // Runs after the cache removal, so the user is gone from the cache even if this
                // step throws.
                if (user.isAssistant()) {
                    deviceNameToUserId.remove(user.getDeviceName().toLowerCase());
                }
            }
            catch (Exception e) {
            }


            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace("user hash table size = " + userIdToUserObjectHash.size());
        }
            

    }

    /**
     * Finds the assistant registered on a device, matching the name without regard to case, and
     * loads it through getUser if needed. An unknown device gives null, and so does any failure,
     * including a cast failure when the ID now names a manager.
     */
    public static synchronized Assistant getAssistantOnDeviceName(String devicename)
    {
        String userId;
        // The lookup key is lowercased because every stored device name is.
        userId = (String)deviceNameToUserId.get(devicename.toLowerCase());
        if (userId != null)
        {
            try
            {
                return (Assistant)getUser(userId);
            }
            catch (Exception e)
            {
                return null;
            }
        }
        else
            return null;
    }

    /**
     * Stores the mapping with the device name lowercased, so a second assistant on the same device
     * replaces the first. The user ID keeps its case; getUser folds it at lookup.
     */
    public static synchronized void addAssistantDeviceName(String deviceName, String user) {


        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("Adding " + user + " to deviceName hash table");

        deviceNameToUserId.put(deviceName.toLowerCase(), user);


        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("Assistant-deviceName hash table size = " + deviceNameToUserId.size());

    }

    /**
     * Checks only the cache; unlike getUser it never loads anything.
     */
    public static synchronized boolean isLoaded(String userID)
    {
        if (userIdToUserObjectHash.containsKey(userID.toUpperCase().toLowerCase()))
            return true;
        else
            return false;

    }

    // Hands out the CTI operation threads' queues round-robin, skipping index 0
    // and restarting a thread that has exited.
    public static synchronized BlockingQueue getCTIOperationQueue() {
        // Without a thread group the method returns null and the user gets no queue. Otherwise the
        // group's live threads are copied into an array sized to the pool count, and the one at
        // the counter index is used.
        if (ctiOperationThreadGroup != null)
        {
                MAServiceImpl.trace.serviceDebugTrace("*** before COUNTER_CTIOPERATION_THREADS " + COUNTER_CTIOPERATION_THREADS);
                Thread[] threadList = new Thread[NUM_CTIOPERATION_THREADS];
                ctiOperationThreadGroup.enumerate(threadList);

                // The cast requires every thread in the group to be an EventThread. A slot is null
                // when fewer threads are alive than the index needs, and then a replacement is
                // created in the same group with a new queue and started.
                EventThread eventThread = (EventThread)threadList[COUNTER_CTIOPERATION_THREADS];
                                
                if (eventThread == null)
                {
                        String threadName = "CTIOperationThread"+COUNTER_CTIOPERATION_THREADS;
                        MAServiceImpl.trace.serviceDebugTrace("CTI Operation Thread-"+threadName+" exited, restarting it");
                        BlockingQueue eventQueue = new BlockingQueue();
                        eventThread = new EventThread(threadName, ctiOperationThreadGroup, eventQueue);
                        eventThread.start();
                }

                // Example with 10 threads: counter 9 becomes 10 % 10 = 0, which the next line
                // bumps to 1, so indices cycle through 1 to 9.
                COUNTER_CTIOPERATION_THREADS = ++COUNTER_CTIOPERATION_THREADS % NUM_CTIOPERATION_THREADS;
                if (COUNTER_CTIOPERATION_THREADS == 0) COUNTER_CTIOPERATION_THREADS++;
                MAServiceImpl.trace.serviceDebugTrace("*** After COUNTER_CTIOPERATION_THREADS " + COUNTER_CTIOPERATION_THREADS);

                return eventThread.getQueue();
        }
        return null;
    }
    
    public static MAData_Interface getMADataInterface()
    {
        return maDataInterface;
    }

    /**
     * Reads a string value from the Windows registry, picking the hive from the path's prefix and
     * passing the rest as the subkey path. Each substring offset equals its prefix length with the
     * backslash, for example 19 for HKEY_LOCAL_MACHINE followed by a backslash. A path with no
     * known prefix raises IllegalArgumentException. Errors from opening the key or reading the
     * value are traced and rethrown unchanged, and a non-string value fails the RegStringValue
     * cast.
     */
    private static String getValueFromRegistry(String regPath, String regName) throws Exception
    {
        RegistryKey key = null;
        int access = 4;
    	
        try
        {

            if ( regPath.startsWith( "HKEY_CLASSES_ROOT\\" ) )
            {
                key = Registry.HKEY_CLASSES_ROOT.createSubKey( regPath.substring( 18 ), "", access );
            }
            else if ( regPath.startsWith( "HKEY_CURRENT_USER\\" ) )
            {
                key = Registry.HKEY_CURRENT_USER.createSubKey( regPath.substring( 18 ), "", access );
            }
            else if ( regPath.startsWith( "HKEY_LOCAL_MACHINE\\" ) )
            {
                key = Registry.HKEY_LOCAL_MACHINE.createSubKey( regPath.substring( 19 ), "", access );
            }
            else if ( regPath.startsWith( "HKEY_USERS\\" ) )
            {
                key = Registry.HKEY_USERS.createSubKey( regPath.substring( 11 ), "", access );
            }
            else if ( regPath.startsWith( "HKEY_PERFORMANCE_DATA\\" ) )
            {
                key = Registry.HKEY_PERFORMANCE_DATA.createSubKey( regPath.substring( 22 ), "", access );
            }
            else if ( regPath.startsWith( "HKEY_CURRENT_CONFIG\\" ) )
            {
                key = Registry.HKEY_CURRENT_CONFIG.createSubKey( regPath.substring( 20 ), "", access );
            }
            else if ( regPath.startsWith( "HKEY_DYN_DATA\\" ) )
            {
                key = Registry.HKEY_DYN_DATA.createSubKey( regPath.substring( 14 ), "", access );
            }
            else
            {
                throw new IllegalArgumentException( "Invalid Registry Key: " + regPath + "::" + regName );
            }

    	 
        }
        catch (Exception e)
        {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(e);
            throw e;
        }
        try
        {
            RegistryValue val;
    		val = key.getValue(regName);
            return ((RegStringValue)val).getData();
        }
        catch (Exception e)
        {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(e);
            throw e;
        }
    }

    private final static String encryptionKey = "";

    // The stored password is hex encoded; each decoded byte is XORed with the key.
    static String decryptPassword (String encryptedPassword)
    {
            String decryptedPassword = "";
            byte[] encryptedBytes = encryptedPassword.getBytes();
            byte[] coalescedBytes = new byte[encryptedBytes.length], decryptedBytes;

        byte[] encryptionKeyBytes = encryptionKey.getBytes();
        int len = 0;
        try
        {
            // Each pass consumes two hex characters: the i++ inside the String constructor plus
            // the loop step move i by two, so 4A1F yields bytes 0x4A and 0x1F with len 2. A lone
            // trailing character is dropped because the loop stops at length minus one.
            for (int i = 0; i < encryptedBytes.length - 1; i++)
            {
                String strVal = new String(encryptedBytes, i++, 2);
                coalescedBytes[len++] = (byte)Integer.parseInt(strVal, 16);
            }

            decryptedBytes = new byte[len];
            int j = 0, encryptionKeyLength = encryptionKeyBytes.length;
            // Key bytes are reused cyclically: decoded byte i pairs with key byte i modulo the key
            // length.
            for (int i = 0; i < len; i++)
            {
                j = i % encryptionKeyLength;
                decryptedBytes[i] = (byte) (coalescedBytes[i] ^ encryptionKeyBytes[j]);
            }
            decryptedPassword = new String(decryptedBytes);
        }
        catch (Throwable t)
        {
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(t);
            }
        }
            return decryptedPassword;
    }




    /**
     * Compares address text exactly, so the configured value must be written in the same form
     * getHostAddress returns. Needs initialize to have set localHostAddress and serviceParameters.
     */
    public static boolean IsPrimaryServer ()
    {
        return ((localHostAddress.equals(getPrimaryMAServerIP())) ? true : false);
    }

    public static boolean IsBackupServer ()
    {
        return ((localHostAddress.equals(getBackupMAServerIP())) ? true : false);
    }

    /**
     * Returns the configured address that matches this host, or an empty string when neither does.
     */
    public static String getLocalMAServerIP ()
    {
        if (IsPrimaryServer())
            return getPrimaryMAServerIP();
        else if (IsBackupServer())
            return getBackupMAServerIP();
        else
            return "";
    }

    /**
     * An unset backup address reads as the empty default from getServiceParameters, so a primary
     * without a backup reports no peer.
     */
    public static boolean PeerServerExists()
    {
        String peerIP = getPeerMAServerIP();
        if (peerIP != null && peerIP.length() > 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the other server's address: the backup when this host is primary, the primary when
     * it is backup, otherwise empty. If both configured addresses equal this host, the primary
     * test wins and the backup address comes back.
     */
    public static String getPeerMAServerIP ()
    {
        if (IsPrimaryServer())
            return getBackupMAServerIP();
        else if (IsBackupServer())
            return getPrimaryMAServerIP();
        else
            return "";
    }

    public static String getPrimaryCTIManagerIP ()
    {
        return serviceParameters.primaryCTIManagerIP;
    }


    public static String getBackupCTIManagerIP ()
    {
        return serviceParameters.backupCTIManagerIP;
    }


    public static String getRoutePointDeviceName ()
    {
        return serviceParameters.routePointDeviceName;
    }


    public static String getPrimaryMAServerIP ()
    {
        return serviceParameters.primaryMAServerIP;
    }


    public static String getBackupMAServerIP ()
    {
        return serviceParameters.backupMAServerIP;
    }


    /**
     * Both the heartbeat and request timeout are the configured numbers multiplied by 1000, so a
     * setting of 30 reads here as 30000.
     */
    public static int getDesktopHeartbeat ()
    {
        return serviceParameters.desktopHeartbeat;
    }


    public static int getRequestTimeout ()
    {
        return serviceParameters.requestTimeout;
    }


    public static int getPort ()
    {
        return serviceParameters.port;
    }

    public static boolean isRNAFwdEnabled()
    {
        return serviceParameters.rnaFwdFlag;
    }

    public static int getRNATimeout()
    {
        return serviceParameters.rnaTimeout;
    }


    /**
     * Keeps the service parameters as public fields that getServiceParameters fills from the
     * provider's Properties for this node. The Properties object is fetched once and kept, so a
     * later call derives the fields again from the same values.
     */
    static class ServiceParameters
    {
        public String primaryCTIManagerIP;
        public String backupCTIManagerIP;
        public String routePointDeviceName;
        public String primaryMAServerIP = null;
        public String backupMAServerIP = null;
        public int    desktopHeartbeat;
        public int    requestTimeout;
        public int    port;
        public boolean rnaFwdFlag;
        public int      rnaTimeout;
        Properties serviceParams = null;

        public ServiceParameters ()
        {
        }


        /**
         * Reads keys in a fixed nested order and stops at the first missing one with
         * NotConfiguredException naming it: port, heartbeat, request timeout, RNA timeout, RNA
         * forward flag, primary server address, then primary CTI manager address. Fields set
         * before the missing key keep their new values. A non-numeric value throws
         * NumberFormatException, which is unchecked and not among the exceptions initialize
         * catches.
         */
        public void getServiceParameters () throws CMDBLException, NotConfiguredException
        {


                // Needs localNodeName, which initialize sets before calling here.
                if (serviceParams==null) {
                	serviceParams = dbProvider.getServiceParameters(MAServiceImpl.IPMA_APP_ID, localNodeName);
                }
                else {
                	MAServiceImpl.initTracePrintln("getServiceParameters(): Using cached serviceParams");
                }


                String portStr = serviceParams.getProperty("MITRAServerPort");
                if (portStr != null)
                {
                    port = Integer.parseInt(portStr);

                    String heartbeatIntervalStr = serviceParams.getProperty("heartbeatInterval");
                    if (heartbeatIntervalStr != null)
                    {
                        desktopHeartbeat = Integer.parseInt(heartbeatIntervalStr) * 1000;
                        // Example: a heartbeat of 30 gives 30000 and stays; 0 gives 0 and is
                        // raised to DESKTOP_HEARTBEAT_MIN.
                        if(desktopHeartbeat < DESKTOP_HEARTBEAT_MIN)
                        {
                            desktopHeartbeat = DESKTOP_HEARTBEAT_MIN;
                        }
                        String requestTimeoutIntervalStr = serviceParams.getProperty("requestTimeoutInterval");
                        if (requestTimeoutIntervalStr!= null)
                        {
                            requestTimeout = Integer.parseInt(requestTimeoutIntervalStr) * 1000;
                            if(requestTimeout < REQUEST_TIMEOUT_MIN)
                            {
                                requestTimeout = REQUEST_TIMEOUT_MIN;
                            }
                            String rnaTimeoutStr = serviceParams.getProperty("rnaTimeout");
                            if (rnaTimeoutStr != null)
                            {
                                // Same clamp as the other timeouts: the configured number times
                                // 1000, raised to RNA_TIMEOUT_MIN if below it.
                                rnaTimeout = Integer.parseInt(rnaTimeoutStr) * 1000;
                                if (rnaTimeout < RNA_TIMEOUT_MIN)
                                {
                                    rnaTimeout = RNA_TIMEOUT_MIN;
                                }

                                String rnaFwdFlagStr = serviceParams.getProperty("");
                                if (rnaFwdFlagStr != null)
                                {
                                    rnaFwdFlag = rnaFwdFlagStr.equalsIgnoreCase("")? true:false;

                                    primaryMAServerIP = serviceParams.getProperty("primaryMITRAServerAddress");
                                    if (primaryMAServerIP != null)
                                    {
                                        // Backup server and route point fall back to empty strings
                                        // when absent, so they are optional;
                                        // backupCTIManagerAddress has no default and may stay
                                        // null.
                                        backupMAServerIP = serviceParams.getProperty("backupMITRAServerAddress","");

                                        primaryCTIManagerIP = serviceParams.getProperty("primaryCTIManagerAddress");
                                        if (primaryCTIManagerIP != null)
                                        {
                                            backupCTIManagerIP = serviceParams.getProperty("backupCTIManagerAddress");

                                            routePointDeviceName = serviceParams.getProperty("routePointDeviceName","");
                                        }
                                        else
                                        {
                                            MAServiceImpl.initTracePrintln("getServiceParameters(): primaryCTIManagerAddress missing");
                                            throw new NotConfiguredException("primaryCTIManagerAddress missing");
                                        }
                                    }
                                    else
                                    {
                                        MAServiceImpl.initTracePrintln("getServiceParameters(): primaryMITRAServerAddress missing");
                                        throw new NotConfiguredException("primaryMITRAServerAddress missing");
                                    }
                                }
                                else
                                {
                                    MAServiceImpl.initTracePrintln("getServiceParameters(): rnaFwdFlag missing");
                                    throw new NotConfiguredException("rnaFwdFlag missing");
                                }
                            }
                            else
                            {
                                MAServiceImpl.initTracePrintln("getServiceParameters(): rnaTimeout missing");
                                throw new NotConfiguredException("rnaTimeout missing");
                            }
                        }
                        else
                        {
                            MAServiceImpl.initTracePrintln("getServiceParameters(): requestTimeoutInterval missing");
                            throw new NotConfiguredException("requestTimeoutInterval missing");
                        }
                    }
                    else
                    {
                        MAServiceImpl.initTracePrintln("getServiceParameters(): heartbeatInterval missing");
                        throw new NotConfiguredException("heartbeatInterval missing");
                    }
                }
                else
                {
                    MAServiceImpl.initTracePrintln("getServiceParameters(): MITRAServerPort missing");
                    throw new NotConfiguredException("MITRAServerPort missing");
                }
        }


        /**
         * Writes the current fields to the init trace; the two CTI manager addresses print without
         * labels.
         */
        public void dump ()
        {
            MAServiceImpl.initTracePrintln("--- Begin Service Parameters ---");
            MAServiceImpl.initTracePrintln(""+ primaryCTIManagerIP);
            MAServiceImpl.initTracePrintln(""+ backupCTIManagerIP);
            MAServiceImpl.initTracePrintln("Route Point Device  = "+ routePointDeviceName);
            MAServiceImpl.initTracePrintln("Primary MA Server IP Address = "+ primaryMAServerIP);
            MAServiceImpl.initTracePrintln("Backup MA Server IP Address = "+ backupMAServerIP);
            MAServiceImpl.initTracePrintln("Desktop Heartbeat = "+ desktopHeartbeat);
            MAServiceImpl.initTracePrintln("Request Timeout   = "+ requestTimeout);
            MAServiceImpl.initTracePrintln("Server Port         = "+ port);
            MAServiceImpl.initTracePrintln("RNA Forward Flag    = "+ rnaFwdFlag);
            MAServiceImpl.initTracePrintln("RNA Timeout         = "+ rnaTimeout);
            MAServiceImpl.initTracePrintln("--- End Service Parameters ---");
        }

    }


    /**
     * Keeps the trace settings. getTraceParameters reads them all at startup, and
     * traceParamsChanged updates only the keys present in a change notification. The static trace
     * getters of the outer class read these fields.
     */
    static class TraceParameters implements TraceParamsListener
    {
        public String fileName;
        public int    traceLevel;
        public int    userCategories;
        public boolean enable;
        public int    numFiles;
        public int    numLines;
        public int    numMinutes;
        public boolean  deviceTypeMonitorFlag;
        public boolean  fileTraceFlag;

        public TraceParameters ()
        {

        }
            
        /**
         * Every key is required and checked in nested order; the first missing one throws
         * CMDBLException naming it, which initialize turns into InitFailedException. Flags are
         * true only for the value 1, so 2 reads as false, and non-numeric values throw
         * NumberFormatException.
         */
        public void getTraceParameters () throws CMDBLException
        {
            Properties traceParams = dbProvider.getTraceParameters(MAServiceImpl.IPMA_APP_ID, localNodeName);

            fileName = traceParams.getProperty("fileName");
            if (fileName != null)
            {
                String traceLevelStr = traceParams.getProperty("traceLevel");
                if (traceLevelStr != null)
                {
                    traceLevel = Integer.parseInt(traceLevelStr);

                    String userCategoriesStr = traceParams.getProperty("userCategories");
                    if (userCategoriesStr != null)
                    {
                        userCategories = Integer.parseInt(userCategoriesStr);

                        String enableStr = traceParams.getProperty("enable");
                        if (enableStr != null)
                        {
                            if(Integer.valueOf(enableStr).intValue() == 1)
                            {
                                enable = true;
                            }
                            else
                            {
                                enable = false;
                            }

                            String numFilesStr = traceParams.getProperty("numFiles");
                            if (numFilesStr != null)
                            {
                                numFiles = Integer.parseInt(numFilesStr);

                                String numLinesStr = traceParams.getProperty("numLines");
                                if (numLinesStr != null)
                                {
                                    numLines = Integer.parseInt(numLinesStr);

                                    String numMinutesStr = traceParams.getProperty("numMinutes");
                                    if (numMinutesStr != null)
                                    {
                                        numMinutes = Integer.parseInt(numMinutesStr);

                                        String deviceTypeMonitorFlagStr = traceParams.getProperty("deviceTypeMonitorFlag");
                                        if (deviceTypeMonitorFlagStr != null)
                                        {
                                            if(Integer.valueOf(deviceTypeMonitorFlagStr).intValue() == 1)
                                            {
                                                deviceTypeMonitorFlag = true;
                                            }
                                            else
                                            {
                                                deviceTypeMonitorFlag = false;
                                            }

                                            String fileTraceFlagStr = traceParams.getProperty("fileTraceFlag");
                                            if (fileTraceFlagStr != null)
                                            {
                                                if(Integer.valueOf(fileTraceFlagStr).intValue()== 1)
                                                {
                                                    fileTraceFlag=true;
                                                }
                                                else
                                                {
                                                    fileTraceFlag=false;
                                                }
                                            }
                                            else
                                            {
                                                throw new CMDBLException("fileTraceFlag missing");
                                            }
                                        }
                                        else
                                        {
                                            throw new CMDBLException("deviceTypeMonitorFlag missing");
                                        }
                                    }
                                    else
                                    {
                                        throw new CMDBLException("numMinutes missing");
                                    }
                                }
                                else
                                {
                                    throw new CMDBLException("numLines missing");
                                }
                            }
                            else
                            {
                                throw new CMDBLException("numFiles missing");
                            }
                        }
                        else
                        {
                            throw new CMDBLException("enable missing");
                        }
                    }
                    else
                    {
                        throw new CMDBLException("userCategories missing");
                    }
                }
                else
                {
                    throw new CMDBLException("traceLevel missing");
                }
            }
            else
            {
                throw new CMDBLException("fileName missing");
            }
    
        }

        /**
         * A false return is only traced, so trace settings then stay as read until the next
         * initialize.
         */
        public void registerParamsChanged()
        {

            if (dbProvider.addTraceParamsListener(MAServiceImpl.IPMA_APP_ID, this))
            {
                MAServiceImpl.initTracePrintln("registerParamsChanged(): successful");
            }
            else
            {
                MAServiceImpl.initTracePrintln("registerParamsChanged(): failed");
            }
        }

        /**
         * Must receive the same object that registerParamsChanged added.
         */
        public void unregisterParamsChanged()
        {
            dbProvider.removeTraceParamsListener(MAServiceImpl.IPMA_APP_ID, this);

            MAServiceImpl.initTracePrintln("unregisterParamsChanged()");
           
        }


        /**
         * Applies only the keys present in the notification. A new trace level is applied at once
         * through updateTraceLevel. A change to the file name or rotation limits rebuilds every
         * trace writer; otherwise a change to categories or flags only adds or removes writers.
         * Rebuilding already evaluates the enable flags, which is why the enabled update is
         * skipped when writers are rebuilt.
         */
        public void traceParamsChanged (int appID, Properties traceParams)
        {

            boolean needToUpdateTraceEnabled = false;
            boolean needToUpdateTraceWriters = false;
            // Prints every received value to the init trace before any is applied.
            for (Enumeration keys = traceParams.propertyNames(); keys.hasMoreElements();)
            {
                String key = (String)keys.nextElement();
                MAServiceImpl.initTracePrintln(traceParams.getProperty(key));
            }


            // The level is applied before the other fields change, so updateTraceLevel sees the
            // new level with the old flags.
            String traceLevelStr = traceParams.getProperty("traceLevel");
            if (traceLevelStr != null)
            {
                traceLevel = Integer.parseInt(traceLevelStr);
                updateTraceLevel();
            }
            String userCategoriesStr = traceParams.getProperty("userCategories");
            if (userCategoriesStr != null)
            {
                userCategories = Integer.parseInt(userCategoriesStr);
            }
            String enableStr = traceParams.getProperty("enable");
            if (enableStr != null)
            {
                if(Integer.valueOf(enableStr).intValue() == 1)
                {
                    enable = true;
                }
                else
                {
                    enable = false;
                }
            }
            String deviceTypeMonitorFlagStr = traceParams.getProperty("deviceTypeMonitorFlag");
            if (deviceTypeMonitorFlagStr != null)
            {
                if(Integer.valueOf(deviceTypeMonitorFlagStr).intValue() == 1)
                {
                    deviceTypeMonitorFlag = true;
                }
                else
                {
                    deviceTypeMonitorFlag = false;
                }
            }
            String fileTraceFlagStr = traceParams.getProperty("fileTraceFlag");
            if (fileTraceFlagStr != null)
            {
                if(Integer.valueOf(fileTraceFlagStr).intValue() == 1)
                {
                    fileTraceFlag=true;
                }
                else
                {
                    fileTraceFlag=false;
                }
            }
            if (  ((userCategoriesStr != null)   ||
                  (enableStr != null)            ||
                  (deviceTypeMonitorFlagStr != null)  ||
                  (fileTraceFlagStr != null)) )
            {
                needToUpdateTraceEnabled = true;
            }
            // File name and rotation limits only matter when writers are created, hence the
            // separate flag that forces a rebuild.
            String fileNameStr = traceParams.getProperty("fileName");
            if (fileNameStr != null)
            {
                fileName = fileNameStr;
            }
            String numFilesStr = traceParams.getProperty("numFiles");
            if (numFilesStr != null)
            {
                numFiles = Integer.parseInt(numFilesStr);
            }
            String numLinesStr = traceParams.getProperty("numLines");
            if (numLinesStr != null)
            {
                numLines = Integer.parseInt(numLinesStr);
            }
            String numMinutesStr = traceParams.getProperty("numMinutes");
            if (numMinutesStr != null)
            {
                numMinutes = Integer.parseInt(numMinutesStr);
            }
            if (  (fileNameStr != null)  ||
                  (numFilesStr != null)  ||
                  (numLinesStr != null)  ||
                  (numMinutesStr != null) )
            {
                needToUpdateTraceWriters = true;
            }
            

            // The else branch means a notification changing both groups costs one rebuild, not a
            // rebuild plus an add or remove.
            if (needToUpdateTraceWriters)
            {
                updateTraceWriters();
            }
            else if (needToUpdateTraceEnabled)
            {
                updateTraceEnabled();
            }
        }

        public void dump ()
        {
            MAServiceImpl.initTracePrintln("--- Begin Trace Parameters ---");
            MAServiceImpl.initTracePrintln("File Name                = "+ fileName);
            MAServiceImpl.initTracePrintln("Trace Level              = "+ traceLevel);
            MAServiceImpl.initTracePrintln("User Categories          = "+ userCategories);
            MAServiceImpl.initTracePrintln("Enable                   = "+ enable);
            MAServiceImpl.initTracePrintln("Number of Files          = "+ numFiles);
            MAServiceImpl.initTracePrintln("Number of Lines          = "+ numLines);
            MAServiceImpl.initTracePrintln("Number of Minutes        = "+ numMinutes);
            MAServiceImpl.initTracePrintln("Device Type Monitor Flag = "+ deviceTypeMonitorFlag);
            MAServiceImpl.initTracePrintln("File Trace Flag          = "+ fileTraceFlag);
            MAServiceImpl.initTracePrintln("--- End Trace Parameters ---");
        }

    }




    /**
     * Directory part of the configured trace file name; File.getParent gives null when the name
     * has none.
     */
    public static String getTraceFilePath ()
    {
        File f = new File(traceParameters.fileName);
        return f.getParent();
    }
    
    /**
     * Example: ipma.txt gives ipma. A name with no dot makes lastIndexOf return -1, and
     * substring(0, -1) then throws.
     */
    public static String getTraceFileName()
    {
        File f = new File(traceParameters.fileName);
        String fullName = f.getName();
        int index = fullName.lastIndexOf(".") ;
        return  fullName.substring(0,index);
    }

    /**
     * Text after the last dot: ipma.txt gives txt. With no dot the index is -1, so the whole name
     * comes back.
     */
    public static String getTraceFileExtension()
    {
        File f = new File(traceParameters.fileName);
        String fullName = f.getName();
        int index = fullName.lastIndexOf(".") ;
        return  fullName.substring(index+1);

    }

    public static int getTraceNumFiles ()
    {
        return traceParameters.numFiles;
    }

    public static int getTraceNumLines ()
    {
        return traceParameters.numLines;
    }

    public static int getTraceNumMinutes ()
    {
        return traceParameters.numMinutes;
    }

    /**
     * Maps the numeric level to a label: 0 is None, 1 is Error and every other value, negatives
     * included, is Debug. updateTraceLevel keys off the Debug label.
     */
    public static String getTraceLevel ()
    {
        String traceLevelStr = "Debug";
        if (traceParameters.traceLevel == TRACE_LEVEL_NONE)
        {
            traceLevelStr = "None";
        }
        else if (traceParameters.traceLevel == TRACE_LEVEL_ERROR)
        {
            traceLevelStr = "Error";
        }
        return traceLevelStr;
    }

    /**
     * Service tracing needs both the enable and file trace flags. With device-type monitoring off
     * that is enough; with it on, the MASK_IPMA bit of userCategories must also be set. Example:
     * categories 5, binary 101, enable service and change-log tracing but not CTI. This method
     * also dumps the trace parameters on every call.
     */
    public static boolean serviceTraceEnabled ()
    {
        traceParameters.dump();
        if (getTraceEnable()==true && getFileTraceFlag()==true)
        {
            if (getDeviceTypeMonitorFlag()==false)
            {
                return true;
            }
            else
            {
                return ((traceParameters.userCategories & getMask(MASK_IPMA)) != 0);
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Same rule as serviceTraceEnabled but testing the MASK_CTI bit, value 2, and without the
     * dump.
     */
    public static boolean CTITraceEnabled ()
    {
        if (getTraceEnable()==true && getFileTraceFlag()==true)
        {
            if (getDeviceTypeMonitorFlag()==false)
            {
                return true;
            }
            else
            {
                return ((traceParameters.userCategories & getMask(MASK_CTI)) != 0);
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Same rule again with the MASK_CHANGE_LOG bit, value 4.
     */
    public static boolean changeLogEnabled()
    {
        if (getTraceEnable()==true && getFileTraceFlag()==true)
        {
            if (getDeviceTypeMonitorFlag()==false)
            {
                return true;
            }
            else
            {
                return ((traceParameters.userCategories & getMask(MASK_CHANGE_LOG)) != 0);
            }
        }
        else
        {
            return false;
        }
    }

    public static int getTraceUserCategories ()
    {
        return traceParameters.userCategories;
    }

    public static boolean getTraceEnable()
    {
        return traceParameters.enable;
    }

    public static boolean getDeviceTypeMonitorFlag()
    {
        return traceParameters.deviceTypeMonitorFlag;
    }

    public static boolean getFileTraceFlag()
    {
        return traceParameters.fileTraceFlag;
    }


    /**
     * Only positions 0 to 2 are passed in, giving masks 1, 2 and 4.
     */
    private static byte getMask(int bit_index) {
        return (byte)(1 << bit_index); 
    }

    /**
     * Turns the service, data and misc debug traces all on when the level is Debug and all off
     * otherwise, then has the CTI provider update its own level.
     */
    public static void updateTraceLevel()
    {
        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("Updating trace levels");
        }
            
        boolean debugTraceEnabled = "Debug".equals(getTraceLevel())?true:false;

        if(MAServiceImpl.trace != null)
        {
            MAServiceImpl.trace.setServiceDebugTrace(debugTraceEnabled);
            MAServiceImpl.trace.setDataDebugTrace(debugTraceEnabled);
            MAServiceImpl.trace.setMiscDebugTrace(debugTraceEnabled);
        }
        if(MAServiceImpl.getCTIProvider() != null)
        {
           MAServiceImpl.getCTIProvider().updateTraceLevel();
        }

    }


    /**
     * Adds a service trace writer only when service tracing is enabled and none exists, removes
     * them all when it is disabled, and otherwise leaves existing writers alone. The CTI provider
     * updates itself next, and the change-log trace follows the same add-or-remove rule. Existing
     * writers are kept, so file settings are not reapplied here.
     */
    public static void updateTraceEnabled()
    {
                
        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("Updating trace enabled");
        }
        if (MAServiceImpl.trace != null)
        {

            // The writer count tells whether tracing is currently active, so no separate state
            // flag is kept.
            TraceWriter [] traceWriters  = MAServiceImpl.trace.getTraceWriterManager().getTraceWriters();
            int numTraceWriters = traceWriters.length;
            if (serviceTraceEnabled() && numTraceWriters == 0)
            {
                MAServiceImpl.addServiceTraceWriter();
            }
            else if (!serviceTraceEnabled() && numTraceWriters > 0)
            {
                MAServiceImpl.removeAllServiceTraceWriters();
            }
        }

        if (MAServiceImpl.getCTIProvider() != null)
        {
            MAServiceImpl.getCTIProvider().updateTraceEnabled();
        }

        if (MAServiceImpl.dataChangeTrace != null)
        {
            TraceWriter [] traceWriters = MAServiceImpl.dataChangeTrace .getTraceWriterManager().getTraceWriters();
            int numTraceWriters = traceWriters.length;
            if (changeLogEnabled() && numTraceWriters == 0)
            {
                MAServiceImpl.addChangeLogTraceWriter();
            }
            else if (!changeLogEnabled() && numTraceWriters > 0)
            {
                MAServiceImpl.removeAllChangeLogTraceWriters();
            }
        }
    }


    /**
     * Removes and recreates the service and change-log writers so a new file name or rotation
     * limit takes effect, recreating each only if its trace is still enabled. The CTI provider
     * refreshes its own writer in between.
     */
    public static void updateTraceWriters()
    {
        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace("Updating trace Writers");
        }
        if (MAServiceImpl.trace != null)
        {
            // Writers are removed first so the new one is the only writer afterwards.
            MAServiceImpl.removeAllServiceTraceWriters();

            if (serviceTraceEnabled())
            {
                MAServiceImpl.addServiceTraceWriter();
            }

        }

        if (MAServiceImpl.getCTIProvider() != null)
        {
            MAServiceImpl.getCTIProvider().updateTraceWriter();
        }

        if (MAServiceImpl.dataChangeTrace != null)
        {
            MAServiceImpl.removeAllChangeLogTraceWriters();

            if (changeLogEnabled())
            {
                MAServiceImpl.addChangeLogTraceWriter();
            }
        }
    }

    /**
     * Needs initializeMADataInterface to have created dialRules.
     */
    public static String applyDialRulesTo(String number)
    {
        return dialRules.translateString(number);
    }



    /**
     * Keeps the loaded dial rules in a DialRulesManager and reloads them when the provider reports
     * a change.
     */
    static class DialRules implements DialRulesListener
    {
        private DialRulesManager dialRulesManager;

        public DialRules()
        {
            dialRulesManager = new DialRulesManager();
        }




        /**
         * Adds every rule the directory returns to the current manager without clearing it, so a
         * reload must first replace the manager, as dialRulesChanged does. A null result means no
         * rules and leaves the manager as it was.
         */
        public void getDialRules()
                throws MADirException
        {
                if(MAServiceImpl.trace.dataDebugTraceEnabled()) {
                  MAServiceImpl.trace.dataDebugTrace("MAData:getDialRules()");
                }
                Vector  dialRules         = maDataInterface.GetDialRules();
                if(dialRules != null)
                {
                   MAServiceImpl.initTracePrintln (" Total Number of Dial-Rules: Testing " + dialRules.size());
                }
                else
                {
                    MAServiceImpl.initTracePrintln(" Dial-Rules are not configured...");
                }
                for (int i=0; dialRules != null && i<dialRules.size();i++)
                {
                    dialRulesManager.addDialRule((DialRule)dialRules.elementAt(i));
                }

       }


    public String translateString(String number)
    {
        return dialRulesManager.translateString(number);
    }

        /**
         * A failed registration is traced as an error only, so the rules stay as first loaded.
         */
        public void registerDialRulesChanged() {
                if(MAServiceImpl.trace.dataDebugTraceEnabled()) {
                    MAServiceImpl.trace.dataDebugTrace("MAData:unregisterDialRulesChanged()");
                }
                if(!dbProvider.addDialRulesListener(MAServiceImpl.IPMA_APP_ID, this)) {
                    MAServiceImpl.trace.errorTrace("MAData:unregisterDialRulesChanged() - unable to register for dial rules change notification");
                }
        }


        public void unregisterDialRulesChanged() {
                if(MAServiceImpl.trace.dataDebugTraceEnabled()) {
                        MAServiceImpl.trace.dataDebugTrace("MAData:unregisterDialRulesChanged()");
                }
                dbProvider.removeDialRulesListener(MAServiceImpl.IPMA_APP_ID, this);
        }

        /**
         * Replaces the manager before reloading, so old rules are dropped. If the reload fails,
         * the new manager stays empty until the next successful notification.
         */
        public void dialRulesChanged(int appID)
        {
            if(MAServiceImpl.trace.dataDebugTraceEnabled())
            {
                MAServiceImpl.trace.dataDebugTrace("MAData:dialRulesChanged() - appID=" + appID );
            }
            dialRulesManager = new DialRulesManager();
            try
            {
                getDialRules();
            }
            catch (MADirException e)
            {
                    MAServiceImpl.trace.errorTrace("MAData:dialRulesChanged() - unable to to get dial rules");
            }
        }
    }

	/**
	 * Lists manager IDs from the directory. The first element of the result is a flag record, so
	 * the array holds one entry fewer than the vector: a vector of 4 gives 3 IDs. A null or empty
	 * result gives an empty array, and any exception, a failed cast included, becomes
	 * MADataException carrying its message.
	 */
	public static String[] getAllMAManagerID()
	throws MADataException
	{
		DirUserInfo objDirUserInfo = null;
		String[] arrayMAMgrID = null;

		if( MAServiceImpl.trace.serviceDebugTraceEnabled() ){
			MAServiceImpl.trace.serviceDebugTrace("MAData getAllMAManagerID()");
		}

		try{
			DirUser_2 objDirUser = new DirUser_2();

			Vector vctResult = objDirUser.getAllARTMAManagers();

			if( ( vctResult == null ) || vctResult.isEmpty() )
			{
				arrayMAMgrID = new String[0];
				return arrayMAMgrID;
			}

			Enumeration enumResult = vctResult.elements();

			// the first entry only tells whether the directory held more managers than returned
			if(enumResult.hasMoreElements())
			{
				objDirUserInfo = (DirUserInfo)enumResult.nextElement();
				String moreEntries =  objDirUserInfo.getUserId();

				// The flag only changes the trace message; the IDs returned are the same either
				// way.
				if( moreEntries.equals("true") )
				{
					if( MAServiceImpl.trace.serviceDebugTraceEnabled() ){
						MAServiceImpl.trace.serviceDebugTrace("MAData getAllMAManagerID() - unable to get all managers");
					}

				}
				else
				{
					if( MAServiceImpl.trace.serviceDebugTraceEnabled() ){
						MAServiceImpl.trace.serviceDebugTrace("MAData getAllMAManagerID() - got all managers");
					}

				}
			}

			// Sized before the loop from the vector count minus the flag record, so each remaining
			// element has exactly one slot.
			arrayMAMgrID = new String[vctResult.size() - 1];


			int index = 0;

			while(enumResult.hasMoreElements())
			{
				objDirUserInfo = (DirUserInfo)enumResult.nextElement();

				if( MAServiceImpl.trace.serviceDebugTraceEnabled() ){
					MAServiceImpl.trace.serviceDebugTrace("MAData getAllMAManagerID() - adding manager= " + objDirUserInfo.getUserId()) ;
				}

				arrayMAMgrID[index] = objDirUserInfo.getUserId();
				++ index;
			}

	    }catch(Exception objExp)
	    {
	       if( MAServiceImpl.trace.serviceDebugTraceEnabled() ){
		       MAServiceImpl.trace.serviceDebugTrace(objExp);
	       }

	       throw new MADataException("getAllMAManagerID:Exception "+objExp.getMessage());
	    }
		return arrayMAMgrID;
	}


	/**
	 * Fetches the IPMA user set from the directory in one call. Any exception becomes
	 * MADataException; a null result is passed through.
	 */
	public static IPMAInfo getAllIPMAUsers()
	throws MADataException
	{
		IPMAInfo ipmaInfo =null;

		if( MAServiceImpl.trace.serviceDebugTraceEnabled() ){
			MAServiceImpl.trace.serviceDebugTrace("MAData getAllMAUsers()");
		}

		try{
			DirUser_2 objDirUser = new DirUser_2();
			ipmaInfo = objDirUser.getIPMAUsers("");

	    }catch(Exception objExp)
	    {
	       if( MAServiceImpl.trace.serviceDebugTraceEnabled() ){
		       MAServiceImpl.trace.serviceDebugTrace(objExp);
	       }

	       throw new MADataException("getAllIPMAUsers:Exception "+objExp.getMessage());
	    }
		return ipmaInfo;
	}

    /**
     * Deletes the user's database record; a CMDBLException is traced and rethrown as
     * MADataException with the same message. The cached User object is not affected.
     */
    public static void removeUserDB(String userID)
    throws MADataException 
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace("MAData removeUserDB() - userID=" + userID);
        }
        
        try {
            dbProvider.RemoveUserDB(userID);
        } catch (CMDBLException cmdbe) {
            MAServiceImpl.trace.errorTrace("MAData removeUserDB() - CMDBLException - " + cmdbe.getMessage());
            throw new MADataException(cmdbe.getMessage()); 
        }
    }

    /**
     * Stores one per-user flag. This and the update methods below share one pattern: trace at
     * debug, call the provider, and turn CMDBLException into MADataException with its message,
     * leaving the cached user unchanged.
     */
    public static void updateUserWatchOn(String userID, boolean watchOn)
    throws MADataException 
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace("MAData updateUserWatchOn() - userID=" + userID + " watchOn=" + watchOn);
        }
        
        try {
            dbProvider.UpdateUserWatchOn(userID, watchOn);
        } catch (CMDBLException cmdbe) {
            MAServiceImpl.trace.errorTrace("MAData updateUserWatchOn() - CMDBLException - " + cmdbe.getMessage());
            throw new MADataException(cmdbe.getMessage()); 
        }
    }

    public static void updateUserDNDOn(String userID, boolean dndOn)
    throws MADataException 
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace("MAData updateUserDNDOn() - userID=" + userID + "" + dndOn);
        }
        
        try {
            dbProvider.UpdateUserDNDOn(userID, dndOn);
        } catch (CMDBLException cmdbe) {
            MAServiceImpl.trace.errorTrace("MAData updateUserDNDOn() - CMDBLException - " + cmdbe.getMessage());
            throw new MADataException(cmdbe.getMessage()); 
        }
    }

    public static void updateUserFilterOn(String userID, boolean filterOn)
    throws MADataException 
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace("MAData updateUserFilterOn() - userID=" + userID + " filterOn=" + filterOn);
        }
        
        try {
            dbProvider.UpdateUserFilterOn(userID, filterOn);
        } catch (CMDBLException cmdbe) {
            MAServiceImpl.trace.errorTrace("MAData updateUserFilterOn() - CMDBLException - " + cmdbe.getMessage());
            throw new MADataException(cmdbe.getMessage()); 
        }
    }

    public static void updateUserSACOn(String userID, boolean sacOn)
    throws MADataException 
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace("MAData updateUserSACOn() - userID=" + userID + "" +sacOn);
        }
        
        try {
            dbProvider.UpdateUserSACOn(userID, sacOn);
        } catch (CMDBLException cmdbe) {
            MAServiceImpl.trace.errorTrace("MAData updateUserSACOn() - CMDBLException - " + cmdbe.getMessage());
            throw new MADataException(cmdbe.getMessage()); 
        }
    }


    /**
     * Passes the filter type through as given; no range check is made here.
     */
    public static void updateUserFilterType(String userID, int filterType)
    throws MADataException 
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace("MAData updateUserFilterType() - userID=" + userID + " filterType="+filterType);
        }
        
        try {
            dbProvider.UpdateUserFilterType(userID, filterType);
        } catch (CMDBLException cmdbe) {
            MAServiceImpl.trace.errorTrace("MAData updateUserFilterType() - CMDBLException - " + cmdbe.getMessage());
            throw new MADataException(cmdbe.getMessage());
        }
    }

    /**
     * Same wrapper pattern, for the smart sort setting.
     */
    public static void UpdateUserSmartSortEnabledOn(String userID, boolean sort)
    throws MADataException 
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace("MAData UpdateUserSmartSortEnabledOn() - userID=" + userID + " UpdateUserSmartSortEnabledOn="+sort);
        }
        try {
            dbProvider.UpdateUserSmartSortEnabledOn(userID, sort);
        } catch (CMDBLException cmdbe) {
            MAServiceImpl.trace.errorTrace("MAData UpdateUserSmartSortEnabledOn() - CMDBLException - " + cmdbe.getMessage());
            throw new MADataException(cmdbe.getMessage());
        }
    }

    /**
     * Same wrapper pattern, for the call plane overwrite setting; its error trace uses a different
     * method name.
     */
    public static void UpdateUserCallPlaneOverwriteOn(String userID, boolean callPlaneOverWrite)
    throws MADataException 
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
            MAServiceImpl.trace.serviceDebugTrace("MAData UpdateUserCallPlaneOverwriteOn() - userID=" + userID + " UpdateUserCallPlaneOverwriteOn="+callPlaneOverWrite);
        }
        try {
            dbProvider.UpdateUserCallPlaneOverwriteOn(userID, callPlaneOverWrite);
        } catch (CMDBLException cmdbe) {
            MAServiceImpl.trace.errorTrace("MAData callPlaneOverWrite() - CMDBLException - " + cmdbe.getMessage());
            throw new MADataException(cmdbe.getMessage());
        }
    }

    /**
     * Builds a Manager or Assistant from the directory record for an ID, picking the proxy-line or
     * shared-line class by line mode, and merges the user's database record. It does not cache the
     * result; getUser does. It returns null for an unknown ID, a record that is neither manager
     * nor assistant, or one whose line mode is -1. Directory errors become MADataException with a
     * generic retry message, and the cause goes only to the trace.
     */
    public static User getUserForDirDB(String  userID)
    throws MADataException
    {
        MAData_Interface maI = getMADataInterface();
        UserData user = null;
        try
        {
            // A null result means the directory has no such user and leads to the null return
            // below.
            user = maI.GetUser(userID);
        }
        catch (MADirException me) {
            MAServiceImpl.trace.errorTrace("MAData:MADirException:GOT EXCEPTION:"+me.getHResult()+" Description " +me.getMessage());

            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(me);
            }
            throw new MADataException("Temperory failure, Please try again later");
        }

        if (user == null)
            return null;

       // Manager records may throw from the database merge, so only this branch converts
       // CMDBLException and MAInconsistantDataException into MADataException.
       if (user.isManagerData())
        {
            try
            {
                ManagerData aMgr = (ManagerData)user;
                if (aMgr.getLineMode()==-1)
                {
                    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace("MAData.getUserForDirDB() : Blob for userID=" + userID + " is not fully populated. LineMode is -1");
                    }
                    return null;
                }
                if (aMgr.isProxyLineMode()) {
                    ProxyLineManager mgr = new ProxyLineManager(user.getUserID(),
                                                                aMgr.getName(),
                                                                aMgr.getLanguage(),
                                                                aMgr.getUserHandle(),
                                                                aMgr.getIntercomTarget(),
                                                                aMgr.getIntercomDN(),
                                                                aMgr.getDeviceName(),
                                                                aMgr.getShortcutKeys(),
                                                                aMgr.getMgrLineInfo(),
                                                                getFilterListFromString(aMgr.getInclusiveFilterList()),
                                                                getFilterListFromString( aMgr.getExclusiveFilterList()),
                                                                aMgr.getDivertTarget(),
                                                                aMgr.getConfiguredAssistantIDs(),
                                                                aMgr.getDefaultAssistant(),
                                                                aMgr.getMobileManager(),
                                                                aMgr.getDeviceType());
                    // Voice-mail DNs are looked up per user only after startup; during startup
                    // this step is skipped.
                    if (!MAServiceImpl.getInitInProgress() )
                        mgr.FillVoiceMailDNs();
                    // Throws CMDBLException or MAInconsistantDataException, converted below, so a
                    // manager whose database record can't be read or parsed is not returned.
                    getManagerFromDB(mgr);

                    return mgr;
                }
                else {
                    SharedLineManager mgr = new SharedLineManager(user.getUserID(),
                                                                  aMgr.getName(),
                                                                  aMgr.getLanguage(),
                                                                  aMgr.getUserHandle(),
                                                                  aMgr.getIntercomTarget(),
                                                                  aMgr.getIntercomDN(),
                                                                  aMgr.getDeviceName(),
                                                                  aMgr.getShortcutKeys(),
                                                                  aMgr.getMgrLineInfo(),
                                                                  getFilterListFromString(aMgr.getInclusiveFilterList()),
                                                                  getFilterListFromString( aMgr.getExclusiveFilterList()),
                                                                  aMgr.getDivertTarget(),
                                                                  aMgr.getConfiguredAssistantIDs(),
                                                                  aMgr.getDefaultAssistant(),
                                                                  aMgr.getMobileManager(),
                                                                  aMgr.getDeviceType());
                    if (!MAServiceImpl.getInitInProgress() )
                        mgr.FillVoiceMailDNs();
                    getManagerFromDB(mgr);
                    return mgr;
                }
            }
            catch (CMDBLException cmdbe) {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace(cmdbe);
                }
                throw new MADataException(cmdbe.getMessage());
            }
            catch (MAInconsistantDataException made) {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace(made);
                }
                throw new MADataException(made.getMessage());
            }

        }
        else if (user.isAssistantData())
        {
            AssistantData aAsst =(AssistantData)user;
            MAServiceImpl.trace.serviceDebugTrace("Tester ...Tetsing ");
            if (aAsst.getLineMode()== -1)
            {
			if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                {
                    MAServiceImpl.trace.serviceDebugTrace("MAData.getUserXMLDB() : Blob for userID=" + user.getUserID() + " is not fully populated. LineMode is -1");
                }
			return null;
            }

            if (aAsst.isProxyLineMode()) {
                ProxyLineAssistant asst = new ProxyLineAssistant(user.getUserID(), 
                                                                 aAsst.getName(), 
                                                                 aAsst.getLanguage(), 
                                                                 aAsst.getUserHandle(), 
                                                                 aAsst.getIntercomTarget(), 
                                                                 aAsst.getImmediateDivertTarget(), 
                                                                 aAsst.getIntercomDN(), 
                                                                 aAsst.getDeviceName(), 
                                                                 aAsst.getShortcutKeys(), 
                                                                 aAsst.getAsstLineInfo(), 
                                                                 aAsst.getPrimaryDN(),
                                                                 aAsst.getSettingsData());
                    if (!MAServiceImpl.getInitInProgress())
                        asst.FillVoiceMailDNs();
                // Unlike the manager branch, database failures are ignored here and the assistant
                // is still returned.
                try
                {
                    getAssistantFromDB(asst);
                }
                catch(Exception mde)
                {
                }
                // The device mapping is recorded here as well as in addUser, so an assistant can
                // be found by device even before getUser caches it.
                addAssistantDeviceName(aAsst.getDeviceName(), user.getUserID());
                return asst;
            }
            else {
                SharedLineAssistant asst = new SharedLineAssistant(user.getUserID(), 
                                                                   aAsst.getName(), 
                                                                   aAsst.getLanguage(), 
                                                                   aAsst.getUserHandle(), 
                                                                   aAsst.getIntercomTarget(), 
                                                                   aAsst.getImmediateDivertTarget(),
						                                           aAsst.getIntercomDN(), 
                                                                   aAsst.getDeviceName(),
                                                                   aAsst.getShortcutKeys(), 
                                                                   aAsst.getAsstLineInfo(), 
                                                                   aAsst.getPrimaryDN(),
                                                                   aAsst.getSettingsData());   
                    if (!MAServiceImpl.getInitInProgress() )
                        asst.FillVoiceMailDNs();
                try
                {
                    getAssistantFromDB(asst);
                }
                catch (Exception mde)
                {
                }
                addAssistantDeviceName(aAsst.getDeviceName(), user.getUserID());

                return asst;
            }
        }
        else
        {
            return null;
        }
    }


    /**
     * Builds a user from an already fetched directory record that carries two blobs, ServiceData
     * and DeviceData, then caches it with addUser. Name, locale and handle come from ipmaUserInfo
     * rather than from the blobs, and a manager's assistant list comes from its IPMAManagerInfo.
     * Returns null when either blob is missing, parsing fails, the type is unknown or line mode is
     * -1. Voice-mail DNs are not filled here.
     */
    public static synchronized User getUserXMLDB(IPMAUserInfo ipmaUserInfo)
    throws MADataException
    {
        MAData_Interface maI              = getMADataInterface();
        Hashtable        h                = ipmaUserInfo.getBlobDataTable();
        Vector           vBlob            = new Vector();
        DirConfigParamRecord dcpMain      = null;
        DirConfigParamRecord dcpSub       = null;

        dcpMain = (DirConfigParamRecord)h.get("ServiceData");
        dcpSub  = (DirConfigParamRecord)h.get("DeviceData");

        // The blobs are added only as a pair, ServiceData first; a lone blob leaves the vector
        // short and the size check below returns null.
        if (dcpMain != null && dcpSub != null)
        {
            vBlob.addElement(dcpMain.getBinaryValue());
            vBlob.addElement(dcpSub.getBinaryValue());
        }

        UserData user = null;
        try
        {
            if (vBlob.size() !=2)
            {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                {
                    MAServiceImpl.trace.serviceDebugTrace("MAData:getUserXMLDB: User does not have 2 blobs, configure user properly. UserID["+ipmaUserInfo.getUserHandle().getUserId()+"]");
                }
                return null;
            }
            // Any exception while parsing the blobs is traced and turned into a null result, not
            // thrown.
            user = maI.GetUserFromXML(null, vBlob, ipmaUserInfo.getUserHandle().getUserId());
        }
        catch (Exception e)
        {
            MAServiceImpl.trace.errorTrace("MAData:getUserXMLDB:Exception:GOT EXCEPTION:"+e.getMessage());

            if(MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
            return null;
        }

        if (user == null)
            return null;

        if (user.isManagerData())
        {
            try
            {
                ManagerData aMgr = (ManagerData)user;

                // A manager with neither a device profile nor a device gets its device type from
                // the database by device name, and the directory copy is updated with it.
                if (! aMgr.hasDeviceProfile())
                {
                    if (! aMgr.hasDevice())
                    {
                        aMgr.setDeviceType(dbProvider.GetDeviceType(aMgr.getDeviceName()));
                        if(MAServiceImpl.trace.serviceDebugTraceEnabled())
                        {
                            MAServiceImpl.trace.serviceDebugTrace("Manager does not have devicetype, got from DB[" +aMgr.getDeviceType()+"] Writing to Directory");
                        }
                        if ( maI != null)
                        {
                            maI.UpdateUserDeviceType(aMgr);
                        }
                    }
                }
                // The line-mode check runs after that repair, so the directory update happens even
                // for a record rejected here.
                if (aMgr.getLineMode()==-1)
                {
                    if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    {
                        MAServiceImpl.trace.serviceDebugTrace("MAData.getUserXMLDB() : Blob for userID=" + user.getUserID() + " is not fully populated. LineMode is -1");
                    }
                    return null;
                }
                if (aMgr.isProxyLineMode()) {
                    ProxyLineManager mgr = new ProxyLineManager(ipmaUserInfo.getUserHandle().getUserId(),
                                                                ipmaUserInfo.getName(),
                                                                ipmaUserInfo.getLocale(),
                                                                ipmaUserInfo.getUserHandle(),
                                                                aMgr.getIntercomTarget(),
                                                                aMgr.getIntercomDN(),
                                                                aMgr.getDeviceName(),
                                                                aMgr.getShortcutKeys(),
                                                                aMgr.getMgrLineInfo(),
                                                                getFilterListFromString(aMgr.getInclusiveFilterList()),
                                                                getFilterListFromString( aMgr.getExclusiveFilterList()),
                                                                aMgr.getDivertTarget(),
                                                                ((IPMAManagerInfo)ipmaUserInfo).getAssistantsList(),
                                                                aMgr.getDefaultAssistant(),
                                                                aMgr.getMobileManager(),
                                                                aMgr.getDeviceType());
                    getManagerFromDB(mgr);
                    // Unlike getUserForDirDB, this method caches what it builds, after the
                    // database merge succeeded.
                    addUser(mgr);
                    return mgr;
                }
                else {
                    SharedLineManager mgr = new SharedLineManager(ipmaUserInfo.getUserHandle().getUserId(),
                                                                  ipmaUserInfo.getName(),
                                                                  ipmaUserInfo.getLocale(),
                                                                  ipmaUserInfo.getUserHandle(),
                                                                  aMgr.getIntercomTarget(),
                                                                  aMgr.getIntercomDN(),
                                                                  aMgr.getDeviceName(),
                                                                  aMgr.getShortcutKeys(),
                                                                  aMgr.getMgrLineInfo(),
                                                                  getFilterListFromString(aMgr.getInclusiveFilterList()),
                                                                  getFilterListFromString( aMgr.getExclusiveFilterList()),
                                                                  aMgr.getDivertTarget(),
                                                                  ((IPMAManagerInfo)ipmaUserInfo).getAssistantsList(),
                                                                  aMgr.getDefaultAssistant(),
                                                                  aMgr.getMobileManager(),
                                                                  aMgr.getDeviceType());
                    getManagerFromDB(mgr);
                    addUser(mgr);
                    return mgr;
                }
            }
            catch (CMDBLException cmdbe) {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace(cmdbe);
                }
                throw new MADataException(cmdbe.getMessage());
            }
            catch (MAInconsistantDataException made) {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled()) {
                    MAServiceImpl.trace.serviceDebugTrace(made);
                }
                throw new MADataException(made.getMessage());
            }
        }
        else if (user.isAssistantData())
        {
            AssistantData aAsst =(AssistantData)user;
            if (aAsst.getLineMode()==-1)
            {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                {
                    MAServiceImpl.trace.serviceDebugTrace("MAData.getUserXMLDB() : Blob for userID=" + user.getUserID() + " is not fully populated. LineMode is -1");
                }
                return null;
            }
            if (aAsst.isProxyLineMode()) {
                ProxyLineAssistant asst = new ProxyLineAssistant(ipmaUserInfo.getUserHandle().getUserId(),
                                                                 ipmaUserInfo.getName(),
                                                                 ipmaUserInfo.getLocale(),
                                                                 ipmaUserInfo.getUserHandle(),
                                                                 aAsst.getIntercomTarget(),
                                                                 aAsst.getImmediateDivertTarget(),
                                                                 aAsst.getIntercomDN(),
                                                                 aAsst.getDeviceName(),
                                                                 aAsst.getShortcutKeys(), 
                                                                aAsst.getAsstLineInfo(),
                                                                 aAsst.getPrimaryDN(),
                                                                 aAsst.getSettingsData());
                   try
                   {
                        getAssistantFromDB(asst);
                   }
                   catch(Exception mde)
                   {
                   }
                   addUser(asst);
                   return asst;
            }
            else {
                SharedLineAssistant asst = new SharedLineAssistant(ipmaUserInfo.getUserHandle().getUserId(),
                                                                   ipmaUserInfo.getName(),
                                                                   ipmaUserInfo.getLocale(),
                                                                   ipmaUserInfo.getUserHandle(),
                                                                   aAsst.getIntercomTarget(),
                                                                   aAsst.getImmediateDivertTarget(),
                                                                   aAsst.getIntercomDN(),
                                                                   aAsst.getDeviceName(),
                                                                   aAsst.getShortcutKeys(),
                                                                  aAsst.getAsstLineInfo(),
                                                                   aAsst.getPrimaryDN(),
                                                                   aAsst.getSettingsData());
                try
                {
                    getAssistantFromDB(asst);
                }
                catch (Exception me)
                {
                }
                addUser(asst);
                return asst;
            }
        }
        else
        {
            return null;
        }
    }


    /**
     * Merges a manager's database record into the object through reconstruct. During startup it
     * uses the map built by createUserIDtoUserInfoDBHash: a hit is reconstructed at once, and a
     * miss inserts a default record without querying. After startup it queries the database, and a
     * null or empty record also leads to an insert. Parse problems surface as
     * MAInconsistantDataException and database errors as CMDBLException.
     */
    public static void getManagerFromDB(Manager mgr)
    throws CMDBLException, MAInconsistantDataException
    {
        boolean insert    = false;
        boolean foundData = false;
        String managerStr = new String();
        if(MAServiceImpl.trace.dataDebugTraceEnabled())
                MAServiceImpl.trace.dataDebugTrace("MAData:GetManagerFromDB:userID = " + mgr.getUserID());
        // During startup a missing cache entry is taken to mean no database record, which saves a
        // query per new user.
        if (MAServiceImpl.getInitInProgress())
        {
            managerStr =  getUserIDtoUserInfoDBHash(mgr.getUserID());
            if ( managerStr != null)
            {
                mgr.reconstruct(managerStr) ;
                foundData = true;
            }
            else
            {
                insert = true;
            }
        }

        if (! foundData)
        {
            if(!insert)
                managerStr  = dbProvider.GetUserInfoDB(mgr.getUserID());
            // An empty string is treated like a missing record, so it also gets a default
            // inserted.
            if ((managerStr == null) || (managerStr.equals("")))
            {
                insert = true;
            }
            if (insert)
            {
                if(MAServiceImpl.trace.dataDebugTraceEnabled())
                    MAServiceImpl.trace.dataDebugTrace("MAData:GetManagerFromDB:null value from DB, Inserting into DB");
                // Inserts a record with fixed defaults; the object keeps its directory-derived
                // state, since nothing is reconstructed after the insert.
                dbProvider.InsertManagerDB(mgr.getUserID(), true, false, true, false, 1);
            }
            else
            {
                mgr.reconstruct(managerStr);
            }
        }
    }


    /**
     * Same startup-cache flow as getManagerFromDB for assistants. During startup a cached record
     * is reconstructed into the assistant and a missing one triggers an insert; otherwise the
     * record is read and a null or empty one triggers an insert. Exceptions in that second part
     * are swallowed, so only reconstruct from a cached record can throw out of this method.
     */
    public static void getAssistantFromDB(Assistant asst)
    throws CMDBLException, MAInconsistantDataException
    {
        boolean insert    = false;
        boolean foundData = false;
        String  assistantStr = new String();

        if(MAServiceImpl.trace.dataDebugTraceEnabled())
            MAServiceImpl.trace.dataDebugTrace("MAData:GetAssistantFromDB:userID = " + asst.getUserID());

        // This reconstruct sits outside the try below, so its MAInconsistantDataException reaches
        // the caller.
        if (MAServiceImpl.getInitInProgress())
        {
            assistantStr = getUserIDtoUserInfoDBHash(asst.getUserID());
            if (assistantStr != null)
            {
                asst.reconstruct(assistantStr);
                foundData = true;
            }
            else
            {
                insert = true;
            }
        }
           try
           {

                if (!foundData)
                {
                    if(!insert)
                        assistantStr  = dbProvider.GetUserInfoDB(asst.getUserID());
                    // Null and empty records are both treated as absent and lead to an insert.
                    if ((assistantStr == null) || (assistantStr.equals("")))
                    {
                        insert = true;
                    }
                    if (insert)
                    {
                        if(MAServiceImpl.trace.dataDebugTraceEnabled())
                            MAServiceImpl.trace.dataDebugTrace("MAData:getAssistantFromDB:null value from DB, Inserting into DB");
                        dbProvider.InsertAssistantDB(asst.getUserID(), true, true);
                    }
                }
            }
            catch (Exception e) { }
    }



    /**
     * Asks the provider for the voice-mail pilots of a batch of DNs in one call. A null result is
     * traced as an error but still returned as null. Database errors become MADataException with a
     * fixed message that drops the cause.
     */
    public static String[] getVoiceMailPilotForDN(String[] DN)
    throws MADataException
    {
        if(MAServiceImpl.trace.dataDebugTraceEnabled())
        {
            MAServiceImpl.trace.dataDebugTrace("MAData GetVoiceMailPilotForDN:");
            for (int i = 0; i < DN.length; i++)
            {
                MAServiceImpl.trace.dataDebugTrace("MAData GetVoiceMailPilotForDN: DN["+i+"]="+DN[i]);
            }
        }

        String[] rStr;
        
        try
        {
            rStr = dbProvider.GetVoiceMailPilot(DN);
            if (rStr == null)
            {
                MAServiceImpl.trace.errorTrace("MAData GetVoiceMailPilotForDN: No VoiceMail found");
            }
            else
            {
                if(MAServiceImpl.trace.dataDebugTraceEnabled())
                {
                    MAServiceImpl.trace.dataDebugTrace("MAData GetVoiceMailPilotForDN:Return string elements" + rStr.length);
                }
            }
        }
        catch (CMDBLException cmdbe)
        {
            throw new MADataException("GetVoiceMailPilotForDN: Database or COM error while getting VoiceMail");
        }


        return rStr;
    }

    
    /**
     * Fallback locale used when the enterprise default can't be read.
     */
    private static String defaultUserLocale = "English United States";

    /**
     * Reads the enterprise default locale. A null value or a CMDBLException falls back to
     * defaultUserLocale, so a database error never escapes from here.
     */
    public static String getDefaultUserLocale()
    {
        String defaultUserLocaleStr ;

        try
        {
            defaultUserLocaleStr  = dbProvider.GetEnterpriseDefaultUserLocale();
            if (defaultUserLocaleStr == null)
            {
                MAServiceImpl.initTracePrintln("DB GetEnterpriseDefaultUserLocale() - DB return value=null"); 
                defaultUserLocaleStr = defaultUserLocale;
            }
            else
            {
                MAServiceImpl.initTracePrintln("DB getDefaultUserLocale() - DB return value=" + defaultUserLocaleStr); 
            }
        }
        catch (CMDBLException cmdbe)
        {
            MAServiceImpl.initTracePrintln("DB GetEnterpriseDefaultUserLocale() - CMDBLException");
            defaultUserLocaleStr = defaultUserLocale;
        } 

        return defaultUserLocaleStr;
    }


    /**
     * Live enumeration over the cache, not a copy. Hashtable enumerations do not fail fast, so
     * users added or removed while a caller iterates may or may not show up.
     */
    public static Enumeration getAllUsers()
    {
        return userIdToUserObjectHash.elements();
    }

}
