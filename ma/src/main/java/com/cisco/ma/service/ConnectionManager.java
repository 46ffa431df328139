/*
 * Keeps the process-wide list of live Connections in one static Vector and synchronizes on it for
 * every change. createConnection builds a Connection, which starts its reader, but does not
 * register it; addConnection registers it. removeConnection, reached from Connection.clear, first
 * clears the Assistant's link to the connection.
 */
package com.cisco.ma.service;

import com.cisco.ccm.util.BlockingQueue;

import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class ConnectionManager 
{
	public static final Vector connections = new Vector();

	public Connection createConnection(Socket socket, BlockingQueue queue, MAServiceImpl mas) 
	{
		return new Connection(socket, queue, this, mas);

	}


	public static void addConnection(Connection c)
	{
		synchronized (connections) {
			connections.addElement(c);
		}
	}

	public void removeConnection(Connection c)
	{
		synchronized (connections) {
			((Assistant) c.getUser()).setConnection(null);
			connections.removeElement(c);
		}
	}

	/**
	 * The copy is taken under the lock, so callers can iterate it while other threads add or
	 * remove connections.
	 */
	public static Connection[] getConnections()
	{
		synchronized (connections) {
			Connection[] result = new Connection[connections.size()];
			int i = 0;
			for (Enumeration e = connections.elements(); e.hasMoreElements(); ) 
			{
				result[i++] = (Connection) e.nextElement();
			}
			return result;
		}
	}
}
