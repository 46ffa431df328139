/*
 * Carries one item through the event queue. An item is either an outgoing client Message with its
 * target Connection, or a CTI operation with its executor plus an optional Message or a
 * sendKeyInactiveMessage flag. isMAQueueObject distinguishes the two kinds, and any field a
 * constructor does not set keeps null or false.
 */
package com.cisco.ma.service;

import com.cisco.ccm.util.QueuableOperation;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.cti.CTIOperationExecutor;

public final class EventQueueObject 
{
	/**
	 * Only the Connection/Message constructor forces this to true; the CTI constructors take it
	 * from the caller, so a CTI item can also carry true.
	 */
	public boolean MAQueueObject = true;
	public Connection connection = null;
	public Message message = null;
	public boolean sendKeyInactiveMessage = false;
	public CTIOperationExecutor ctiOperationExecutor = null;
	public QueuableOperation queuableOperation = null;

	public EventQueueObject( Connection c, Message m )
	{
		MAQueueObject = true;
		connection = c;
		message = m;
	}

	public EventQueueObject( boolean maQueueObject, CTIOperationExecutor coe, QueuableOperation qo )
	{
		MAQueueObject = maQueueObject;
		ctiOperationExecutor = coe;
		queuableOperation = qo;
	}

	public EventQueueObject( boolean maQueueObject, CTIOperationExecutor coe, QueuableOperation qo, Message m )
	{
		MAQueueObject = maQueueObject;
		ctiOperationExecutor = coe;
		queuableOperation = qo;
		message = m;
	}

	public EventQueueObject( boolean maQueueObject, CTIOperationExecutor coe, QueuableOperation qo, boolean sendKeyMessage )
	{
		MAQueueObject = maQueueObject;
		ctiOperationExecutor = coe;
		queuableOperation = qo;
		sendKeyInactiveMessage = sendKeyMessage;
	}

	public boolean isMAQueueObject() 
	{
		return MAQueueObject;
	}

	public CTIOperationExecutor getCTIOperationExecutor() 
	{
		return ctiOperationExecutor;
	}

	public QueuableOperation getQueuableOperation() 
	{
		return queuableOperation;
	}

	public Message getMessage() {
		return message;
	}

	public boolean getSendKeyInactiveMessage() {
		return sendKeyInactiveMessage;
	}
}
