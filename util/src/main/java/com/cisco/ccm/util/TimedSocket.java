package com.cisco.ccm.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a socket whose connect gives up after a timeout.
 */
public class TimedSocket
{
    /**
     * Connects to host:port, waiting at most timeoutMs milliseconds for the connection.
     */
    public static Socket getSocket( String host, int port, int timeoutMs )
        throws IOException
    {
        Socket socket = new Socket();
        try
        {
            socket.connect( new InetSocketAddress( host, port ), timeoutMs );
        }
        catch( IOException e )
        {
            socket.close();
            throw e;
        }
        return socket;
    }
}
