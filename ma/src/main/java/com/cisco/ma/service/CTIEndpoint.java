/*
 * Wraps one named CTI device and its lines. It opens and closes them through the shared
 * CTIProvider, and it records opened line names in openedLines and in the global
 * MAServiceImpl.numOfLinesOpen counter. It also acts as the listener for the device's and lines'
 * events. When opening fails, the device goes into ServiceMap's failed-device list with this
 * endpoint, and later successful opens or a device close take it out again. When the device name
 * equals MAData's route point name, device and line events set or clear the provider's
 * filtering-down flag and send FilteringDownStatusChangedEvent to connected clients; most other
 * callbacks are empty and most enable getters return false. Device-data work is queued as
 * EventQueueObjects that name this endpoint as executor, and execute runs such operations.
 */
package com.cisco.ma.service;

import com.cisco.ccm.util.BlockingQueue;
import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.cti.client.CCNCallForwardInformation;
import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.CCNParticipantInfo;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNCallInfo;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.cti.client.ICCNDeviceEvents;
import com.cisco.cti.client.ICCNLine;
import com.cisco.cti.client.ICCNLineEvents;
import com.cisco.ma.service.client.protocol.FilteringDownStatusChangedEvent;
import com.cisco.ma.service.client.protocol.LineInServiceEvent;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.cti.CTIDeviceDataPassThroughOperation;
import com.cisco.ma.service.cti.CTIOperationExecutor;

import java.util.Enumeration;
import java.util.Objects;
import java.util.Vector;

// CTIEndpoint is the base class that wraps a CTI device and its lines.
// CTIEndpoint implements ICCNDeviceEvents and ICCNLineEvents as it must listen
// for CTI events that occur on its device and lines.

public class CTIEndpoint implements ICCNDeviceEvents, ICCNLineEvents,CTIOperationExecutor
{
	// ctiProvider is provided by MAServiceImpl
	protected CTIProvider ctiProvider;

	// The name of the CTI device
	protected String deviceName;

	// a list of the lines that were successfully opened
	protected Vector openedLines = new Vector();

	/**
	 * Counts LineInService events minus LineOutOfService events, and only when this endpoint holds
	 * the route point device. allLinesInService compares it with the device's current line count,
	 * so it starts at zero and climbs as lines report in service.
	 */
	private int numOfLinesInService = 0;

    /**
     * Leaves deviceName null, so setDeviceName must run before any open, close or query, because
     * each of those hands deviceName to the provider.
     */
    public CTIEndpoint() 
	{
		this ( null );
	}

	/**
	 * The provider is looked up once here, so an endpoint built before MAServiceImpl has a
	 * provider keeps whatever getCTIProvider returned until refetchCTIProvider is called.
	 */
	public CTIEndpoint ( String deviceName )
	{
		this.deviceName = deviceName;

		ctiProvider = MAServiceImpl.getCTIProvider();
	}

	public String getDeviceName () 
	{
		return deviceName;
	}

	/**
	 * Replaces the cached provider reference; without this call the endpoint keeps using the
	 * provider it captured at construction.
	 */
	public void refetchCTIProvider()
	{
		ctiProvider = MAServiceImpl.getCTIProvider();
	}

	/**
	 * Returns the live Vector, not a copy, so callers see later changes from openLine, openLines,
	 * closeLine and closeLines, and any change they make alters the endpoint's own record.
	 */
	public Vector getOpenedLines()
	{
		return openedLines;
	}

	public synchronized void setDeviceName ( String deviceName )
	{
		this.deviceName = deviceName;
	}

	/**
	 * Uses getDevice rather than createDevice, so it only reads a device the provider already
	 * knows. Names are collected in the order EnumerateLines yields them. Any failure is traced
	 * and swallowed, and the names gathered up to that point are returned, which may be an empty
	 * Vector.
	 */
	public synchronized Vector getLineNames()
	{
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	{
        	MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
            		.append("CTIEndpoint.getLineNames - Trying to get all lines on device ")
            		.append(deviceName).toString());
    	}
		Vector lineNames = new Vector();
		// One try covers the lookup and the whole walk, so an exception midway ends the walk but
		// keeps the names already added.
		try
		{	
			ICCNDevice device = ctiProvider.getDevice(deviceName);
			Enumeration lines = device.EnumerateLines();
			while(lines.hasMoreElements()) 
			{
				ICCNLine line = (ICCNLine) lines.nextElement();
				lineNames.addElement( line.getName());
			}
		}
		catch (Exception e)
		{
			MAServiceImpl.trace.errorTrace(new StringBuffer()
            	.append("Exception while getting the lines on device ")
            	.append(deviceName) 
				.append(" ")
            	.append(e).toString());
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
		}
		return lineNames;
	}

	/**
	 * Null, empty and a single space count as not configured; any other string counts as
	 * configured, so "1001" and even "  " (two spaces) return true.
	 */
	private boolean isLineConfigured(String lineExtn)
	{
		if(lineExtn == null || lineExtn.length() <= 0 || lineExtn.equals("") || lineExtn.equals(" ") )
    	{
			return false;
    	}
		else
			return true;
	}

	/**
	 * Opens only the line whose name equals lineNumber, opening the device first if needed. An
	 * unconfigured number returns quietly without any exception. A CTI exception puts the device
	 * on the failed list and throws LineOpenFailedException. A number not on the device also
	 * throws, but leaves the failed list as the success path set it, so the device is no longer
	 * listed.
	 */
	public synchronized void openLine ( String lineNumber) throws LineOpenFailedException
	{
		if(!isLineConfigured(lineNumber))
		{
			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	    {
    	        MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
    	            .append(" CTIEndpoint.openLine - Line number is empty/not-configured for a device ")
    	            .append(deviceName).toString());
    	    }
			return;
		}
		// Set only when some line on the device matches; it decides the not-found exception after
		// the walk.
		boolean lineOpened = false;

		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
            MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
                .append("CTIEndpoint.openLine - Trying to open line:")
                .append(lineNumber).append(" on device:")
                .append(deviceName).toString());
        }
		try
		{
			// createDevice rather than getDevice, so the provider obtains the device object even
			// on a first open.
			ICCNDevice device = ctiProvider.createDevice(deviceName);
			Enumeration lines = device.EnumerateLines();
			while(lines.hasMoreElements()) 
			{
				ICCNLine line = (ICCNLine) lines.nextElement();
				if( line.getName().equals(lineNumber))
				{
					// The device must be open with this endpoint attached before its line is
					// opened; when lineNumber matches nothing the device is not opened by this
					// call.
					if(!device.isOpen())
					{
						device.Open(this, 12);
						if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	            		MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
        	            		.append("opened device: -1 ").append(deviceName).toString());
					}
					else
					{
						if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	            		MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
        	            		.append("device:").append(deviceName)
								.append(" already open").toString());
					}

					// Only a line that was closed is added to openedLines and to the global count,
					// so calling openLine twice for the same number does not count it twice.
					if(!line.isOpen())
					{
						line.Open(this);
						// Stores the requested string, which equals line.getName() here; closeLine
						// and closeLines remove by the same name, so the two must match exactly.
						openedLines.addElement(lineNumber);
						// This global counter is shared by every endpoint; each increment here
						// pairs with a decrement in closeLine or closeLines.
						MAServiceImpl.numOfLinesOpen++;
						if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	            	{
							MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
        	                	.append("opened line:")
								.append(lineNumber)
								.append(" on device:")
								.append(deviceName).toString());
						}
					}
					else
					{
						// Line is already open: tell an authenticated assistant's PC app that it is in service
						if(this instanceof Assistant)
						{
							// The cast holds because of the instanceof test above; other endpoint
							// types skip this notice and only trace.
							Assistant asst = (Assistant)this;
							if(asst.getphoneAuthenticated() == true)
							{
								if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	            			{
									MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
        	                			.append("LineServiceEvent to PC app: ")
										.append(lineNumber)
										.append(" on device:")
										.append(deviceName).toString());
								}
								// An authenticated assistant may have no connection at that
								// moment; then no LineInServiceEvent is sent and only the trace
								// remains.
								if( asst.getConnection() != null)
									asst.getConnection().sendMessage(new LineInServiceEvent(device.getName(),line.getName()));
							}
						}
						if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	            	{
							MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
        	                	.append("line:")
								.append(lineNumber)
								.append(" already open on device:")
								.append(deviceName).toString());
						}
					}
					// Set for a newly opened line and for one already open alike, and the loop
					// keeps going, so every line with that name on the device is handled.
					lineOpened = true;
				}
			}

            // If the device comes up, then we need to remove it from the failed devices list
            if (ServiceMap.getEndpointByFailedDevice(deviceName) != null )
            {
                ServiceMap.removeFailedDevice(deviceName);
            }

			// This trace is written whether or not the device was on the failed list.
			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
                    .append("Removing device=").append(deviceName)
                    .append(" to failed devices list").toString());
            }

		}
		catch (Exception e)
		{
			// Any exception from createDevice, the line walk or the opens lands here, including
			// one thrown after some lines were already opened and counted.
			MAServiceImpl.trace.errorTrace(new StringBuffer()
            	.append("Exception while Opening the line:")
				.append(lineNumber)
				.append(" on device:")
				.append(deviceName)
				.append(" ")
            	.append(e).toString());
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
       		
            // Adds only when the name is absent, so the first endpoint recorded for a failed
            // device stays; ServiceMap can then map the device name back to this endpoint.
            if (ServiceMap.getEndpointByFailedDevice(deviceName) == null)
            {
                ServiceMap.addFailedDevice(deviceName,this);
            }

			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
                    .append("Adding device=").append(deviceName)
                    .append(" to failed devices list").toString());
            }
            // The caller gets a bare LineOpenFailedException; the cause is only in the trace
            // written above.
            throw(new LineOpenFailedException());
		}
		// Reached only without an exception, so by now the device has already been removed from
		// the failed list even though the line was not found.
		if(!lineOpened)
		{
			MAServiceImpl.trace.errorTrace(new StringBuffer()
				.append("line:")
				.append(lineNumber)
				.append(" not found on device:")
				.append(deviceName).toString());
			throw(new LineOpenFailedException());
		}
	}

	/**
	 * Closes only the named line and leaves the device open. Unlike openLine, it never throws:
	 * exceptions and a missing line are only traced.
	 */
	public synchronized void closeLine( String lineNumber)
	{
		boolean lineClosed = false;
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
		{
			MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
				.append("CTIEndpoint.closeLine - Trying to close line:")
				.append(lineNumber).append(" on device:")
				.append(deviceName).toString());
		}
	
        try
        {
            // getDevice, not createDevice, because closing needs the device the provider already
            // holds.
            ICCNDevice device = ctiProvider.getDevice(deviceName);
            Enumeration lines = device.EnumerateLines();
            while (lines.hasMoreElements())
            {
                ICCNLine line = (ICCNLine)lines.nextElement();
                if (line.getName().equals(lineNumber))
                {
					if(line.isOpen())
					{
                    	// The name is removed before Close runs, so if Close throws, the name is
                    	// already gone from openedLines while the global counter has not been
                    	// decremented.
                    	openedLines.removeElement(lineNumber);
                    	line.Close();
						// Pairs with the increment in openLine or openLines; a line found already
						// closed leaves the counter alone.
						MAServiceImpl.numOfLinesOpen--;
						if(MAServiceImpl.trace.serviceDebugTraceEnabled())
						{
							MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
								.append("closed line:").append(lineNumber)
								.append(" on device:").append(deviceName).toString());
						}
					}
					else
					{
						if(MAServiceImpl.trace.serviceDebugTraceEnabled())
						{
							MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
								.append("line:").append(lineNumber)
								.append(" already closed on device:").append(deviceName).toString());
						}
					}
					// Marks a match even when the line was already closed, so the not-found trace
					// below only fires when no line carries that name.
					lineClosed = true;
                }
            }	
        }
        catch(Exception e)
        {
            MAServiceImpl.trace.errorTrace(new StringBuffer()
                .append("Exception while closing the lines ")
				.append(lineNumber)
                .append(" on Device ")
                .append(deviceName)
                .append(" Exception - ")
                .append(e).toString());
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
        }
		// Also false after an exception thrown before the match, so in that case the not-found
		// trace follows the exception trace.
		if(!lineClosed)
		{
			MAServiceImpl.trace.errorTrace(new StringBuffer()
				.append("line:")
				.append(lineNumber)
				.append(" not found on device:")
				.append(deviceName).toString());
		}
	}	

	/**
	 * Closes the device if it is open, then removes it from the provider whether it was open or
	 * not. The failed-list removal sits after the try, so it runs even when the close or the
	 * removal threw. Its lines are not closed here; closeDeviceAndLines does that first.
	 */
	public synchronized void closeDevice() 
	{
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
		{
			MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
				.append("CTIEndpoint.closeDevice - Trying to close device ")
				.append(deviceName).toString());
		}
		try
		{
			ICCNDevice device = ctiProvider.getDevice(deviceName);
			if(device.isOpen())
			{
				device.Close();
				if(MAServiceImpl.trace.serviceDebugTraceEnabled())
				{
					MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
						.append("closed device ")
						.append(deviceName)
						.toString());
				}
			}
			else
			{	
				if(MAServiceImpl.trace.serviceDebugTraceEnabled())
				{
					MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
						.append("device:")
						.append(deviceName)
						.append(" already closed")
						.toString());
				}
			}
			// Reached only when getDevice, isOpen and any Close did not throw; otherwise the
			// provider keeps the device entry.
			ctiProvider.removeDevice(deviceName);
		}
        catch(Exception e)
        {
            MAServiceImpl.trace.errorTrace(new StringBuffer()
                .append("Exception while closing the Device ")
            	.append(deviceName)
            	.append(" Exception - ")
            	.append(e).toString());
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
        }
        // If the device closes down, then we need to remove it from the failed devices list
        if (ServiceMap.getEndpointByFailedDevice(deviceName) != null )
        {
             // A device that is shut down on purpose is no longer kept on the failed list,
             // whatever happened in the try above.
             ServiceMap.removeFailedDevice(deviceName);
        }   
			
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
        {
        	MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
            	.append("Removing device=").append(deviceName)
            	.append(" to failed devices list").toString());
        }
	}

	/**
	 * Lines are closed before their device, and each call takes the endpoint lock on its own. This
	 * method does not hold the lock, so another synchronized call can run between closeLines and
	 * closeDevice.
	 */
	public void closeDeviceAndLines() 
	{
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
		{
			MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
				.append("CTIEndpoint.closeDeviceAndLines - ")
				.append("Trying to close device and lines")
				.append(deviceName).toString());
		}

		// closeLines does the per-line bookkeeping (openedLines and the global counter), which
		// closeDevice does not touch.
		closeLines();
		closeDevice();
	}

	/**
	 * Opens every line on the device, opening the device itself on the first line when needed.
	 * Nothing is thrown: on failure the device goes on the failed list, and for the route point
	 * the filtering-down flag is set. A device that reports no lines is never opened, yet it still
	 * counts as a success and is removed from the failed list.
	 */
	public synchronized void  openLines()
	{
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
		{
			MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
				.append("CTIEndpoint.openLines - Trying to open all lines on device ")
				.append(deviceName).toString());
		}
		try
		{
			// createDevice lets this run on a device the provider has not yet seen.
			ICCNDevice device = ctiProvider.createDevice(deviceName);

			Enumeration lines = device.EnumerateLines();
			while(lines.hasMoreElements()) 
			{
				ICCNLine line = (ICCNLine) lines.nextElement();
				// Tested on every line but true at most once, so the device opens on the first
				// iteration and later lines only trace that it is already open.
				if(!device.isOpen())
				{
					device.Open(this, 12);
					if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	            		MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
        	            		.append("opened device -2 ").append(deviceName).toString());
				}
				else
				{
					if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	            		MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
        	            		.append("device:").append(deviceName)
								.append(" already open").toString());
				}

				// Lines that are already open are skipped for the bookkeeping, so calling
				// openLines again does not inflate openedLines or numOfLinesOpen.
				if(!line.isOpen())
				{
					line.Open(this);
					// The line's own name is stored here, since there is no requested number to
					// store as in openLine.
					openedLines.addElement(line.getName());
					MAServiceImpl.numOfLinesOpen++;
					if(MAServiceImpl.trace.serviceDebugTraceEnabled())
						MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
							.append("opened line ")
							.append(line.getName())
							.append(" on device ")
							.append(deviceName).toString());
				}
				else
				{
					if(MAServiceImpl.trace.serviceDebugTraceEnabled())
						MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
							.append("line:").append(line.getName())
							.append(" already open on device ").append(deviceName).toString());
				}

			}
            // If the device comes up, then we need to remove it from the failed devices list
            if (ServiceMap.getEndpointByFailedDevice(deviceName) != null )
            {
                ServiceMap.removeFailedDevice(deviceName);
            }

			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
                    .append("Removing device=").append(deviceName)
                    .append(" to failed devices list").toString());
            }
		}
		catch(Exception e)
		{
			MAServiceImpl.trace.errorTrace(new StringBuffer()
            	.append("Exception while Opening the lines on device ")
            	.append(deviceName).append(" ")
            	.append(e).toString());
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
       		
            if (ServiceMap.getEndpointByFailedDevice(deviceName) == null)
            {
                // add to the failed devices list
                ServiceMap.addFailedDevice(deviceName,this);
            }

			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
                    .append("Adding device=").append(deviceName)
                    .append(" to failed devices list").toString());
            }

			// Objects.equals tolerates a null deviceName or a null route point name. Only the flag
			// is set here, and no client is told, unlike the device and line event handlers.
			if ( Objects.equals(deviceName, MAData.getRoutePointDeviceName()))
            {
            	ctiProvider.setFilteringDown(true);
            	MAServiceImpl.trace.errorTrace("Exception while Opening the lines on the route point - marking filteringDownState as true");
            }
		}
	}

	/**
	 * Opens the route point's lines. The device is registered with RegisterDevice instead of Open,
	 * once for each line inside the loop, so a route point with three lines registers three times.
	 * An empty line list sets filtering down yet still takes the success path that clears the
	 * failed-list entry. Failure handling matches openLines.
	 */
	public synchronized void openRoutePointLines() 
	{
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
		{
			MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
				.append("CTIEndpoint.openLines - Trying to open all lines on device ")
				.append(deviceName).toString());
		}
		try
		{
			// As in openLines, createDevice lets the first call work before the provider knows the
			// device.
			ICCNDevice device = ctiProvider.createDevice(deviceName);
			Enumeration lines = device.EnumerateLines();

			// No lines on the route point: filtering is down
			if(!lines.hasMoreElements())
        	{
            	// No line means no filtering, so the flag is set here, before the loop, which then
            	// does nothing.
            	ctiProvider.setFilteringDown(true);
            	MAServiceImpl.trace.errorTrace("No lines present to open for the route point - marking filteringDownState as true");
        	}

			while(lines.hasMoreElements()) 
			{
		       	ICCNLine line = (ICCNLine) lines.nextElement();
				// Runs on every iteration, with no isOpen test like the one openLines uses; its
				// arguments are passed exactly as written.
				device.RegisterDevice(this, null, 0, null, 0, 0);
				if(MAServiceImpl.trace.serviceDebugTraceEnabled())
    	            	MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
        	            	.append("opened device-3").append(deviceName).toString());

				// Same bookkeeping as openLines: only a line that was closed is added to
				// openedLines and counted.
				if(!line.isOpen())
				{
					line.Open(this);
					openedLines.addElement(line.getName());
					MAServiceImpl.numOfLinesOpen++;
					if(MAServiceImpl.trace.serviceDebugTraceEnabled())
						MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
							.append("opened line ")
							.append(line.getName())
							.append(" on device ")
							.append(deviceName).toString());
				}
				else
				{
					if(MAServiceImpl.trace.serviceDebugTraceEnabled())
						MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
							.append("line:").append(line.getName())
							.append(" already open on device ").append(deviceName).toString());
				}
			}
            // If the device comes up, then we need to remove it from the failed devices list
            if (ServiceMap.getEndpointByFailedDevice(deviceName) != null )
            {
                ServiceMap.removeFailedDevice(deviceName);
            }

			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
                    .append("Removing device=").append(deviceName)
                    .append(" to failed devices list").toString());
            }
		}
		catch(Exception e)
		{
			MAServiceImpl.trace.errorTrace(new StringBuffer()
            	.append("Exception while Opening the lines on device ")
            	.append(deviceName).append(" ")
            	.append(e).toString());
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
       		
            if (ServiceMap.getEndpointByFailedDevice(deviceName) == null)
            {
                // add to the failed devices list
                ServiceMap.addFailedDevice(deviceName,this);
            }

			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
                    .append("Adding device=").append(deviceName)
                    .append(" to failed devices list").toString());
            }

			// Reached for any failure, even though this method is meant for the route point. The
			// name test keeps the flag unchanged if a non-route-point device were passed through
			// here.
			if ( Objects.equals(deviceName, MAData.getRoutePointDeviceName()))
            {
            	ctiProvider.setFilteringDown(true);
            	MAServiceImpl.trace.errorTrace("Exception while Opening the lines on the route point - marking filteringDownState as true");
            }
		}
	}

	/**
	 * Closes every line but leaves the device open. A nested try per line lets one failing line be
	 * traced while the walk goes on to the rest. The outer catch covers getDevice and
	 * EnumerateLines failing before any line is reached.
	 */
	public synchronized void closeLines() 
	{
		if(MAServiceImpl.trace.serviceDebugTraceEnabled())
		{
			MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
				.append("CTIEndpoint.closeLines - Trying to close all lines on device ")
				.append(deviceName).toString());
		}

		try
		{
			ICCNDevice device = ctiProvider.getDevice(deviceName);
			Enumeration lines = device.EnumerateLines();
			while(lines.hasMoreElements()) 
			{
				// The inner try also wraps nextElement, so an error while fetching one element is
				// traced and the loop asks hasMoreElements again.
				try
				{
					ICCNLine line = (ICCNLine) lines.nextElement();
					if(line.isOpen())
					{
						// Removed before Close, as in closeLine; a Close that throws leaves the
						// name gone but the global counter unchanged.
						openedLines.removeElement(line.getName());
						line.Close();
						MAServiceImpl.numOfLinesOpen--;
						if(MAServiceImpl.trace.serviceDebugTraceEnabled())
							MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
							.append("closed line ").append(line.getName())
							.append(" on device ").append(deviceName).toString());
					}
					else
					{
						if(MAServiceImpl.trace.serviceDebugTraceEnabled())
							MAServiceImpl.trace.serviceDebugTrace(new StringBuffer()
							.append("line:").append(line.getName())
							.append(" already closedon device ").append(deviceName).toString());
					}
				}
				catch(Exception e)
				{
					MAServiceImpl.trace.errorTrace(new StringBuffer()
						.append("CTIEndPoint.closeLines - Exception while ")
						.append("closing a line on device ")
						.append(deviceName).append(" ")
						.append(e).toString());
					if(MAServiceImpl.trace.serviceDebugTraceEnabled())
					{
						MAServiceImpl.trace.serviceDebugTrace(e);
					}
				}
			}	
		}
		catch(Exception e)
		{
			// Only failures from getDevice or EnumerateLines reach here, since per-line errors are
			// caught inside the loop.
			MAServiceImpl.trace.errorTrace(new StringBuffer()
            	.append("Exception while closing the lines on device ")
            	.append(deviceName).append(" ")
            	.append(e).toString());
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
		}
	}

	/**
	 * Counts the lines the device reports now and compares that with numOfLinesInService. For
	 * example, with 3 lines and 2 LineInService events it returns false (2 is not 3), and after
	 * the third event it returns true. Any exception returns false, and it is not synchronized.
	 */
	public boolean allLinesInService()
	{
		try
		{
			ICCNDevice device = ctiProvider.getDevice(deviceName);
			Enumeration lines = device.EnumerateLines();
			int numOfLines = 0;
			while(lines.hasMoreElements()) 
			{
				numOfLines++;
				lines.nextElement();
			}
			// Equality, not >=, so a counter above the line count (say after a line was removed)
			// also gives false.
			if( numOfLines == numOfLinesInService)
				return true;
			else
				return false;
		}
	
		catch (Exception e)
		{
			MAServiceImpl.trace.errorTrace(new StringBuffer()
            	.append("allLinesInService - Exception while getting the lines on device ")
            	.append(deviceName).append(" ")
            	.append(e).toString());
            if(MAServiceImpl.trace.serviceDebugTraceEnabled())
            {
                MAServiceImpl.trace.serviceDebugTrace(e);
            }
			return false;
		}
	}

	/**
	 * Does not send anything itself. It wraps the device and the string in a
	 * CTIDeviceDataPassThroughOperation, wraps that in an EventQueueObject naming this endpoint,
	 * and puts it on the caller's queue for whoever consumes it. Errors are traced and not thrown.
	 */
	public synchronized void SendDeviceDataObject(BlockingQueue ctiOperationQueue, String deviceDataObj )
	{
		try
		{
			ICCNDevice device = ctiProvider.getDevice(deviceName);
			// getDevice may throw CCNException, caught below; nothing is queued in that case.
			CTIDeviceDataPassThroughOperation ctiDeviceDataPassThroughOperation = new CTIDeviceDataPassThroughOperation(device, deviceDataObj);
			// The false flag is passed as given; this endpoint is stored as the
			// CTIOperationExecutor that the queued entry refers to.
			EventQueueObject ctiQueueObject = new EventQueueObject(false,this,ctiDeviceDataPassThroughOperation);
			// put on a BlockingQueue may wait for room; an InterruptedException drops this request
			// after tracing it.
			ctiOperationQueue.put(ctiQueueObject);
		}
		catch(InterruptedException ie)
		{
			MAServiceImpl.trace.errorTrace(new StringBuffer().append(this)
				.append("Exception while putting ctiDeviceDataPassThroughOperation request in the CTI Queue ")
				.append(ie.getMessage()).toString());
			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
			{
				MAServiceImpl.trace.serviceDebugTrace(ie);
			}
		}
		catch(CCNException e)
		{
			MAServiceImpl.trace.errorTrace(new StringBuffer()
				.append("Exception while sending device data object ")
				.append(e).toString());
			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
			{
				MAServiceImpl.trace.serviceDebugTrace(e);
			}
		}
	}

/********** ICCNDeviceEvents ***********/

	public boolean getDeviceModeChangedEnabled()
	{
		// Each getter below reports whether the event handled next to it is enabled. Where a
		// getter returns false its handler is empty, and a subclass must override both to react.
		return false;
	}

	public void DeviceModeChanged(ICCNDevice device, int mode)
    {
	}

	public boolean getKeyPressedEnabled()
	{
		return false;
	}

    public void KeyPressed( ICCNDevice device, int key)
    {
	}

	public boolean getFeatureButtonPressedEnabled()
	{
		return false;
	}

    public void FeatureButtonPressed( ICCNDevice device, int button, int instance)
    {
	}

	public boolean getLampModeChangedEnabled()
	{
		return false;
	}

    public void LampModeChanged( ICCNDevice device, int lamp, int instance,	int mode)
    {
	}

	public boolean getRingModeChangedEnabled()
	{
		return false;
	}

    public void RingModeChanged( ICCNDevice device, int mode)
    {
	}

	public boolean getDisplayChangedEnabled()
	{
		return false;
	}

    public void DisplayChanged( ICCNDevice device, String  display)
    {
	}

	/**
	 * Enabled although DeviceSoftKeyPressed below does nothing, so only a subclass override acts
	 * on soft keys.
	 */
	public boolean getDeviceSoftKeyPressedEnabled()
	{
		return true;
	}

    public void DeviceSoftKeyPressed( ICCNDevice device, int softKeyID, ICCNCall call)
    {
	}

    /**
     * Only the route point matters. Filtering is marked down, and only connections whose user is a
     * proxy-line assistant are told. Every connected user is cast to Assistant here, whereas
     * DeviceOutOfService, LineClosed and LineOutOfService notify every connection that has a user.
     * numOfLinesInService is not changed.
     */
    public void DeviceClosed( ICCNDevice device, int reason)
    {
		// Objects.equals also covers a null deviceName before setDeviceName has run.
		if ( Objects.equals(deviceName, MAData.getRoutePointDeviceName()))
    	{
    		ctiProvider.setFilteringDown(true);
            MAServiceImpl.trace.errorTrace("DeviceClosed for the route point - marking filteringDownState as true - sending to all clients");

			// The connection manager instance is only tested for null; the connections themselves
			// come from a static call on ConnectionManager.
			ConnectionManager connManager = MAServiceImpl.getConnectionManager();
    		Connection[] connectionArray;
    		if(connManager != null)
    		{
        		connectionArray = ConnectionManager.getConnections();
        		for(int i=0; i<connectionArray.length; i++)
        		{
            		if(connectionArray[i] != null && connectionArray[i].getUser() != null )
            		{
						// The cast is unchecked, so each non-null user of a connection is treated
						// as an Assistant here.
						Assistant asst= (Assistant)connectionArray[i].getUser();
        		    	if(asst.isProxyLineAssistant())
        		    		connectionArray[i].sendMessage(new FilteringDownStatusChangedEvent(true));					            		
            		}
        		} // for loop
			} // if
		}
	}

    /**
     * Route point out of service: filtering is marked down and every connection with a user gets
     * FilteringDownStatusChangedEvent(true), proxy-line or not.
     */
    public void DeviceOutOfService( ICCNDevice device, int reason)
    {
    	if ( Objects.equals(deviceName, MAData.getRoutePointDeviceName()))
    	{
    		ctiProvider.setFilteringDown(true);
            MAServiceImpl.trace.errorTrace("Route point out of service - marking filteringDownState as true - sending to all clients");
			ConnectionManager connManager = MAServiceImpl.getConnectionManager();
    		Connection[] connectionArray;
    		if(connManager != null)
    		{
        		connectionArray = ConnectionManager.getConnections();
        		for(int i=0; i<connectionArray.length; i++)
        		{
            		if(connectionArray[i] != null && connectionArray[i].getUser() != null )
            		{
        		    	connectionArray[i].sendMessage(new FilteringDownStatusChangedEvent(true));
            		}
        		} // for loop
			} // if
		}
	}


    /**
     * Clears filtering only when the route point is back and every line counts as in service.
     * Clients and manager phones are updated only when the flag was actually down, so a repeated
     * DeviceInService sends nothing twice.
     */
    public void DeviceInService( ICCNDevice device)
    {
    	// allLinesInService counts LineInService events, so the device being in service alone is
    	// not enough; with 2 lines and 1 in service, nothing happens.
    	if (( Objects.equals(deviceName, MAData.getRoutePointDeviceName())) &&	allLinesInService())
    	{
			// This test prevents a second notice when LineInService has already cleared the flag.
			if( ctiProvider.getFilteringDown())
			{
				ctiProvider.setFilteringDown(false);
            	MAServiceImpl.trace.errorTrace("Route point in service - marking filteringDownState as false - sending to all clients");
			
				ConnectionManager connManager = MAServiceImpl.getConnectionManager();
    			Connection[] connectionArray;
    			if(connManager != null)
    			{
    				connectionArray = ConnectionManager.getConnections();
    				for(int i=0; i<connectionArray.length; i++)
    				{
            			if(connectionArray[i] != null && connectionArray[i].getUser() != null )
            			{
        		    		connectionArray[i].sendMessage(new FilteringDownStatusChangedEvent(false));
            			}
        			} // for loop
				} // if

				// Route down status is displayed on the managers' phones
				MAServiceImpl.trace.serviceDebugTrace("Route point in service - marking filteringDownState as false to Manager phones.");
    			// Every user is scanned, and only managers get a display refresh so their phones
    			// show that filtering is back.
    			Enumeration users = MAData.getAllUsers();            
				while(users.hasMoreElements())
        		{
                	User user = (User)users.nextElement();
                	if(user.isManager())
                	{
                    	Manager mgr = (Manager) user;
                    	// Push phone status to phone
                    	mgr.updatePhoneDisplay();
                	}
        		}
			} // if
		}
	}

	/**
	 * Does not change numOfLinesInService, but allLinesInService counts the current lines, so an
	 * added line keeps it false until that line reports in service.
	 */
	public void LineAdded( ICCNDevice device, ICCNLine line)
	{
	}

	/**
	 * Same as DeviceClosed: for the route point, filtering is marked down and only proxy-line
	 * assistants are told, with each connected user cast to Assistant.
	 */
	public void LineRemoved( ICCNDevice device, ICCNLine line)
	{
		if ( Objects.equals(deviceName, MAData.getRoutePointDeviceName()))
        {
            ctiProvider.setFilteringDown(true);
            MAServiceImpl.trace.errorTrace("Line Removed on the route point - marking filteringDownState as true - sending to all clients");
			ConnectionManager connManager = MAServiceImpl.getConnectionManager();
    		Connection[] connectionArray;
    		if(connManager != null)
    		{
        		connectionArray = ConnectionManager.getConnections();
        		for(int i=0; i<connectionArray.length; i++)
        		{
            		if(connectionArray[i] != null && connectionArray[i].getUser() != null )
            		{
						Assistant asst= (Assistant)connectionArray[i].getUser();
        		    	if(asst.isProxyLineAssistant())
        		    		connectionArray[i].sendMessage(new FilteringDownStatusChangedEvent(true));					            		
            		}
        		} // for loop
			} // if
        }
	}

/********** Media events **********/

	public boolean getStartTransmissionEnabled()
	{
		return false;
	}

	public void StartTransmission( ICCNDevice device, String remoteIPAddr, int remoteRTPPort, int milliSecondPacketSize,	int payloadType, int precedenceValue, boolean useSilenceSuppression,
		int maxFramesPerPacket, int bitRate, ICCNCall call ) 
    {
	}

	public boolean getStopTransmissionEnabled()
	{
		return false;
	}

    public void StopTransmission( ICCNDevice device, ICCNCall call )
    {
	}

	public boolean getStartReceptionEnabled()
	{
		return false;
	}

	public void StartReception( ICCNDevice device, String remoteIPAddr, int remoteRTPPort, int milliSecondPacketSize, int payloadType, boolean useEchoCancellation, int bitRate, ICCNCall call )
    {
	}

	public boolean getStopReceptionEnabled()
	{
		return false;
	}

    public void StopReception( ICCNDevice device, ICCNCall call )
    {
	}


	/**
	 * Handles the string form of device data, which this class ignores; the byte-array form
	 * further down is also empty.
	 */
	public void DeviceDataEvent(ICCNDevice device, String deviceDataObject  )
	{
	}
/********** ICCNLineEvents ***********/
	public void LineClosed( ICCNLine line, int reason)
	{
		// Unlike LineOutOfService, a closed line does not lower numOfLinesInService, so the count
		// can stay above the lines that are really in service.
		if (( Objects.equals(deviceName, MAData.getRoutePointDeviceName())))
		{
			ctiProvider.setFilteringDown(true);
            MAServiceImpl.trace.errorTrace("Line Closed for a line on the route point - marking filteringDownState as true - sending to all clients");
			ConnectionManager connManager = MAServiceImpl.getConnectionManager();
    		Connection[] connectionArray;
    		if(connManager != null)
    		{
        		connectionArray = ConnectionManager.getConnections();
        		for(int i=0; i<connectionArray.length; i++)
        		{
            		if(connectionArray[i] != null && connectionArray[i].getUser() != null )
            		{
        		    		connectionArray[i].sendMessage(new FilteringDownStatusChangedEvent(true));
            		}
        		} // for loop
			} // if
		}
	}

	public void LineOutOfService( ICCNLine line, int reason)
	{
		if (( Objects.equals(deviceName, MAData.getRoutePointDeviceName())))
		{
			// Pairs with the increment in LineInService. For example, with 2 lines both in service
			// the count is 2; one line going out makes it 1, and allLinesInService stays false
			// until that line reports back.
			numOfLinesInService--;
			ctiProvider.setFilteringDown(true);
            MAServiceImpl.trace.errorTrace("Line OutOfService for a line on the route point - marking filteringDownState as true - sending to all clients");
			ConnectionManager connManager = MAServiceImpl.getConnectionManager();
    		Connection[] connectionArray;
    		if(connManager != null)
    		{
        		connectionArray = ConnectionManager.getConnections();
        		for(int i=0; i<connectionArray.length; i++)
        		{
            		if(connectionArray[i] != null && connectionArray[i].getUser() != null )
            		{
        		    		connectionArray[i].sendMessage(new FilteringDownStatusChangedEvent(true));
            		}
        		} // for loop
			} // if
		}
	}

	public void LineInService( ICCNLine line)
	{
		if (( Objects.equals(deviceName, MAData.getRoutePointDeviceName())))
		{
			// Incremented before the check, so the event for the last line brings the count up to
			// the line count. For example, the third of three lines takes it from 2 to 3 and
			// allows the flag to clear.
			numOfLinesInService++;

			// Filtering is back up only once every line on the route point is in service
			if(allLinesInService() && ctiProvider.getFilteringDown())
			{
				// Done only when the flag was down, so later LineInService events send no repeated
				// notices.
				ctiProvider.setFilteringDown(false);
            	MAServiceImpl.trace.errorTrace("All Lines on Route point in service - marking filteringDownState as false - sending to all clients");
				ConnectionManager connManager = MAServiceImpl.getConnectionManager();
    			Connection[] connectionArray;
    			if(connManager != null)
    			{
        			connectionArray = ConnectionManager.getConnections();
        			for(int i=0; i<connectionArray.length; i++)
        			{
            			if(connectionArray[i] != null && connectionArray[i].getUser() != null )
            			{
        		    		connectionArray[i].sendMessage(new FilteringDownStatusChangedEvent(false));
            			}
        			} // for loop
				} // if

				// Route down status is displayed on the managers' phones
				MAServiceImpl.trace.serviceDebugTrace("All Lines on Route point in service - marking filteringDownState as false to Manager phones.");
    			Enumeration users = MAData.getAllUsers();            
				while(users.hasMoreElements())
        		{
                	User user = (User)users.nextElement();
                	if(user.isManager())
                	{
                    	Manager mgr = (Manager) user;
                    	// Push phone status to phone
                    	mgr.updatePhoneDisplay();
                	}
        		}
			} // if
		}
	}

	/**
	 * Enabled, but CallStateChanged, NewCall, ExistingCall and the other call handlers below are
	 * empty in this class; a subclass override does the call handling.
	 */
	public boolean getCallStateChangedEnabled()
	{
		return true;
	}

	public void CallStateChanged( ICCNCall call, ICCNCallInfo callInfo, int state, int cause,	String fwdDestinationAddress, String mediaDeviceName, int mediaResourceId) 
    {
	}

	public void NewCall( ICCNCall call, ICCNCallInfo callInfo, int state, byte[] userData, int auxiliaryData, int farEndpointCallManagerID,	int farEndpointType,
		String mediaDeviceName, int mediaResourceId )
    		{
		}

	public void ExistingCall( ICCNCall call, ICCNCallInfo callInfo, int state, byte[] userData, int auxiliaryData, int farEndpointCallManagerID, int farEndpointType,
		int cause, CCNParticipantInfo[] conferenceParties, String mediaDeviceName, int mediaResourceId, boolean mediaTransmitActive, boolean mediaReceiveActive,
		boolean bHoldReversionDelivered ) 
    {
	}

    public void CallClosed(ICCNCall call, CCNCallID ccnCallID, CCNGlobalCallID ccnGlobalCallID, int reason) 
    {
	}

	public void PlayDTMFComplete( ICCNCall call, int completionID, int result )
    {
	}

	public boolean getDTMFEnabled()
	{
		return false;
	}

	public void DTMF( ICCNCall call, int digit )
    {
	}

	public boolean getRingEnabled()
	{
		return false;
	}

	public void Ring( ICCNCall call )
    {
	}

	/**
	 * Returns an int rather than a boolean like the other getters; ToneChanged below does nothing
	 * either way.
	 */
	public int getToneChangedEnabled()
	{
		return 0;
	}


	public void ToneChanged( ICCNCall call, int tone, int FAC, int CMC)
    {
	}


	public boolean getGlobalCallIDChangedEnabled()
	{
		// Enabled together with the call-party and privacy getters below, while their handlers
		// here stay empty.
		return true;
	}


	public void GlobalCallIDChanged( ICCNCall call, ICCNCallInfo callInfo,
		CCNGlobalCallID oldCallID, CCNGlobalCallID newCallID )
    {
	}


	public boolean getCallPartyInfoChangedEnabled()
	{
		return true;
	}


	public void CallPartyInfoChanged( ICCNCall call, ICCNCallInfo callInfo,
	boolean callingPartyChanged, boolean calledPartyChanged, int farEndPointType )
    {
	}


	public void ConferenceStateChanged(
		ICCNCall call,
		int conferenceStateChangedID,		
		CCNGlobalCallID newCallID,	
		int modifyStatus,						
		CCNParticipantInfo changedParty,
		CCNParticipantInfo[] otherParties,
	 	CCNParticipantInfo controller,	
		int reason,						
		ICCNCall[] idleCalls
	)
    {
	}


/********** ICCNLineEvents **********/
	
	public void LineCallForwardChanged(	ICCNLine line, CCNCallForwardInformation[] forwardArray )
	{
	}


	// Filter for this event has been turned off.
	public boolean getLineForwardAllStatusEnabled()
    {
		return false;
	}


	public boolean getExistingCallEventEnabled()
	{
		// The existing-call and new-call getters return true, while ExistingCall and NewCall above
		// are empty here.
		return true;
	}


	public boolean getNewCallEventEnabled()
	{
		return true;
	}
	
	/**
	 * Device idle, hold, alerting and active status callbacks are all empty, and each getter
	 * beside them returns false.
	 */
	public void DeviceIdleStatusChanged(ICCNDevice device)
	{
	}
	public boolean getIdleStatusChangedEnabled()
	{
		return false;
	}
	public void DeviceHoldStatusChanged(ICCNDevice device)
	{
	}
	public boolean getHoldStatusChangedEnabled()
	{
		return false;
	}
	public void DeviceAlertingStatusChanged(ICCNDevice device)
	{
	}
	public boolean getAlertingStatusChangedEnabled()
	{
		return false;
	}
	public void DeviceActiveStatusChanged(ICCNDevice device)
	{
	}
	public boolean getActiveStatusChangedEnabled()
    {
		return false;
    }
	public void CallOpenLogicalChannel( ICCNDevice device,
		CCNCallID ccnCallID, 	
		ICCNCall call,	
		int milliSecondPacketSize, 
		int compressionType	
	)
    {
	}
	public boolean getOpenLogicalChannelEnabled()
	{
		return false;
	}
	public void LineTransferStartedEvent(	
		ICCNLine line,					
		int transactionID,						
		String controllerNumber,	
		String controllerName,
		CCNGlobalCallID survivingCallGCID,		
		CCNGlobalCallID otherCallGCID,	
		int survivingCallType,	
		int otherCallType,		
		boolean success		
	)
    {
	}
	public boolean getTransferStartedEventEnabled()
	{
		return false;
	}
	public void LineTransferEndedEvent(
		ICCNLine line,				
		int transactionID,					
		boolean success,	
		boolean bRemoteInUse,
		ICCNCall idleCalls[]	
	)
    {
	}
	/**
	 * Only the ended events for transfer and conference are enabled; the started and failed
	 * getters return false and every handler is empty.
	 */
	public boolean getTransferEndedEventEnabled()
	{
		return true;
	}
	public boolean getTransferFailedEventEnabled()
	{
		return false;
	}
	public void LineConferenceStartedEvent( ICCNLine line,					
		int transactionID,						
		String controllerNumber,		
		String controllerName,	
		CCNGlobalCallID survivingCallGCID	,
		CCNGlobalCallID[] otherCallGCIDs,
		boolean bRemoteInUse
	)
    {
	}
	public boolean getConferenceStartedEventEnabled()
	{
		return false;
	}

	public void LineConferenceEndedEvent( ICCNLine line,					
		int transactionID,						
		boolean success,		
		boolean bRemoteInUse,	
		ICCNCall idleCalls[]
	)
    {
	}
	public boolean getConferenceEndedEventEnabled()
	{
		return true;
	}
	public boolean getConferenceFailedEventEnabled()
	{
		return false;
	}
	public void LineCBargeStartedEvent( ICCNLine line, 					
		int transactionID, 						
 		String controllerName,		
		String controllerNumber,		
		CCNGlobalCallID survivingCallGCID,
		CCNGlobalCallID otherCallGCID,
 		boolean bRemoteInUse 			
 	)
    {
	}
	public boolean getCBargeStartedEventEnabled()
	{
		return false;
	}
	public void LineCBargeEndedEvent( ICCNLine line, 			
		int transactionID, 						
		boolean bRemoteInUse, 			
		boolean success	
 	)
    {
	}
	public boolean getCBargeEndedEnabled()
	{
		return false;
	}
	public boolean getBargeStartedEventEnabled()
	{
		return false;
	}
	public boolean getBargeEndedEventEnabled()
	{
		return false;
	}
	public void LineBargeStartedEvent( ICCNLine line, 				
		int transactionID, 					
 	   	String controllerName,		
 		String controllerNumber,		
 		CCNGlobalCallID survivingCallGCID,	
 		CCNGlobalCallID otherCallGCID,
 		boolean bRemoteInUse			
 	)
    {
	}

	public void LineBargeEndedEvent( ICCNLine line, 			
		int transactionID, 						
		boolean bRemoteInUse,			
		boolean success	
 	)
    {
	}

	public void CallPrivacyChangedEvent(
		ICCNCall call,
		String callingParty,
		String callingPartyName,
 		String calledParty,
 		String calledPartyName,
 		String unModifiedCallingParty,
 		String unModifiedCalledParty,
 		int reason,
 		boolean callingPi,
 		boolean callingNamePi,
 		boolean calledPi,
 		boolean calledNamePi
	)
    {
	}
	/**
	 * Enabled while CallPrivacyChangedEvent above is empty, so privacy changes only matter in an
	 * overriding class.
	 */
	public boolean getPrivacyChangedEventEnabled()
	{
		return true;
	}
	public boolean getMediaResourceAllocatedEnabled()
	{
		return false;
	}
    public void MediaResourceAllocated( ICCNDevice device,
		int mediaResourceId,
		String mediaResourceName,
		int numberOfPorts, 
		byte[] deviceDataObj,
		int creatorApplicationId,
		int creatorProviderId,
		int mediaResourceType
	)
    {
	}
	public boolean getMediaResourceDeallocatedEnabled()
	{
		return false;
	}
    public void MediaResourceDeallocated( ICCNDevice device,
		int mediaResourceId,
		int reason
	)
    {
	}
	public boolean getMediaConnectionAddedEnabled()
	{
		return false;
	}
    public void MediaConnectionAdded( ICCNDevice device,
		int mediaResourceId,
		int reason,
		int connectionCi
	)
    {
	}
	public boolean getMediaConnectionRemovedEnabled()
	{
		return false;
	}
    public void MediaConnectionRemoved( ICCNDevice device,
		int mediaResourceId,
		int reason,
		int connectionCi
	)
    {
	}
	public boolean getMediaResourceUpdatedEnabled()
	{
		return false;
	}
    public void MediaResourceUpdated( ICCNDevice device,
		int mediaResourceId,
		int numberOfPorts, 
		byte[] appData,
		int updaterApplicationId,
		int updaterProviderId
	)
    {
	}
	public boolean getExistingMediaResourceEnabled()
	{
		return false;
	}
	public boolean getExistingMediaResourceCompletedEnabled()
	{
		return false;
	}
    public void ExistingMediaResourceCompleted( ICCNDevice device)
    {
	}
    public void ExistingMediaResource( ICCNDevice device,
		int mediaResourceId,
		int mediaResourceType,
		String mediaResourceName,
		int numberOfPorts, 
		byte[] appData,
		int creatorApplicationId,
		int[] connectionCiList
	)
    {
	}
    public void StartTransmission( ICCNDevice device, 
		String remoteIPAddr,  
		int remoteRTPPort,  
		int milliSecondPacketSize, 
		int payloadType,  
		int precedenceValue,  
		boolean useSilenceSuppression, 
		int maxFramesPerPacket,
	    int bitRate,
		ICCNCall call,
		String mediaDeviceName,
		int mediaResourceId
	)
    {
	}
    public void StopTransmission( ICCNDevice device, 
		ICCNCall call, 
		String mediaDeviceName,
		int mediaResourceId
		)
	{
	}
    public void StartReception(   ICCNDevice device, 
		String remoteIPAddr,  
		int remoteRTPPort,  
		int milliSecondPacketSize, 
		int payloadType,  
		boolean useEchoCancellation,  
		int bitRate,
		ICCNCall call,
		String mediaDeviceName,
		int mediaResourceId
	)
    {
	}
    public void StopReception(   ICCNDevice device, 
		ICCNCall call, 
		String mediaDeviceName,
		int mediaResourceId
		)
	{
	}
	/**
	 * The media resource, connection and reception callbacks above return false and do nothing,
	 * and so does this byte-array form of device data.
	 */
	public boolean getDeviceDataEnabled()
	{
		return false;
	}
	public void DeviceDataEvent( ICCNDevice device, byte[] deviceDataObject, int mediaResourceId )
	{
	}
	public void CallSelectChangedEvent(
	    ICCNCall call,
		String callingParty,
		String callingPartyName,
 		String calledParty,
 		String calledPartyName,
		String unModifiedCallingParty,
		String unModifiedCalledParty,
 		int reason,
 		boolean callingPi,
 		boolean callingNamePi,
 		boolean calledPi,
 		boolean calledNamePi
	)
	{
	}

	public boolean getCallSelectChangedEventEnabled()
	{
		return false;
	}
	public void AutoAcceptStatusChanged(ICCNLine line, int autoAcceptStatus)
    {
	}
	public boolean getExistingCallCompletedEnabled()
	{
		return false;
	}
	public void ExistingCallCompletedEvent(ICCNLine line)
	{
	}
	/**
	 * Runs the operation at once on the calling thread. OperationFailedException is traced and
	 * swallowed; any other runtime exception the operation throws passes to the caller.
	 */
	public void execute(QueuableOperation ctiOperation)
	{
		try
		{
			// Whatever the operation does with the CTI device happens here, outside the endpoint
			// lock, since execute is not synchronized.
			ctiOperation.execute();
		}
		catch(OperationFailedException ce)
		{
			MAServiceImpl.trace.errorTrace(new StringBuffer().append(this)
				.append("Exception while executing the CTI Operation ")
				.append(ce.getMessage()).toString());
			if(MAServiceImpl.trace.serviceDebugTraceEnabled())
			{
				MAServiceImpl.trace.serviceDebugTrace(ce);
			}
		}
	}
	/**
	 * Does nothing here: an operation handed to this overload is not run unless a subclass
	 * overrides it.
	 */
	public void execute(QueuableOperation operation, boolean sendKeyInactiveMessage)
	{
	}
	/**
	 * Also empty, so neither the operation nor the message is used by this class.
	 */
	public void execute(QueuableOperation operation, Message message)
	{
	}

	// Not listening to DeviceStateIdleEvent
	public boolean getDeviceStateIdleEventFilter()
    {
           // This filter and the held, active and alerting ones below return false, and their
           // handlers are empty.
           return false;
    }

    public void DeviceStateIdleEvent(ICCNDevice iccndevice)
    {
    }

    // Not listening to DeviceStateHeldEvent
    public void DeviceStateHeldEvent(ICCNDevice iccndevice)
    {
    }
    public boolean getDeviceStateHeldEventFilter()
    {
        return false;
    }

    // Not listening to DeviceStateActiveEvent
    public void DeviceStateActiveEvent(ICCNDevice iccndevice)
    {
    }
    public boolean getDeviceStateActiveEventFilter()
    {
        return false;
    }

   // Not listening to DeviceStateAlertingEvent
   public void DeviceStateAlertingEvent(ICCNDevice iccndevice)
   {
   }
   public boolean getDeviceStateAlertingEventFilter()
    {
           return false;
    }

    // Not listening to CallHoldReversionEvent
    public void CallHoldReversionEvent(ICCNCall call)
    {
    }
    /**
     * Hold reversion is not enabled, and CallHoldReversionEvent above ignores any event that
     * arrives anyway.
     */
    public boolean getHoldReversionEnabled()
    {
        return false;
    }

} // CTIEndpoint
