/*
 * Sends a string to a CTI device as a device data object and checks the device's reply, raising
 * OperationFailedException when the reply reports a problem. The reply is decoded to a String and
 * parsed as XML. When the root element has the phone-response tag, the Status attribute of its
 * first child decides the outcome. Otherwise the raw text is searched for an error tag. The reply
 * and the status are kept in fields that the getters expose after execute has run.
 */
package com.cisco.ma.service.cti;

import com.cisco.ccm.util.OperationFailedException;
import com.cisco.ccm.util.QueuableOperation;
import com.cisco.ccm.util.XMLParser.XMLElement;
import com.cisco.ccm.util.XMLParser.XMLParser;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.ICCNDevice;
import com.cisco.ma.service.MAServiceImpl;

import java.util.Vector;

public class CTIDeviceDataPassThroughOperation  implements QueuableOperation
{
    ICCNDevice device;
    String deviceDataObject;
    /**
     * Stays null until a reply has been received.
     */
    String returnedDeviceDataObject;
    /**
     * Starts as "0" and changes only when a reply reports a different status, so a reply with no
     * status check still reads "0".
     */
    String returnedStatus="0";


    public CTIDeviceDataPassThroughOperation( ICCNDevice deviceArg,
                                              String deviceDataObjectArg )
    {
        device = deviceArg;
        deviceDataObject = deviceDataObjectArg;
    }

    public void execute() throws OperationFailedException
    {
        try {
            // The request is encoded and the reply decoded with the platform default charset, so
            // both ends need to agree on it for text outside ASCII.
            returnedDeviceDataObject = new String( device.SendDeviceDataObject( deviceDataObject.getBytes(),0 ) );

            if ( MAServiceImpl.trace.serviceDebugTraceEnabled() )   {
                MAServiceImpl.trace.serviceDebugTrace( "CTIDeviceDataPassThroughOperation() - returned="+returnedDeviceDataObject );
            }

            XMLParser p = new XMLParser();
            XMLElement rootElement = p.parseXML( returnedDeviceDataObject );
            String tagName =  rootElement.getName();
            if ( tagName.equals( "CiscoIPPhoneResponse" ) ) {

               Vector subElems = rootElement.getSubElements();
               // Only the first child element is examined. A root element with no children makes
               // elementAt throw, and that exception is caught by the general handler below.
               XMLElement subElement = (XMLElement) subElems.elementAt( 0 );
               String status = subElement.getAttributes().get("Status").toString();

               if ( !( status.equals( "0" ) ) ) {
                   if ( MAServiceImpl.trace.serviceDebugTraceEnabled() )   {
                      MAServiceImpl.trace.serviceDebugTrace( "CTIDeviceDataPassThroughOperation() - returned with status="+status );
                   }
                   // The status is recorded before the throw, so callers can still read it through
                   // getReturnedStatus after the failure.
                   returnedStatus = status;
                   throw new OperationFailedException( "CTIDeviceDataPassThroughOperation returned with non 0 status " );
               }
            } else {
                // This is a plain substring test on the raw reply, not a check against the parsed
                // tree.
                if ( returnedDeviceDataObject.indexOf( "<CiscoIPPhoneError>" ) != -1 ) {
                    throw new OperationFailedException( "CTIDeviceDataPassThroughOperation returned Cisco IPPhoneError " );
                }
            }

        } catch( CCNException ce)    {

            MAServiceImpl.trace.errorTrace( " CTIDeviceDataPassThroughOperation failed - caught CCNException - "
                                          + ce
                                          + " for device - "
                                          + device.getName() );

            // Only these two HResult values are rethrown from this handler. For any other value
            // the failure is logged and execute returns normally, leaving the fields as they were.
            if ( ( ce.getHResult() == -1932787711 ) || ( ce.getHResult() == -1932787633 ) ) {
               throw new OperationFailedException( "CTIDeviceDataPassThroughOperation failed - caught CCNException - " + ce );
            }
        } catch( Exception e )   {

            MAServiceImpl.trace.errorTrace( " CTIDeviceDataPassThroughOperation failed - caught Exception - "
                                          + e
                                          + " for device - "
                                          + device.getName() );

           throw new OperationFailedException( "CTIDeviceDataPassThroughOperation failed - caught CCNException - " + e );

        }


    }

    public String getReturnedDeviceDataObject() {
       // Only meaningful after execute has received a reply.
       return returnedDeviceDataObject;
    }

    public String getReturnedStatus() {
        return returnedStatus;
    }

    

}
