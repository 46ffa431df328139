/*
 * Connects to a CTI server as a provider that must be able to control any device, turns the
 * provider's callbacks into queued event objects, and hands them to listeners registered per event
 * class on a single dispatcher thread. The constructor starts the dispatcher, then getProvider
 * builds client properties and a trace module and opens the provider with this object as its
 * callback receiver. A failed open, or a provider without control of any device, leads to shutdown
 * and InitFailedException. Service-state callbacks keep the in-service and out-of-service flags,
 * run a timeout thread while the link is down, raise alarms, message every connected client, and
 * on recovery retry devices that failed to open. The nested properties class backs the client
 * settings with a key/value file whose values are all stored as strings.
 */
package com.cisco.ma.service;

import com.cisco.ccm.tracing.CMLogFileTraceWriter;
import com.cisco.ccm.util.BlockingQueue;
import com.cisco.cti.client.CCNDeviceInfo;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.CTITraceModule;
import com.cisco.cti.client.CtiClientProperties;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNProvider;
import com.cisco.cti.client.ICCNProviderEvents;
import com.cisco.cti.client.implementation.Provider;
import com.cisco.ma.events.provider.DeviceAddedEvent;
import com.cisco.ma.events.provider.DeviceRegisteredEvent;
import com.cisco.ma.events.provider.DeviceRemovedEvent;
import com.cisco.ma.events.provider.DeviceUnregisteredEvent;
import com.cisco.ma.events.provider.DeviceUpdateEvent;
import com.cisco.ma.events.provider.ProviderEventListener;
import com.cisco.ma.events.provider.ProviderEvents;
import com.cisco.ma.events.provider.ProviderInServiceEvent;
import com.cisco.ma.events.provider.ProviderOutOfServiceEvent;
import com.cisco.ma.service.client.protocol.FilteringDownStatusChangedEvent;
import com.cisco.ma.service.client.protocol.ProviderInServiceClientEvent;
import com.cisco.ma.service.client.protocol.ProviderOutOfServiceClientEvent;
import com.cisco.services.tracing.TraceWriter;
import com.cisco.services.tracing.TraceWriterManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/** 
* CTIProvider.java
* Wraps the CTI provider and dispatches provider events to registered listeners.
*
*/

public class CTIProvider implements ICCNProviderEvents, Runnable 
{ 
        /**
         * Connection to the CTI server. It is assigned by getProvider and set back to null by
         * shutdown. The device methods below use it without a null check.
         */
        private ICCNProvider provider;
        /**
         * Overwritten from MAServiceImpl.getConnectionManager() in the service-state callbacks.
         * Only its null check gates the client notifications, which read the static connection
         * list.
         */
        private ConnectionManager connManager;
        /**
         * Timer thread started with a 30-minute interval when the provider goes out of service. It
         * is stopped and cleared when service returns or on shutdown.
         */
        private CTIProviderTimeoutThread ctiProviderTimeoutThread;
        /**
         * Hand-off between the provider callbacks, which put events, and the dispatcher in run,
         * which takes them one at a time.
         */
        private BlockingQueue _eventQueue;
        private Thread _eventDispatcherThread;
        /**
         * Maps an event's exact class to a Vector of listeners. addEventListener and
         * removeEventListener lock on this table while editing it.
         */
        private Hashtable _eventListeners;
        /**
         * Public and writable from outside the class. It is also set by setFilteringDown and by
         * the constructor.
         */
        public boolean filteringDown = false;
        /**
         * Set while the link is down. ProviderInService uses it to tell a recovery apart from the
         * first in-service report.
         */
        private boolean providerOutOfService = false;
        private boolean providerInService = false;
        /**
         * Once true, ProviderOutOfService skips the timeout thread, the alarm and the client
         * messages.
         */
        private boolean shutDown = false;
        /**
         * Null until getProvider runs. The trace update methods return early while it is null.
         */
        private CTITraceModule ctiTraceModule = null;

    /**
    * Constructor
    * @param  primaryServer  IP address (or servername) of the primary CTI Server
    * @param  backupServer   IP address (or servername) of the backup CTI Server, may be null
    * @param  name           Provider username assigned in the CallManager
    * @param  password       Provider password assigned in the CallManager
    */
    public CTIProvider (String primaryServer, String backupServer, String name, String password)
       throws InitFailedException
              
    {
        // The backup is appended after a comma: primary "hostA" and backup "hostB" give
        // "hostA,hostB". With no backup, only the primary is passed.
        String server = primaryServer;
        if (backupServer != null)
            server = primaryServer.concat(",").concat(backupServer);

        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("CTIProvider: server="+server+", user="+name);
        // The queue and dispatcher start before the provider is opened. The listener table is
        // created before getProvider calls Open, so provider callbacks already have a queue and a
        // table to work with.
        _eventQueue = new BlockingQueue();
        _eventDispatcherThread = new Thread(this);
        _eventDispatcherThread.start(); 
        _eventListeners = new Hashtable();

        // getProvider also stores its result in the field. Null means building or opening the
        // provider threw.
        provider = getProvider(server, name, password);                
        if(provider != null)
        {
            // Only a provider able to control any device is accepted. Otherwise the opened
            // provider is closed through shutdown before the exception reaches the caller.
            if (provider.canControlAnyDevice())
            {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace("CTIProvider: Provider is super provider");
                // Filtering starts as up. DeviceRemoved on the route point or a call to
                // setFilteringDown changes it later.
                filteringDown = false;
            }
            else
            {
                MAServiceImpl.trace.errorTrace("CTIProvider: Provider is not a super provider");
                shutdown();
                throw new InitFailedException("Provider is not a super provider");
            }
        }
        else
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace("Unable to create CTI provider");
            // Here shutdown sees a null provider, so it only sets the flag and drains the queue.
            shutdown();
            throw new InitFailedException("Unable to create CTI provider");
        }
    }
 
    /**
    * Shutdown the provider.
    *
    */
    public void shutdown()
    {
        // Set first, so any later out-of-service report skips the alarm, timer and client
        // messages.
        shutDown = true;
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("Shutting down CTI provider");

        // close provider
        if(provider != null)
        {
            try
            {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace("Closing CTI provider");
                // The flags and timer are updated only when Close returns normally. If Close
                // throws, the catch only logs.
                provider.Close();
                providerOutOfService = true;
                providerInService = false;
                if(ctiProviderTimeoutThread != null)
                {
                    ctiProviderTimeoutThread.shutdown();
                    ctiProviderTimeoutThread = null;
                }
            }
            catch(Exception e)
            {
                MAServiceImpl.trace.errorTrace("Exception while closing the provider " + e);
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(e);
            }
            // Dropped whether or not Close succeeded. A second shutdown then skips this block, and
            // the device methods see a null provider.
            provider = null;           
        }
        try
        {
            // Whatever takeAll returns is ignored, so the pending events it takes never reach
            // listeners.
            _eventQueue.takeAll(10L);
        }
        catch (Exception ex)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(ex);
        }
    }

    /**
     * Logs every change at error level, so it shows without debug tracing enabled. An alarm is
     * raised only when filtering goes down, not when it comes back up.
     */
    public void setFilteringDown(boolean filteringStatus)
    {
        MAServiceImpl.trace.errorTrace("CTIProvider - setting filtering down status to " + filteringStatus );
        filteringDown = filteringStatus;
        if (filteringStatus)
            MAServiceImpl.sendAlarm("IPMAFilteringDown", "Unable to open the Route Point device/lines. Please ignore this alarm if the system has only shared line users.");
    }

    public boolean getFilteringDown()
    {
        return filteringDown;
    }

    // ICCNProviderEvents implementation
    public boolean getDeviceRegisteredEnabled()
    {
        return true;
    }

    /**
     * Queues a registration event for the dispatcher; the status argument is not passed on. A
     * failed put is only traced at debug level, and the event is then lost.
     */
    public void DeviceRegistered(ICCNDevice  device, int reason, String user,  int status)
    {
        try
        {
            _eventQueue.put(new DeviceRegisteredEvent(device, reason, user));
        }
        catch (Exception ex)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(ex);
        }
    }
 
    public void DeviceUnregistered(ICCNDevice  device, int reason, String user)
    {
        try
        {
            _eventQueue.put(new DeviceUnregisteredEvent(device, reason, user));

        }
        catch (Exception ex)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(ex);
        }
    }

    /**
     * The CCNDeviceInfo overloads do nothing, so only the ICCNDevice forms reach listeners.
     */
    public void DeviceRegistered(CCNDeviceInfo  deviceInfo, int reason, String user,  int status)
    {
    }
    
    public void DeviceUnregistered(CCNDeviceInfo  deviceInfo, int reason, String user)
    {
    }
               
    /**
     * Like the other device callbacks, this queues the event and returns at once, leaving listener
     * work to the dispatcher thread.
     */
    public void DeviceAdded(ICCNDevice  device)
    {
        try
        {
            _eventQueue.put(new DeviceAddedEvent(device));
        } 
        catch (Exception ex)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(ex);
        }
     
    } 

    /**
     * Unlike the other callbacks, it also acts inline after queueing. Removal of the route point
     * device switches filtering down and tells proxy line assistants. Removal of any other device
     * is passed by name to Manager.retryOpenDeviceIfFailed.
     */
    public void DeviceRemoved(ICCNDevice  device)
    {   
        try
        {
            _eventQueue.put(new DeviceRemovedEvent(device));
        } 
        catch (Exception ex)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(ex);
       }
        // Objects.equals avoids a NullPointerException if either name is null.
        if ( Objects.equals(device.getName(), MAData.getRoutePointDeviceName()) ) {
            setFilteringDown(true);
            MAServiceImpl.trace.errorTrace("Line Removed on the route point - marking filteringDownState as true - sending to all clients");

            // This local manager is only checked for null. The connections themselves come from
            // the static ConnectionManager.getConnections().
            ConnectionManager connManager = MAServiceImpl.getConnectionManager();
            if(connManager != null)
            {
                Connection connectionArray[] = ConnectionManager.getConnections();
                    // notify all proxy line assistants
                    for (int i = 0; i < connectionArray.length; i++)
                    {
                        // Slots without a connection or without a user are skipped. Each user is
                        // cast to Assistant, and only proxy line assistants get the filtering-down
                        // message with true.
                        if (connectionArray[i] != null && connectionArray[i].getUser() !=null )
                        {
                            Assistant asst = (Assistant)connectionArray[i].getUser();
                            if (asst.isProxyLineAssistant())
                            connectionArray[i].sendMessage(new FilteringDownStatusChangedEvent(true));
                        }

                    }
            }
        }
        else {
		String name = device.getName();
		MAServiceImpl.trace.serviceDebugTrace("CTIProvider.DeviceRemoved for device: " + name);
		Manager.retryOpenDeviceIfFailed(name);
	}
    }

    public void DeviceUpdate(ICCNDevice  device)
    {
        try
        {
            _eventQueue.put(new DeviceUpdateEvent(device));
        }
        catch (Exception ex)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(ex);
        }
    }

    public boolean getSoftKeyPressedEnabled()
    {
        return true;
    }

    /**
     * Soft key presses are accepted and ignored.
     */
    public void ProviderSoftKeyPressed(int   softKeyID,  ICCNCall  call,  String deviceName, String CSSPartition)
    {
    }

    /**
     * Reflects only providerInService. ProviderInService sets it; ProviderOutOfService and a
     * successful shutdown clear it.
     */
    public boolean isInService()
    {
		if (providerInService)
			return true;
		else 
			return false;
    }	


    /**
     * Method ProviderClosed
     *
     *
     * @param reason
     *
     */
    public void ProviderClosed(int reason)
    {
        // Every client with a user gets the out-of-service message before MAServiceImpl.goDown()
        // runs. The flags and event queue are left unchanged, so listeners get no event for a
        // close.
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("Provider Closed Event");

        connManager = MAServiceImpl.getConnectionManager();
        if(connManager != null)
        {
            Connection connectionArray[] = ConnectionManager.getConnections();
            for(int i = 0; i < connectionArray.length; i++)
            {
                if (connectionArray[i] != null && connectionArray[i].getUser() != null)
                    connectionArray[i].sendMessage(new ProviderOutOfServiceClientEvent());
            }
        }

        //call MAService goDown
        MAServiceImpl.goDown();

    }


    /**
     * Method ProviderOutOfService
     *
     */
    public void ProviderOutOfService()
    {
        // The flags change before the event is queued, so a listener calling isInService during
        // dispatch sees false.
        providerOutOfService = true;
        providerInService = false;

        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("Provider out of Service");
        try
        {
            _eventQueue.put(new ProviderOutOfServiceEvent(provider));
        }
        catch (Exception ex)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(ex);
        }
        // After shutdown, only the flag changes and the queued event remain.
        if ( !shutDown )
        {
            try
            {
                // 1,800,000 ms = 30 × 60 × 1000, which is thirty minutes. The thread is also given
                // this object.
                long ctiProviderTimeoutInterval = 1800000; //30 mins
                ctiProviderTimeoutThread = new CTIProviderTimeoutThread(ctiProviderTimeoutInterval , this);
                ctiProviderTimeoutThread.start();
            }
            catch(Exception e)
            {
                MAServiceImpl.trace.errorTrace("Could not start ctiProviderTimeoutThread thread " + e);
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(e);
            }
            // The alarm is raised even if the timer failed to start, since the catch above only
            // logs.
            MAServiceImpl.sendAlarm("IPMAApplicationError", " Lost connection to CTI Manager ");


            //send msg to all clients.
            connManager = MAServiceImpl.getConnectionManager();
            if(connManager != null)
            {
                Connection connectionArray[] = ConnectionManager.getConnections();
                for(int i = 0; i < connectionArray.length; i++)
                {
                    if (connectionArray[i] != null && connectionArray[i].getUser()!= null)
                        connectionArray[i].sendMessage(new ProviderOutOfServiceClientEvent());
                }
            }
        }
    }
        

        /**
    * Method ProviderInService
    *
    */
    public void ProviderInService()
    {
        // Set on every in-service report, first or not, and before queueing so listeners see the
        // provider as in service.
        providerInService = true;
        try
        {
            _eventQueue.put(new ProviderInServiceEvent(provider));
        }
        catch (Exception ex)
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace(ex);
        }
        // Recovery work runs only after an earlier out-of-service report. At first start the flag
        // is false, so only a trace is written.
        if ( providerOutOfService )
        {
            try
            {
                // Cleared at the start of recovery, so a repeated in-service report does not
                // repeat the alarm, client messages or device retry. The flag stays cleared even
                // if a later step here throws.
                providerOutOfService = false;
                MAServiceImpl.sendAlarm("IPMAInformation", " Successfully re-connected to CTI Manager ");
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace("Provider Failed - over . Provider in Service");

                // Ends the out-of-service countdown now that the link is back.
                if(ctiProviderTimeoutThread != null)
                {
                    ctiProviderTimeoutThread.shutdown();
                    ctiProviderTimeoutThread = null;
                }

                // send provider in service msg to all clients.

                connManager = MAServiceImpl.getConnectionManager();
                if (connManager != null)
                {
                    Connection connectionArray[] = ConnectionManager.getConnections();
                    for (int i = 0; i < connectionArray.length; i++ )
                    {
                        if (connectionArray[i] != null  && connectionArray[i].getUser() != null) 
                            connectionArray[i].sendMessage(new ProviderInServiceClientEvent());

                    }
                }

            }
            catch(Exception e)
            {
                // Any failure while sending the alarm, stopping the timer or messaging clients is
                // logged. The device retry below still runs.
                MAServiceImpl.trace.errorTrace("Exception while shuttingdown CTIProvider thread " + e);
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(e);
            }
		// Now, check if any of the devices that failed to open should be attempted again
		 if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace("Trying to re-open the devices that failed previously");
		// Each device name that failed to open is mapped to its endpoint and reopened. The route
		// point gets openRoutePointLines and every other device gets openLines. This loop sits
		// outside the try above, so an exception here propagates to the caller of
		// ProviderInService.
		Enumeration openFailedDevices = ServiceMap.getFailedDevices();
		while(openFailedDevices.hasMoreElements()) {
			String deviceName = (String)openFailedDevices.nextElement();
			CTIEndpoint ctiEndpoint = ServiceMap.getEndpointByFailedDevice(deviceName);
			if ( Objects.equals(deviceName, MAData.getRoutePointDeviceName()) ) {
				ctiEndpoint.openRoutePointLines();
			}
			else {
				ctiEndpoint.openLines();
			}

		}
       }
        else
        {
            if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                MAServiceImpl.trace.serviceDebugTrace("Provider in Service");
        }
    }


    /**
     * Method FeatureActivationUnRegistered
     *
     *
     * @param featureID
     * @param reason
     *
     */
    public void FeatureActivationUnRegistered(int featureID , int reason)
    {
    }


    /**
     * Method FeatureActivated
     *
     *
     * @param featureID
     * @param deviceName
     * @param dialedDigits
     * @param calledParty
     * @param callingParty
     * @param lastRedirectingNumber
     * @param originalCalledParty
     *
     */
    public void FeatureActivated(int featureID,  String deviceName,  String dialedDigits, String calledParty, String callingParty, String lastRedirectingNumber, String originalCalledParty)
    {
    }

	//Construct CTI client properties
        MAServiceCtiClientProperties ctiClientProperties;
	/**
	 * Builds client properties with an empty path, so the ini file is read from the working
	 * directory or else the classpath. The properties are tagged with the service's application
	 * ID, and the trace module that both the provider and the trace methods use is created here.
	 * The ctiClientProperties field is assigned together with ctiTraceModule, so whenever the
	 * module is non-null the properties are too. Open(this) makes this object the receiver of the
	 * callbacks above. Any exception yields null, which is also stored in the provider field.
	 */
	public Provider getProvider(String server, String username, String password) 
	{
		ctiClientProperties = new MAServiceCtiClientProperties("");
		ctiClientProperties.setCMAssignedApplicationID(MAServiceImpl.IPMA_APP_ID);

		ctiTraceModule = new CTITraceModule("IPMA", null, null, ctiClientProperties);
		// The file writer, if tracing is enabled, is added before the levels are set.
		// updateTraceLevel then applies the currently configured level.
		if (MAData.CTITraceEnabled())
			addTraceWriter();
		
		//sets actual trace levels
		updateTraceLevel();

		Provider provider = null;

		try
		{
			// The provider is fully configured with app info, server list, login and password
			// before Open is called.
			provider = new Provider(ctiTraceModule);

			// set the application context
			provider.setAppInfo(MAServiceImpl.IPMA_APP_INFO); //useful for tracing
			provider.setServerName(server);
			provider.setLogin(username);
			provider.setPassword(password);
			provider.Open(this);
		}
		catch(Exception e)
		{
			MAServiceImpl.trace.errorTrace("Cannot Create Provider " + e);
			if (MAServiceImpl.trace.serviceDebugTraceEnabled())
				MAServiceImpl.trace.serviceDebugTrace(e);
			provider=null;
		}
		this.provider = provider;
		return provider;
	
	}

	/**
	 * Turns the configured level into on or off. Only the exact, case-sensitive "Debug" turns
	 * every module category and property on. Any other value, including null, turns all of them
	 * off, warnings and informational traces included.
	 */
	public void updateTraceLevel()
	{
		if (ctiTraceModule == null)
			return;		
		boolean debug = "Debug".equals(MAData.getTraceLevel());
	
		// update CTI trace module levels
		ctiTraceModule.setCtiDebugTrace(debug);
		ctiTraceModule.setCtiImplDebugTrace(debug);
		ctiTraceModule.setInfoTrace(debug);
		ctiTraceModule.setMiscDebugTrace(debug);
		ctiTraceModule.setProtocolDebugTrace(debug);
		ctiTraceModule.setWarningTrace(debug);
		
		// update client properties too
		ctiClientProperties.setTraceValue(MAServiceCtiClientProperties.KEY_WARNING,debug);
		ctiClientProperties.setTraceValue(MAServiceCtiClientProperties.KEY_INFORMATIONAL,debug);
		ctiClientProperties.setTraceValue(MAServiceCtiClientProperties.KEY_DEBUG,debug);
		// DEBUG is set together with the per-area debugging keys. This matters because
		// getTraceValue turns a debugging name on only when DEBUG is also set.
		ctiClientProperties.setDebuggingValue(MAServiceCtiClientProperties.KEY_CTI_DEBUGGING,debug);
		ctiClientProperties.setDebuggingValue(MAServiceCtiClientProperties.KEY_CTIIMPL_DEBUGGING,debug);
		ctiClientProperties.setDebuggingValue(MAServiceCtiClientProperties.KEY_PROTOCOL_DEBUGGING,debug);
		ctiClientProperties.setDebuggingValue(MAServiceCtiClientProperties.KEY_MISC_DEBUGGING,debug);
	}

	/**
	 * Writes client traces to a rotating log file named from the service's trace settings, with
	 * "_CtiClient" appended to the base name: base "svc" gives "svc_CtiClient". The file count,
	 * line and minute limits come from MAData. An IOException is only reported through
	 * initTracePrintln, and no file writer is then added.
	 */
	public void addTraceWriter() {
		try
		{
			CMLogFileTraceWriter lfos = 
				new CMLogFileTraceWriter(MAData.getTraceFilePath(),
					"",
					MAData.getTraceFileName()+"_CtiClient",
					MAData.getTraceFileExtension(),
					MAData.getTraceNumFiles(),
					MAData.getTraceNumLines(),
					MAData.getTraceNumMinutes(),
					true);

			// This needs ctiTraceModule to be set, which holds for every caller in this class.
			TraceWriterManager twm = ctiTraceModule.getTraceWriterManager ();
			twm.addTraceWriter (lfos);

		}
		
		catch (IOException e)
		{
			MAServiceImpl.initTracePrintln("CTIProvider: couldn't create LogFileOutputStream: "+e);
		}

	}
	
	/**
	 * Takes an array of the current writers first, then closes and removes each one. It assumes
	 * ctiTraceModule is set, which both callers in this class check.
	 */
	public void removeAllTraceWriters() {
		TraceWriter[] traceWriters = ctiTraceModule.getTraceWriterManager().getTraceWriters();
		// remove all trace writers
		for (int i =0; i<traceWriters.length; i++) {
			traceWriters[i].close();
			ctiTraceModule.getTraceWriterManager().removeTraceWriter(traceWriters[i]);
		}
	}
	
	/**
	 * Always replaces the writers, so changed path, name or rotation settings take effect. With
	 * CTI tracing off, it leaves no writer.
	 */
	public void updateTraceWriter() {

		if (ctiTraceModule == null)
			return;		

		removeAllTraceWriters();

		// add new one if needed
		if (MAData.CTITraceEnabled())
			addTraceWriter();
	}

	/**
	 * Only toggles whether a writer exists. It adds one when tracing is enabled and none exist,
	 * and removes all when tracing is disabled. An existing writer is kept as it is even if file
	 * settings changed; updateTraceWriter covers that case.
	 */
	public void updateTraceEnabled() {

		if (ctiTraceModule == null)
			return;		
		TraceWriter[] traceWriters = ctiTraceModule.getTraceWriterManager().getTraceWriters();
		int count = traceWriters.length;

		if (MAData.CTITraceEnabled()) {
			// add a trace writer if none exists
			if (count==0)
				addTraceWriter();
		}
		else {
			if (count>0)
				removeAllTraceWriters();
		}
	}

    /**
     * Method CreateDevice
     *
     *
     * @param deviceName
     *
     */
    public ICCNDevice createDevice(String deviceName) throws CCNException
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("CTIProvider :: CreateDevice");
        // Delegates to the open provider. After shutdown or a failed open the field is null, so
        // this throws NullPointerException rather than CCNException.
        return provider.CreateDevice(deviceName);
    }


    /**
     * Method GetDevice
     *
     *
     * @param deviceName
     *
     */
    public ICCNDevice getDevice(String deviceName)throws CCNException
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("CTIProvider :: GetDevice");
        // Same precondition as createDevice: a provider must currently be open.
        return provider.GetDevice(deviceName);
    }


    /**
     * Method RemoveDevice
     *
     *
     * @param deviceName
     *
     */
    public void removeDevice(String deviceName)throws CCNException
    {
        if (MAServiceImpl.trace.serviceDebugTraceEnabled())
            MAServiceImpl.trace.serviceDebugTrace("CTIProvider :: RemoveDevice");
        // Same precondition as createDevice: a provider must currently be open.
        provider.RemoveDevice(deviceName);
    }


    /**
     * Method CreateGlobalCallID
     *
     *
     */
    public CCNGlobalCallID createGlobalCallID()throws CCNException
    {
        // Same precondition as createDevice: a provider must currently be open.
        return provider.CreateGlobalCallID();
    }


    /**
     * Method EnumerateDevices
     *
     */
    public Enumeration enumerateDevices()throws CCNException
    {
         // Same precondition as createDevice: a provider must currently be open.
         return provider.EnumerateDevices();
    }

    
     /**
      * Dispatcher loop started by the constructor. It blocks on take and looks up listeners by the
      * event's exact runtime class, so a listener registered for a superclass is not called.
      * Listeners are called in the order they were added. An exception from take or from any
      * listener is traced at debug level and ends delivery of that one event to the remaining
      * listeners; the loop then continues with the next event.
      */
     public void run()
     {
        while(true)
        {
            try
            {
                ProviderEvents ev = (ProviderEvents)_eventQueue.take();
                // A null from take is skipped without a lookup.
                if (ev != null)
                {
                    Vector evListeners = (Vector)_eventListeners.get(ev.getClass());
                    if (evListeners != null)
                    {
                        Enumeration e = evListeners.elements();
                        while (e.hasMoreElements())
                        {
                            ProviderEventListener l = (ProviderEventListener)e.nextElement();  
                            l.handleEvent(ev);
                         }
                    }
                }
            }
            catch (Exception ex)
            {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                {
                    MAServiceImpl.trace.serviceDebugTrace("CTIProvider::run() - got an exception:"+ex);
                    MAServiceImpl.trace.serviceDebugTrace(ex);
                }
            }
        }
    }

    /**
     * Null arguments are ignored. A listener is added at most once per class, as tested with
     * Vector.contains, which uses equals. The Vector for a class is created on first use.
     */
    public void addEventListener(ProviderEventListener l, Class evClass)
    {
        if (l == null || evClass == null)
            return;
        synchronized(_eventListeners)
        {        
            Vector evListeners = (Vector)_eventListeners.get(evClass);
            if (evListeners == null)
            {
                evListeners = new Vector();
                _eventListeners.put(evClass, evListeners);
            }  
            if (!evListeners.contains(l))
                evListeners.addElement(l);
        }
    }
            
    /**
     * Removes the first matching entry. The Vector stays in the table even when it becomes empty,
     * and run treats an empty Vector the same as no listeners.
     */
    public void removeEventListener(ProviderEventListener l, Class evClass)
    {  
        if (l == null || evClass == null)
            return;
        synchronized(_eventListeners)
        {        
            Vector evListeners = (Vector)_eventListeners.get(evClass);
            if (evListeners != null)
                evListeners.removeElement(l);
        }
    }
    
    /**
     * Client settings held in a java.util.Properties loaded from macticlient.ini. Every value is
     * stored as a string: booleans as "1" or "0", integers in decimal, and string arrays joined
     * with ';'. Getters fall back to their defaults when a key is missing or unparsable, and
     * several setters raise values to a minimum.
     */
    static class MAServiceCtiClientProperties implements CtiClientProperties
    {
    
            /**
            * <p>Name of the CTI Client preferences file. If this file is not
            * found, the application will use default settings.</p>
            */
            private static final String PREFS_FILENAME = "macticlient.ini";
        /**
        * <p>Character used to delimiter elements in a string array setting</p>
        */
        private static final String DELIMITER = ";";

        /**
        * <p>Key for the list of CallManagers</p>
        */
        private static final String KEY_CALLMANAGERS = "CallManagers";

        /**
        * <p>CallManagers settings defaults.</p>
        */
        private final static String[] DEFAULT_CALLMANAGERS = new String[0];
        
            /**
            * <p>Possible trace names.</p>
            */
            public static final String KEY_WARNING = "WARNING";
            public static final String KEY_INFORMATIONAL = "INFORMATIONAL";
            public static final String KEY_DEBUG = "DEBUG";
        /**
         * The four debugging keys make up DEFAULT_DEBUGGING, which load always writes as the
         * Debugging list. getTraceValue therefore also requires DEBUG for each of them.
         */
        public static final String KEY_CTI_DEBUGGING = "CTI_DEBUGGING";
        public static final String KEY_CTIIMPL_DEBUGGING = "CTIIMPL_DEBUGGING";
        public static final String KEY_PROTOCOL_DEBUGGING = "PROTOCOL_DEBUGGING";
        public static final String KEY_MISC_DEBUGGING = "MISC_DEBUGGING";

        /**
        * <p>Key for names of the trace settings</p>
        */
        private static final String KEY_TRACES = "Traces";

        /**
        * <p>Trace names defaults.</p>
        */
        private final static String[] DEFAULT_TRACES =
            {KEY_WARNING, KEY_INFORMATIONAL, KEY_DEBUG};

        /**
        * <p>Default tracing for non-debugging traces is false.</p>
        */
        private static final boolean DEFAULT_TRACE_VALUE = false;

        /**
        * <p>Default tracing for the debugging traces is false.</p>
        */
        private static final boolean DEFAULT_DEBUG_VALUE = false;

        /**
        * <p>Key for names of the debugging trace settings</p>
        */
        private static final String KEY_DEBUGGING = "Debugging";

        /**
        * <p>Debugging traces settings defaults.</p>
        */
        private final static String[] DEFAULT_DEBUGGING =
        {
            KEY_CTI_DEBUGGING,
            KEY_CTIIMPL_DEBUGGING,
            KEY_PROTOCOL_DEBUGGING,
            KEY_MISC_DEBUGGING
        };

        /**
        * <p>Key for the maximum size of a trace file, in bytes</p>
        */
        private static final String KEY_TRACE_FILE_SIZE = "TraceFileSize";

        /**
        * <p>Defualt maximum size for a trace file is 1 megabyte.</p>
        */
        private static final int DEFAULT_TRACE_FILE_SIZE =
            1024 * 1024;

        /**
        * <p>Minimum trace file size is 1 Megabyte.</p>
        */
        private static final int MINIMUM_TRACE_FILE_SIZE =
            1024 * 1024;

        /**
        * <p>Key for the number of trace files to generate before rolling
        * back over to the first trace file</p>
        */
        private static final String KEY_NUM_TRACE_FILES = "NumTraceFiles";

        /**
        * <p>Default number of trace files is 10.</p>
        */
        private static final int DEFAULT_NUM_TRACE_FILES = 10;

        /**
        * <p>Minimum number of trace files is 2</p>
        */
        private static final int MINIMUM_TRACE_FILES = 2;

        /**
        * <p>Key for boolean used to determine whether standard trace output
        * should use System.out.println().</p>
        */
        private static final String KEY_USE_SYSTEM_DOT_OUT="UseSystemDotOut";

        /**
        * <p>Default is false.</p>
        */
        private static final boolean DEFAULT_USE_SYSTEM_DOT_OUT=false;

        /**
        * <p>Key for boolean used to write traces to a trace file.</p>
        */
        private static final String KEY_USE_TRACE_FILE = "UseTraceFile";

        /**
        * <p>Default is true.</p>
        */
        private static final boolean DEFAULT_USE_TRACE_FILE = true;

        /**
        * <p>Key for the boolean used to determine if standard output should go to
        * the same directory as the debugging output.</p>
        */
        private static final String KEY_USE_SAME_DIRECTORY = "UseSameDirectory";

        /**
        * <p>Default value is true</p>
        */
        private static final boolean DEFAULT_USE_SAME_DIRECTORY = true;

        /**
        * <p>Key for the path of the mnemonic map file.</p>
        */
        private static final String KEY_MNEMONIC_MAPFILE_PATH =
            "MnemonicMapFilePath";

        /**
        * <p>Default value is an empty string ""</p>
        */
        private static final String DEFAULT_MNEMONIC_MAPFILE_PATH = "";

        /**
        * <p>Key for the address of the host that should receive syslog
        * messages.</p>
        */
        private static final String KEY_SYSLOG_COLLECTOR = "SyslogCollector";

        /**
        * <p>Default address is an empty string.</p>
        */
        private static final String DEFAULT_SYSLOG_COLLECTOR = "";

        /**
        * <p>Key for the port on the remote host that listens for syslog
        * messages.</p>
        */
        private static final String KEY_SYSLOG_COLLECTOR_UDP_PORT =
            "SyslogCollectorUDPPort";

        /**
        * <p>Default UDP port is 514, the standardized port for syslog
        * messages.</p>
        */
        private static final int DEFAULT_SYSLOG_COLLECTOR_UDP_PORT = 514;

        /**
        * <p>Key for the boolean used to determine if alarms and traces
        * should go out a remote computer's syslog service.</p>
        */
        private static final String KEY_USE_SYSLOG = "UseSyslog";

        /**
        * <p>Default is false</p>
        */
        private static final boolean DEFAULT_USE_SYSLOG = false;
        
        
            /**
            * <p>Key for boolean which determines whether CTI events should be
            * processed at periodic time intervals</p>
            */
            private static final String KEY_PERIODIC_WAKEUP_ENABLED = 
                "PeriodicWakeupEnabled";
            
            /**
            * <p>Default is false</p>
            */
            private static final boolean DEFAULT_PERIODIC_WAKEUP_ENABLED = false;
                
            /**
            * <p>Key for wakeup interval for periodic processing of CTI
            * events.</p>
            */
            private static final String KEY_PERIODIC_WAKEUP_INTERVAL = 
                "PeriodicWakeupInterval";
                
            /**
            * <p>Defaults to 50</p>
            */
            private static final int DEFAULT_PERIODIC_WAKEUP_INTERVAL = 50;

            /**
            * <p>Key for boolean which enables trace messages containing
            * statistics for the CTI event queue.</p>
            */
            private static final String KEY_QUEUE_STATS_ENABLED = 
                "QueueStatsEnabled";
            
            /**
            * <p>Default is false</p>
            */
            private static final boolean DEFAULT_QUEUE_STATS_ENABLED = false;
                
            /**
            * <p>Key for the queue size threshold of the CTI event queue.</p>
            */
            private static final String KEY_QUEUE_SIZE_THRESHOLD = 
                "QueueSizeThreshold";
            
            /**
            * <p>Defaults to 25</p>
            */
            private static final int DEFAULT_QUEUE_SIZE_THRESHOLD = 25;

            /**
            * <p>Minimum queue size threshold value is 10</p>
            */
            private static final int MINIMUM_QUEUE_SIZE_THRESHOLD = 10;

        /**
        * <p>Key for the provider retry interval in seconds</p>
        */
        private static final String KEY_PROVIDER_RETRY_INTERVAL =
            "ProviderRetryInterval";
        
        /**
        * <p>Default interval is 30 seconds</p>
        */
        private static final int DEFAULT_PROVIDER_RETRY_INTERVAL = 30;

        /**
        * <p>Minimum interval is 5 seconds</p>
        */
        private static final int MINIMUM_PROVIDER_RETRY_INTERVAL = 5;
        

        /**
        * <p>Key for the desired server heartbeat interval in seconds</p>
        */
        private static final String KEY_DESIRED_SERVER_HEARTBEAT_INTERVAL =
            "DesiredServerHeartbeatInterval";
        
        /**
        * <p>Default interval is 30 seconds</p>
        */
        private static final int DEFAULT_DESIRED_SERVER_HEARTBEAT_INTERVAL = 30;

        /**
        * <p>Default value for CTI port auto recovery is true.</p>
        */
        private static final boolean DEFAULT_CTIPORT_AUTO_RECOVERY = true;
        
        
        /**
        * <p>Key for the path portion of the trace file (the part that comes
        * before the trace directory name).</p>
        */
        private static final String KEY_TRACE_PATH = "TracePath";
        
        /**
        * <p>Default path is '.'</p>
        */
        private static final String DEFAULT_TRACE_PATH = ".";

        /**
        * <p>Key for the name of the directory where trace files should be
        * written.</p>
        */
        private static final String KEY_TRACE_DIRECTORY = "Directory";
        
        /**
        * <p>Default value of the output directory is 'Trace'</p>
        */
        private static final String DEFAULT_TRACE_DIRECTORY = "Trace";

        /**
        * <p>Key for the base name of trace files.</p>
        */
        private static final String KEY_FILE_NAME_BASE = "FileNameBase";
        
        /**
        * <p>Default value of the file name base is "CtiClient"</p>
        */
        private static final String DEFAULT_FILE_NAME_BASE = "CtiClient";
        
        /**
        * <p>Key for the trace file extension.</p>
        */
        private static final String KEY_FILE_NAME_EXTENSION = "FileNameExtension";
        
        /**
        * <p>Default file extension is "log"</p>
        */
        private static final String DEFAULT_FILE_NAME_EXTENSION = "log";

        /**
        * <p>Key for the length of time after which CTI requests timeout in
        * seconds</p>
        */
        private static final String KEY_CTI_REQUEST_TIMEOUT =
            "CtiRequestTimeout";

        /**
        * <p>Default value is 30 seconds</p>
        */
        private static final int DEFAULT_CTI_REQUEST_TIMEOUT = 30;

        /**
        * <p>Minimum value is 10 seconds</p>
        */
        private static final int MINIMUM_CTI_REQUEST_TIMEOUT = 10;

        /**
        * <p>Key for the length of time after which provider open requests
        * timeout in seconds</p>
        */
        private static final String KEY_PROVIDER_OPEN_REQUEST_TIMEOUT =
            "ProviderOpenRequestTimeout";

        /**
        * <p>Default value is 200 seconds</p>
        */
        private static final int DEFAULT_PROVIDER_OPEN_REQUEST_TIMEOUT = 200;

        /**
        * <p>Minimum value is 10 seconds</p>
        */
        private static final int MINIMUM_PROVIDER_OPEN_REQUEST_TIMEOUT = 10;

        /**
        * <p>Key for the name or IP address of the host where the alarm
        * service is running.</p>
        */
        private static final String KEY_ALARM_SERVICE_HOSTNAME =
            "AlarmServiceHostname";

        /**
        * The default hostname is an empty string
        */
        private static final String DEFAULT_ALARM_SERVICE_HOSTNAME = "";

        /**
        * <p>Key for the port on which the alarm service listens for incoming
        * messages.</p>
        */
        private static final String KEY_ALARM_SERVICE_PORT =
            "AlarmServicePort";

        /**
        * <p>Default AlarmService Port is 1444</p>
        */
        private static final int DEFAULT_ALARM_SERVICE_PORT = 1444;

        /**
        * <p>Key for the boolean value that indicates whether to use the alarm
        * client's service to send alarms</p>
        */
        private static final String KEY_USE_ALARM_SERVICE =
            "UseAlarmService";

        /**
        * <p>Default value for KEY_USE_ALARM_SERVICE is false.</p>
        */
        private static final boolean DEFAULT_USE_ALARM_SERVICE = false;

        /**
        * <p>Default value for JTAPIDisableDeviceAutoRecovery is false.</p>
        */
        private static final boolean DEFAULT_JTAPI_DISABLE_DEVICE_AUTO_RECOVERY = false;


        /**
        * <p>Key for the application ID assigned by the CallManager.</p>
        */
        private static final String KEY_CM_ASSIGNED_APP_ID =
            "CMAssignedAppID";

        /**
        * <p>Default CM Assigned App ID is 0.</p>
        */
        private static final int DEFAULT_CM_ASSIGNED_APP_ID = 0;

        /**
         * Fixed alarm mnemonics, parameter name and facility, returned by getters near the end of
         * the class. They are not read from the properties file.
         */
        private static final String LINK_DOWN_ALARM_MNEMONIC =
                "CtiClientLinkDown";

        private static final String LINK_UP_ALARM_MNEMONIC =
                "CtiClientLinkUp";

        private static final String QUEUE_SIZE_ALARM_MNEMONIC =
                "EventQueueSize";

        private static final String ALARM_PARAM_NAME =
            "Description";

        private static final String FACILITY =
            "CtiClient";

        /**
         * Captured from system properties once, at construction.
         */
        private final String javaVendor;
        private final String javaVersion;
        /**
         * Prefix joined directly to the file name, so it must end in its own separator. An empty
         * string means the working directory.
         */
        private final String path;

        /**
         * Replaced by a new, empty Properties on every load, so changes not saved are lost on
         * reload.
         */
        private java.util.Properties properties;
           
        /**
         * Looks up MAService.class on the system classpath and returns its file path from the
         * drive letter up to and including the last backslash. Returns "" when the class is not
         * found or any step throws. For "/c:\dir\MAService.class" the colon is at index 2, so the
         * drive offset is 1. That leaves "c:\dir\MAService.class", and the result is "c:\dir\".
         */
        public static String getDefaultPath()
        {
            // locate the directory holding MAService.class
            String UNIQUE_MASERVICE_FILE = "MAService.class";
            java.net.URL jtapiInstallURL =
                ClassLoader.getSystemResource(UNIQUE_MASERVICE_FILE);

            try
            {
                if (jtapiInstallURL == null) return "";

                String canonicalPath = jtapiInstallURL.getFile();

                // look for the drive (e.g "c:") rather than assuming its position
                int driveOffset = canonicalPath.indexOf(':') - 1;

                // send back everything up to the last backslash before "MAService.class"
                String shorterPath = canonicalPath.substring(driveOffset);
                // With no backslash, lastIndexOf returns -1, the +1 makes it 0, and the result is
                // empty.
                int lastSlashOffset = shorterPath.lastIndexOf('\\') + 1;
                return shorterPath.substring(0, lastSlashOffset);
            }
            catch (Exception e)
            {
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                  MAServiceImpl.trace.serviceDebugTrace(e);
                return "";
            }

        }


        /**
         * Records the Java vendor and version, then loads settings at once, so a new instance is
         * ready to use.
         */
        public MAServiceCtiClientProperties(String path)
        {
            this.javaVendor = System.getProperty("java.vendor");
            this.javaVersion = System.getProperty("java.version");
            this.path = path;
            this.load();
        }

        /**
         * Uses the directory derived from the classpath instead of an explicit path.
         */
        public MAServiceCtiClientProperties()
        {
            this(getDefaultPath());
        }

        /**
         * Reads path + macticlient.ini, falling back to the same name as a classpath resource. If
         * reading fails, every setting is reset to its default. This includes the case where
         * neither source exists, because Properties.load throws on a null stream. A file that
         * loads keeps its own values, and keys it lacks fall back to getter defaults. Afterwards
         * the name lists are forced and four numeric settings are passed through their clamping
         * setters.
         */
        public void load()
        {
            properties = new java.util.Properties();
            java.io.InputStream theStreamIn=null;
            try
            {
                try
                {
                    // A missing file throws FileNotFoundException, which is an IOException, so
                    // control moves to the classpath lookup.
                    theStreamIn =
                        new java.io.DataInputStream(
                            new java.io.FileInputStream(path+PREFS_FILENAME));
                }
                catch(java.io.IOException e)
                {
                    // fall back to the file on the classpath
                    theStreamIn =
                        ClassLoader.getSystemResourceAsStream(PREFS_FILENAME);
                }

                properties.load(theStreamIn);
            }
            catch (Exception e)
            {
                // Defaults are written only on this failure path. A successfully loaded file that
                // lacks a key leaves that key to the getter's default.
                setServices(DEFAULT_CALLMANAGERS);
                setTraceNames(DEFAULT_TRACES);
                
                setTraceValue(KEY_WARNING, DEFAULT_TRACE_VALUE);
                setTraceValue(KEY_INFORMATIONAL, DEFAULT_TRACE_VALUE);
                setTraceValue(KEY_DEBUG, DEFAULT_TRACE_VALUE);

                setDebuggingNames(DEFAULT_DEBUGGING);

                setDebuggingValue(KEY_CTI_DEBUGGING, DEFAULT_DEBUG_VALUE);
                setDebuggingValue(KEY_CTIIMPL_DEBUGGING, DEFAULT_DEBUG_VALUE);
                setDebuggingValue(KEY_PROTOCOL_DEBUGGING, DEFAULT_DEBUG_VALUE);
                setDebuggingValue(KEY_MISC_DEBUGGING, DEFAULT_DEBUG_VALUE);

                setUseFileTrace(DEFAULT_USE_TRACE_FILE);
                setTraceFileSize(DEFAULT_TRACE_FILE_SIZE);
                setNumTraceFiles(DEFAULT_NUM_TRACE_FILES);

                setTracePath(DEFAULT_TRACE_PATH);
                setTraceDirectory(DEFAULT_TRACE_DIRECTORY);
                setFileNameBase(DEFAULT_FILE_NAME_BASE);
                setFileNameExtension(DEFAULT_FILE_NAME_EXTENSION);
                setUseSameDir(DEFAULT_USE_SAME_DIRECTORY);

                setUseSyslog(DEFAULT_USE_SYSLOG);
                setSyslogCollector(DEFAULT_SYSLOG_COLLECTOR);
                setSyslogCollectorUDPPort(DEFAULT_SYSLOG_COLLECTOR_UDP_PORT);

                setUseJavaConsoleTrace(DEFAULT_USE_SYSTEM_DOT_OUT);

                setUseAlarmService(DEFAULT_USE_ALARM_SERVICE);
                setAlarmServicePort(DEFAULT_ALARM_SERVICE_PORT);
                setAlarmServiceHostname(DEFAULT_ALARM_SERVICE_HOSTNAME);

                setPeriodicWakeupEnabled(DEFAULT_PERIODIC_WAKEUP_ENABLED);
                setPeriodicWakeupInterval(DEFAULT_PERIODIC_WAKEUP_INTERVAL);
                setQueueStatsEnabled(DEFAULT_QUEUE_STATS_ENABLED);
                setQueueSizeThreshold(DEFAULT_QUEUE_SIZE_THRESHOLD);
                setCtiRequestTimeout(DEFAULT_CTI_REQUEST_TIMEOUT);
                setProviderOpenRequestTimeout(DEFAULT_PROVIDER_OPEN_REQUEST_TIMEOUT);
                setProviderRetryInterval(DEFAULT_PROVIDER_RETRY_INTERVAL);
				setDesiredServerHeartbeatInterval(DEFAULT_DESIRED_SERVER_HEARTBEAT_INTERVAL);
                setCMAssignedApplicationID(DEFAULT_CM_ASSIGNED_APP_ID);
            }   // end of catch(Exception);
            finally
            {
                // Closing is best effort; a failure to close is ignored.
                if (theStreamIn != null)
                {
                    try
                    {
                        theStreamIn.close();
                    }
                    catch (java.io.IOException e) {}
                }
            }

            // Overwrites any Traces or Debugging list read from the file, so these names are
            // always the built-in ones.
            setTraceNames(DEFAULT_TRACES);
            setDebuggingNames(DEFAULT_DEBUGGING);

            /*
            * <p>Force the right bounds on these values. This code is here to
            * prevent the user from editing the properties file to set values
            * that are out of bounds.</p>
            */
            setTraceFileSize(getTraceFileSize());
            // Each read value goes back through its setter. Out-of-range values are raised to
            // their minimum, and missing keys are written in with their defaults.
            // TraceFileSize=1000 becomes 1048576, NumTraceFiles=1 becomes 2, and both request
            // timeouts become at least 10.
            setNumTraceFiles(getNumTraceFiles());
            setCtiRequestTimeout(getCtiRequestTimeout());
            setProviderOpenRequestTimeout(getProviderOpenRequestTimeout());
        }
           
        /**
         * Writes all current properties to the given directory + macticlient.ini, which need not
         * be the directory used to load. try-with-resources closes the stream; an IOException is
         * only logged.
         */
        public void save(String path)
        {
            try
            {
                try (java.io.FileOutputStream theStreamOut =
                        new java.io.FileOutputStream(path+PREFS_FILENAME))
                {
                    properties.store(theStreamOut, "Cisco JTAPI Settings");
                }
            }
            catch(java.io.IOException e)
            {
                MAServiceImpl.initTracePrintln("JTAPIProperties.save: caught "+e);
                if (MAServiceImpl.trace.serviceDebugTraceEnabled())
                    MAServiceImpl.trace.serviceDebugTrace(e);
            }
        }
           
        public String getJavaVendor()
        {
            return javaVendor;
        }
           
        public String getJavaVersion()
        {
            return javaVersion;
        }

        /**
         * Booleans are stored as integers. Missing, unparsable or "-1" values give the default, 0
         * gives false, and any other integer gives true. "2" reads as true, while "yes" falls back
         * to the default.
         */
        boolean getBooleanValue(String key, boolean defaultValue)
        {
            int val = getIntValue(key, -1);
            if (val == -1)
               return defaultValue;
            else
                return (val != 0);
        }

        void setBooleanValue(String key, boolean value)
        {
            setIntValue(key, value ? 1 : 0);
        }

        /**
         * Returns the default when the key is absent or is not a decimal int, such as "30s".
         */
        int getIntValue(String key, int defaultValue)
        {
            String val = properties.getProperty(key);
            if(val != null)
                try
                {
                    return Integer.parseInt(val);
                }
                catch(NumberFormatException e) {}
            return defaultValue;
        }

        void setIntValue(String key, int value)
        {
            setStringValue(key, Integer.toString(value));
        }

        String getStringValue(String key)
        {
            return properties.getProperty(key);
        }

        void setStringValue(String key, String value)
        {
            properties.put(key, value);
        }

        /**
         * Splits on ';' with StringTokenizer, which skips empty pieces. "a;;b" gives [a, b], and a
         * missing key or "" gives an empty array.
         */
        String[] getStringArrayValue(String key)
        {
            String val = getStringValue(key);
            if(val == null)
                return new String[0];
            java.util.StringTokenizer st =
                new java.util.StringTokenizer(val, DELIMITER);
            String result[] = new String[st.countTokens()];
            int i = 0;
            while(st.hasMoreTokens()) {
                result[i] = st.nextToken();
                i++;
            }
            return result;
        }

        /**
         * Joins the elements with ';'. An empty array stores "", which reads back as an empty
         * array. An element containing ';' reads back as two elements.
         */
        void setStringArrayValue(String key, String[] value)
        {
            StringBuffer buf = new StringBuffer();
            if(value.length > 0)
            {
                buf.append(value[0]);
                for(int i = 1; i < value.length; i++)
                {
                    buf.append(';');
                    buf.append(value[i]);
                }

            }
            setStringValue(key, buf.toString());
        }
            
           
        public String[] getServices()
        {
            return getStringArrayValue(KEY_CALLMANAGERS);
        }
           
        public void setServices(String[] services)
        {
            setStringArrayValue(KEY_CALLMANAGERS, services);
        }

        public String[] getTraceNames()
        {
            return getStringArrayValue(KEY_TRACES);
        }
           
        public void setTraceNames(String[] traceNames)
        {
            setStringArrayValue(KEY_TRACES, traceNames);
        }

        public boolean getDebug()
        {
            return getBooleanValue(KEY_DEBUG, false);
        }

        public void setDebug(boolean val)
        {
            setBooleanValue(KEY_DEBUG, val);
        }

        public String[] getDebuggingNames()
        {
            return getStringArrayValue(KEY_DEBUGGING);
        }
           
        public void setDebuggingNames(String[] debuggingNames)
        {
            setStringArrayValue(KEY_DEBUGGING, debuggingNames);
        }

        public boolean getDebuggingValue(String debuggingName)
        {
            return getBooleanValue(debuggingName, false);
        }
           
        public void setDebuggingValue(String debuggingName, boolean value)
        {
            setBooleanValue(debuggingName, value);
        }

        /**
         * A name in the Debugging list is on only if its own flag and the global DEBUG flag are
         * both set; any other name uses its own flag alone. CTI_DEBUGGING=1 with DEBUG=0 gives
         * false, while WARNING=1 gives true whatever DEBUG is.
         */
        public boolean getTraceValue(String traceName)
        {
            //first determine if the trace is a general trace, or a debugging trace
            String[] DebugTraces = getDebuggingNames();
            boolean toReturn = getBooleanValue(traceName, false);

            for (int i=0; i<DebugTraces.length; i++)
            {
                if (DebugTraces[i].equals(traceName))
                {
                    //the trace is a debugging trace, check global debugging first
                    toReturn = toReturn && getDebug();
                    break;
                }
            }

            return toReturn;
        }
           
        public void setTraceValue(String traceName, boolean value)
        {
            setBooleanValue(traceName, value);
        }
           
        public int getTraceFileSize()
        {
            return getIntValue(KEY_TRACE_FILE_SIZE, DEFAULT_TRACE_FILE_SIZE);
        }
           
        /**
         * Values below 1 MB are raised to 1048576. There is no upper bound.
         */
        public void setTraceFileSize(int val)
        {
            setIntValue(
                KEY_TRACE_FILE_SIZE,
                (val < MINIMUM_TRACE_FILE_SIZE) ?
                    MINIMUM_TRACE_FILE_SIZE : val);
        }

        public int getNumTraceFiles()
        {
            return getIntValue(KEY_NUM_TRACE_FILES, DEFAULT_NUM_TRACE_FILES);
        }
           
        /**
         * Fewer than two files is raised to two. There is no upper bound.
         */
        public void setNumTraceFiles(int val)
        {
            setIntValue(
                KEY_NUM_TRACE_FILES,
                (val < MINIMUM_TRACE_FILES) ?
                    MINIMUM_TRACE_FILES : val);
        }


        /**
         * Always returns null.
         */
        public java.util.Properties getMnemonicMap()
        {
            return null;
        }


        public boolean getUseJavaConsoleTrace()
        {
            return getBooleanValue(KEY_USE_SYSTEM_DOT_OUT,
                                   DEFAULT_USE_SYSTEM_DOT_OUT);
        }

        public void setUseJavaConsoleTrace(boolean value)
        {
            setBooleanValue(KEY_USE_SYSTEM_DOT_OUT, value);
        }


        public boolean getUseFileTrace()
        {
            return getBooleanValue(KEY_USE_TRACE_FILE,
                                   DEFAULT_USE_TRACE_FILE);
        }

        public void setUseFileTrace(boolean value)
        {
            setBooleanValue(KEY_USE_TRACE_FILE, value);
        }


        public boolean getUseSyslog()
        {
            return getBooleanValue(KEY_USE_SYSLOG,
                                   DEFAULT_USE_SYSLOG);
        }

        public void setUseSyslog(boolean value)
        {
            setBooleanValue(KEY_USE_SYSLOG, value);
        }


        /**
         * May return null. String getters have no default, and this key is set only when load
         * falls back to defaults or a caller sets it.
         */
        public String getSyslogCollector()
        {
            return getStringValue(KEY_SYSLOG_COLLECTOR);
        }

        public void setSyslogCollector(String value)
        {
            setStringValue(KEY_SYSLOG_COLLECTOR, value);
        }


        public int getSyslogCollectorUDPPort()
        {
            return getIntValue(KEY_SYSLOG_COLLECTOR_UDP_PORT,
                               DEFAULT_SYSLOG_COLLECTOR_UDP_PORT);
        }

        /**
         * Zero or negative ports become 514.
         */
        public void setSyslogCollectorUDPPort(int port)
        {
            setIntValue(KEY_SYSLOG_COLLECTOR_UDP_PORT,
                        (port <= 0) ? DEFAULT_SYSLOG_COLLECTOR_UDP_PORT : port);
        }

        /**
         * Stores the text unchecked. A non-numeric value later reads back as 514 through
         * getIntValue's fallback.
         */
        public void setSyslogCollectorUDPPort(String port)
        {
            setStringValue(KEY_SYSLOG_COLLECTOR_UDP_PORT, port);
        }
        
                
            public boolean getPeriodicWakeupEnabled()
            {
                return getBooleanValue(KEY_PERIODIC_WAKEUP_ENABLED,
                                    DEFAULT_PERIODIC_WAKEUP_ENABLED);
            }
    
            public void setPeriodicWakeupEnabled(boolean enabled)
            {
                setBooleanValue(KEY_PERIODIC_WAKEUP_ENABLED, enabled);
            }
            
            public int getPeriodicWakeupInterval()
            {
                return getIntValue(KEY_PERIODIC_WAKEUP_INTERVAL,
                                   DEFAULT_PERIODIC_WAKEUP_INTERVAL);
            }
            
            /**
             * Stored as given, with no bound.
             */
            public void setPeriodicWakeupInterval(int interval)
            {
                setIntValue(KEY_PERIODIC_WAKEUP_INTERVAL, interval);
            }
            
            public boolean getQueueStatsEnabled()
            {
                return getBooleanValue(KEY_QUEUE_STATS_ENABLED,
                                       DEFAULT_QUEUE_STATS_ENABLED);
            }
    
            public void setQueueStatsEnabled(boolean enabled)
            {
                setBooleanValue(KEY_QUEUE_STATS_ENABLED, enabled);
            }
            
            public int getQueueSizeThreshold()
            {
                return getIntValue(KEY_QUEUE_SIZE_THRESHOLD,
                                   DEFAULT_QUEUE_SIZE_THRESHOLD);
            }
            
            /**
             * Stored as given; unlike the timeout setters, this one does not raise small values.
             */
            public void setQueueSizeThreshold(int size)
            {
                setIntValue(KEY_QUEUE_SIZE_THRESHOLD, size);
            }


        /**
         * Returns null when the key is absent, like the other string getters.
         */
        public String getTracePath()
        {
            return getStringValue(KEY_TRACE_PATH);
        }

        public void setTracePath(String path)
        {
            setStringValue(KEY_TRACE_PATH, path);
        }


        public String getTraceDirectory()
        {
            return getStringValue(KEY_TRACE_DIRECTORY);
        }

        public void setTraceDirectory(String dir)
        {
            setStringValue(KEY_TRACE_DIRECTORY, dir);
        }


        public String getFileNameBase()
        {
            return getStringValue(KEY_FILE_NAME_BASE);
        }

        public void setFileNameBase(String base)
        {
            setStringValue(KEY_FILE_NAME_BASE, base);
        }


        public String getFileNameExtension()
        {
            return getStringValue(KEY_FILE_NAME_EXTENSION);
        }

        public void setFileNameExtension(String extn)
        {
            setStringValue(KEY_FILE_NAME_EXTENSION, extn);
        }


        public boolean getUseSameDir()
        {
            return getBooleanValue(KEY_USE_SAME_DIRECTORY,
                                   DEFAULT_USE_SAME_DIRECTORY);
        }

        public void setUseSameDir(boolean value)
        {
            setBooleanValue(KEY_USE_SAME_DIRECTORY, value);
        }
        
        
            public int getCtiRequestTimeout()
            {
                return getIntValue(KEY_CTI_REQUEST_TIMEOUT,
                                   DEFAULT_CTI_REQUEST_TIMEOUT);
            }
            
            /**
             * Values below 10 seconds are raised to 10, so 5 becomes 10.
             */
            public void setCtiRequestTimeout(int seconds)
            {
                setIntValue(
                    KEY_CTI_REQUEST_TIMEOUT,
                    (seconds < MINIMUM_CTI_REQUEST_TIMEOUT) ?
                        MINIMUM_CTI_REQUEST_TIMEOUT : seconds);
            }

            public int getProviderOpenRequestTimeout()
            {
                return getIntValue(KEY_PROVIDER_OPEN_REQUEST_TIMEOUT,
                                   DEFAULT_PROVIDER_OPEN_REQUEST_TIMEOUT);
            }

            /**
             * Values below 10 seconds are raised to 10, so 3 becomes 10.
             */
            public void setProviderOpenRequestTimeout(int seconds)
            {
                setIntValue(
                    KEY_PROVIDER_OPEN_REQUEST_TIMEOUT,
                    (seconds < MINIMUM_PROVIDER_OPEN_REQUEST_TIMEOUT) ?
                        MINIMUM_PROVIDER_OPEN_REQUEST_TIMEOUT : seconds);
            }

            
        public boolean getUseAlarmService()
        {
            return getBooleanValue(KEY_USE_ALARM_SERVICE,
                                   DEFAULT_USE_ALARM_SERVICE);
        }

        public void setUseAlarmService(boolean value)
        {
            setBooleanValue(KEY_USE_ALARM_SERVICE, value);
        }


        public String getAlarmServiceHostname()
        {
            return getStringValue(KEY_ALARM_SERVICE_HOSTNAME);
        }

        public void setAlarmServiceHostname(String hostname)
        {
            setStringValue(KEY_ALARM_SERVICE_HOSTNAME, hostname);
        }


        public int getAlarmServicePort()
        {
            return getIntValue(KEY_ALARM_SERVICE_PORT,
                               DEFAULT_ALARM_SERVICE_PORT);
        }

        public void setAlarmServicePort(int portNumber)
        {
            setIntValue(KEY_ALARM_SERVICE_PORT, portNumber);
        }

        public int getProviderRetryInterval()
        {
            return getIntValue(KEY_PROVIDER_RETRY_INTERVAL,
                               DEFAULT_PROVIDER_RETRY_INTERVAL);
        }

        /**
         * Values below 5 seconds are raised to 5, so 2 becomes 5.
         */
        public void setProviderRetryInterval(int seconds)
        {
            setIntValue(
                KEY_PROVIDER_RETRY_INTERVAL,
                (seconds < MINIMUM_PROVIDER_RETRY_INTERVAL) ?
                    MINIMUM_PROVIDER_RETRY_INTERVAL : seconds);
        }

		public int getDesiredServerHeartbeatInterval()
        {
            return getIntValue(KEY_DESIRED_SERVER_HEARTBEAT_INTERVAL,
                               DEFAULT_DESIRED_SERVER_HEARTBEAT_INTERVAL);
        }

        /**
         * Stored as given, with no minimum.
         */
        public void setDesiredServerHeartbeatInterval(int seconds)
        {
            setIntValue(
                KEY_DESIRED_SERVER_HEARTBEAT_INTERVAL,
                seconds);
        }

        public void setCMAssignedApplicationID(int cmAssignedAppID)
        {
            setIntValue(KEY_CM_ASSIGNED_APP_ID, cmAssignedAppID);
        }

        /**
         * getProvider sets this to the service's application ID right after loading, replacing any
         * value from the file.
         */
        public int getCMAssignedApplicationID()
        {
            return getIntValue(KEY_CM_ASSIGNED_APP_ID,
                               DEFAULT_CM_ASSIGNED_APP_ID);
        }
        
       
        /**
         * Returns the built-in false; no property is consulted.
         */
        public boolean getDisableDeviceAutoRecovery()
        {
            return DEFAULT_JTAPI_DISABLE_DEVICE_AUTO_RECOVERY;
        }
        
        public String getLinkUpAlarmMnemonic()
        {
            return LINK_UP_ALARM_MNEMONIC;
        } 
        public String getLinkDownAlarmMnemonic()
        {
            return LINK_DOWN_ALARM_MNEMONIC;
        } 
        public String getQueueSizeAlarmMnemonic()
        {
            return QUEUE_SIZE_ALARM_MNEMONIC;
        } 
        public String getAlarmParamName()
        {
            return ALARM_PARAM_NAME;
        } 
        public String getFacility()
        {
            return FACILITY;
        } 
        
        /**
         * The priority setting is ignored, and the getter always reports 2.
         */
        public void setApplicationPriority(int priority) {}
        public int getApplicationPriority()             {   return 2;   }
           
    }


}
