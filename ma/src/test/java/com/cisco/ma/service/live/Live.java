package com.cisco.ma.service.live;

import static org.junit.Assert.fail;

import com.cisco.ccm.util.Encoder;
import com.cisco.ccm.util.Endian;
import com.cisco.ma.service.client.protocol.Message;
import com.cisco.ma.service.client.protocol.MessageInputStream;
import com.cisco.ma.service.client.protocol.MessageOutputStream;
import com.cisco.ma.service.client.protocol.PKAuthenticateRequest;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The running service as its clients reach it: a browser or phone over HTTP (port 80), the phones'
 * users through the CTI stand-in's control port (2913), and the assistants' desktop console over
 * MITRAServerPort (2912). The build starts the service before the tests (see ma/pom.xml).
 */
public final class Live
{
    public static final String SERVLET = "http://localhost/ma/servlet/MAService";
    public static final int CONSOLE_PORT = 2912;
    public static final int CONTROL_PORT = 2913;

    private Live() {}

    /** Waits until the service answers state 4 (ACTIVE) and its start-up work is done. */
    public static void awaitActive() throws Exception
    {
        long end = System.currentTimeMillis() + 180000;
        String state = "";
        while (System.currentTimeMillis() < end)
        {
            try
            {
                state = get("cmd=doServerStatus").trim();
                if (state.endsWith("4"))
                    return;
            }
            catch (IOException e)
            {
                state = e.toString();
            }
            Thread.sleep(500);
        }
        fail("service not ACTIVE: " + state);
    }

    /** GET on the servlet with the query; the body of any answer. */
    public static String get(String query) throws IOException
    {
        return http(new URL(SERVLET + "?" + query), null, null);
    }

    /** POST of form fields (name, value, name, value …) to the servlet. */
    public static String post(String cmd, String... fields) throws IOException
    {
        StringBuilder b = new StringBuilder("cmd=" + cmd);
        for (int i = 0; i < fields.length; i += 2)
            b.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        return http(new URL(SERVLET), b.toString(), null);
    }

    /** One request; cookie is sent if given. The answer body (error bodies too). */
    public static String http(URL url, String form, String cookie) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(5000);
        c.setReadTimeout(30000);
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        if (form != null)
        {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        java.io.InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return body;
    }

    /** One command on the CTI stand-in's control port; the reply lines up to OK (fails on ERR). */
    public static String phone(String command) throws IOException
    {
        try (Socket s = new Socket("127.0.0.1", CONTROL_PORT))
        {
            s.setSoTimeout(20000);
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            out.println(command);
            StringBuilder reply = new StringBuilder();
            for (String line; (line = in.readLine()) != null; )
            {
                if (line.equals("OK"))
                    return reply.toString();
                if (line.startsWith("ERR"))
                    throw new IOException(command + ": " + line);
                reply.append(line).append('\n');
            }
            throw new IOException(command + ": no reply");
        }
    }

    /** Polls the control port's `calls` listing until it contains the text. */
    public static String awaitPhones(String text) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        String calls = "";
        while (System.currentTimeMillis() < end)
        {
            calls = phone("calls");
            if (calls.contains(text))
                return calls;
            Thread.sleep(200);
        }
        fail("phones never showed \"" + text + "\":\n" + calls);
        return calls;
    }

    /** The login data as a console makes it: Base64 of length-prefixed key, user and password, RSA-encoded. */
    public static String loginData(String userID, String password)
    {
        byte[][] parts = { "0123456789abcdef".getBytes(), userID.getBytes(), password.getBytes() };
        byte[] blob = new byte[12 + parts[0].length + parts[1].length + parts[2].length];
        int i = 0;
        for (byte[] part : parts)
        {
            Endian.toUnswappedArray(part.length, blob, i);
            System.arraycopy(part, 0, blob, i + 4, part.length);
            i += 4 + part.length;
        }
        return new Encoder().encode(java.util.Base64.getEncoder().encodeToString(blob));
    }

    /** A desktop console: writes requests, and a reader thread queues every message the service sends. */
    public static final class Console implements AutoCloseable
    {
        private final Socket socket;
        private final MessageOutputStream out;
        private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
        private int sequence = 1;
        private volatile boolean closed;

        public Console() throws IOException
        {
            socket = new Socket("127.0.0.1", CONSOLE_PORT);
            out = new MessageOutputStream(socket.getOutputStream());
            MessageInputStream in = new MessageInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try
                {
                    for (;;)
                        received.add(in.readMessage());
                }
                catch (IOException e)
                {
                    // closed
                }
                closed = true;
            }, "console reader");
            reader.setDaemon(true);
            reader.start();
        }

        public int nextSequence()
        {
            return sequence++;
        }

        public void send(Message m) throws IOException
        {
            out.write(m);
            out.flush();
        }

        /** The next message of that class, skipping others; fails after 20 s. */
        public <T extends Message> T await(Class<T> type) throws InterruptedException
        {
            return await(type, 20000);
        }

        /** The next message of that class, skipping others; fails after the given milliseconds. */
        public <T extends Message> T await(Class<T> type, long millis) throws InterruptedException
        {
            long end = System.currentTimeMillis() + millis;
            for (long left; (left = end - System.currentTimeMillis()) > 0; )
            {
                Message m = received.poll(left, TimeUnit.MILLISECONDS);
                if (type.isInstance(m))
                    return type.cast(m);
            }
            fail("no " + type.getSimpleName() + " received");
            return null;
        }

        /** Sends PKAuthenticate for the user and answers the response message. */
        public Message login(String userID, String password) throws Exception
        {
            send(new PKAuthenticateRequest(nextSequence(), loginData(userID, password)));
            long end = System.currentTimeMillis() + 20000;
            for (long left; (left = end - System.currentTimeMillis()) > 0; )
            {
                Message m = received.poll(left, TimeUnit.MILLISECONDS);
                if (m instanceof com.cisco.ma.service.client.protocol.Response)
                    return m;
            }
            fail("no answer to the login");
            return null;
        }

        /** The next message received within the time, or null. */
        public Message poll(long millis) throws InterruptedException
        {
            return received.poll(millis, TimeUnit.MILLISECONDS);
        }

        /** Waits until the service closes the connection; fails after 20 s. */
        public void awaitClosed() throws InterruptedException
        {
            awaitClosed(20000);
        }

        /** Waits until the service closes the connection; fails after the time. */
        public void awaitClosed(long millis) throws InterruptedException
        {
            long end = System.currentTimeMillis() + millis;
            while (!closed && System.currentTimeMillis() < end)
                Thread.sleep(100);
            if (!closed)
                fail("the service kept the connection open");
        }

        @Override
        public void close() throws IOException
        {
            socket.close();
        }
    }
}
