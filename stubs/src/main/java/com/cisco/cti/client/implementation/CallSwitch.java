// Stand-in for the call-control server behind the telephony (CTI) client library: an in-memory
// call switch with the devices and lines of switch.properties (folder from the system property
// "stubs.data", default "stubs/data"). It carries the calls, delivers the library's callbacks on
// one event thread, and takes one-line commands for the phones and their users on a loopback
// port (setting controlPort): dial FROM TO, answer NUMBER, hangup NUMBER, softkey DEVICE CODE,
// register DEVICE, unregister DEVICE, down, up, calls. Each reply ends with "OK" or "ERR reason".
package com.cisco.cti.client.implementation;

import com.cisco.cti.client.CCNCallID;
import com.cisco.cti.client.CCNException;
import com.cisco.cti.client.CCNGlobalCallID;
import com.cisco.cti.client.CCNParticipantInfo;
import com.cisco.cti.client.ICCNCall;
import com.cisco.cti.client.ICCNDeviceEvents;
import com.cisco.cti.client.ICCNLineEvents;
import com.cisco.cti.client.ICCNProviderEvents;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class CallSwitch
{
    static final int FAILED = 0x8CCC0001;
    static final int ACTIVE_CALL_EXISTS = 0x8CCC0007;
    static final int CONFERENCE_FULL = 0x8CCC0046;
    /** Parties an ad hoc conference bridge takes. */
    private static final int CONFERENCE_SIZE = 4;
    private static final int CM_ID = 1;
    private static final String PHONE_RESPONSE =
        "<CiscoIPPhoneResponse><ResponseItem Status=\"0\" Data=\"Success\" URL=\"\"/></CiscoIPPhoneResponse>";

    private static CallSwitch instance;

    private final Map<String, SwitchDevice> devices = new LinkedHashMap<>();
    /** Number -> the route point line that calls to it are offered on. */
    private final Map<String, SwitchLine> captures = new HashMap<>();
    private final List<CallGroup> groups = new ArrayList<>();
    private final String appUser, appPassword, voiceMail;
    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();
    private ICCNProviderEvents provider;
    /** The control port; closed with the switch. */
    private ServerSocket control;
    private boolean inService = true;
    private int lastCallID, lastLegID, lastTransaction;

    static synchronized CallSwitch get() throws CCNException
    {
        if (instance == null) {
            File file = new File(System.getProperty("stubs.data", "stubs/data"), "switch.properties");
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
            catch (IOException e) {
                throw new CCNException(FAILED, "cannot read " + file + ": " + e);
            }
            instance = new CallSwitch(p);
        }
        return instance;
    }

    private CallSwitch(Properties p)
    {
        appUser = p.getProperty("UserID");
        appPassword = p.getProperty("Password");
        voiceMail = p.getProperty("voiceMail", "");
        for (String name : list(p.getProperty("devices"))) {
            SwitchDevice d = new SwitchDevice(this, name, p.getProperty(name + ".user", ""));
            for (String dn : list(p.getProperty(name + ".lines")))
                d.lines.add(new SwitchLine(this, d, dn, d.lines.size() + 1));
            for (String dn : list(p.getProperty(name + ".captures")))
                captures.put(dn, d.lines.get(0));
            devices.put(name, d);
        }
        Thread t = new Thread(this::deliver, "CTI switch events");
        t.setDaemon(true);
        t.start();
        int port = Integer.parseInt(p.getProperty("controlPort").trim());
        try {
            ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            control = ss;
            Thread a = new Thread(() -> acceptControl(ss), "CTI switch control");
            a.setDaemon(true);
            a.start();
        }
        catch (IOException e) {
            System.err.println("CTI switch: control port " + port + " not opened: " + e);
        }
    }

    private static List<String> list(String value)
    {
        List<String> l = new ArrayList<>();
        if (value != null)
            for (String s : value.split(","))
                if (!s.trim().isEmpty())
                    l.add(s.trim());
        return l;
    }

    // ---- event thread: every callback runs here, in the order the steps were taken ----

    private void deliver()
    {
        while (true) {
            try {
                events.take().run();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /** Waits until the callbacks queued so far have been delivered. */
    private void awaitIdle()
    {
        CountDownLatch done = new CountDownLatch(1);
        events.add(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private SwitchCallInfo unlockedInfo(SwitchCall c)
    {
        CallGroup g = c.party.group;
        return new SwitchCallInfo(c, g.calling, g.called, g.original, g.conference ? "Conference" : "",
                                  c.origin, c.reason);
    }

    private void newCall(SwitchCall c, int state)
    {
        c.trueState = state;
        SwitchCallInfo info = unlockedInfo(c);
        events.add(() -> {
            c.state = state;
            ICCNLineEvents l = c.line.listener;
            if (l != null && l.getNewCallEventEnabled())
                l.NewCall(c, info, state, null, 0, CM_ID, 0, "", 0);
        });
    }

    private void setState(SwitchCall c, int state)
    {
        c.trueState = state;
        SwitchCallInfo info = unlockedInfo(c);
        events.add(() -> {
            c.state = state;
            ICCNLineEvents l = c.line.listener;
            if (l != null && l.getCallStateChangedEnabled())
                l.CallStateChanged(c, info, state, 0, "", "", 0);
        });
    }

    private void partyInfoChanged(SwitchCall c)
    {
        SwitchCallInfo info = unlockedInfo(c);
        events.add(() -> {
            ICCNLineEvents l = c.line.listener;
            if (l != null && l.getCallPartyInfoChangedEnabled())
                l.CallPartyInfoChanged(c, info, true, true, 0);
        });
    }

    private void globalCallIDChanged(SwitchCall c, CCNGlobalCallID old)
    {
        SwitchCallInfo info = unlockedInfo(c);
        CCNGlobalCallID now = c.party.group.gcid;
        events.add(() -> {
            ICCNLineEvents l = c.line.listener;
            if (l != null && l.getGlobalCallIDChangedEnabled())
                l.GlobalCallIDChanged(c, info, old, now);
        });
    }

    private void lineService(SwitchLine line, boolean up)
    {
        events.add(() -> {
            ICCNLineEvents l = line.listener;
            if (l != null) {
                if (up)
                    l.LineInService(line);
                else
                    l.LineOutOfService(line, 0);
            }
        });
    }

    private void deviceService(SwitchDevice d, boolean up)
    {
        events.add(() -> {
            ICCNDeviceEvents l = d.listener;
            if (l != null) {
                if (up)
                    l.DeviceInService(d);
                else
                    l.DeviceOutOfService(d, 0);
            }
        });
    }

    /** A device and its open lines come into or go out of service. */
    private void deviceAndLines(SwitchDevice d, boolean up)
    {
        if (up)
            deviceService(d, true);
        for (SwitchLine l : d.lines)
            if (l.open)
                lineService(l, up);
        if (!up)
            deviceService(d, false);
    }

    // ---- provider ----

    private void checkUp() throws CCNException
    {
        if (!inService)
            throw new CCNException(FAILED, "call-control server out of service");
    }

    synchronized void open(ICCNProviderEvents listener, String login, String password) throws CCNException
    {
        checkUp();
        if (!Objects.equals(login, appUser) || !Objects.equals(password, appPassword))
            throw new CCNException(FAILED, "login refused for user " + login);
        provider = listener;
        events.add(listener::ProviderInService);
    }

    synchronized void close()
    {
        for (SwitchDevice d : devices.values()) {
            d.created = false;
            closeDevice(d);
            for (SwitchLine l : d.lines)
                closeLine(l);
        }
        if (provider != null)
            events.add(provider::ProviderOutOfService);
        provider = null;
        // the port goes with the switch, so that a switch made after it takes the port
        try {
            if (control != null)
                control.close();
        }
        catch (IOException e) {
            // closed already
        }
        synchronized (CallSwitch.class) {
            if (instance == this)
                instance = null;
        }
    }

    private SwitchDevice device(String name) throws CCNException
    {
        SwitchDevice d = devices.get(name);
        if (d == null)
            throw new CCNException(FAILED, "unknown device " + name);
        return d;
    }

    synchronized SwitchDevice createDevice(String name) throws CCNException
    {
        checkUp();
        SwitchDevice d = device(name);
        d.created = true;
        return d;
    }

    synchronized SwitchDevice getDevice(String name) throws CCNException
    {
        SwitchDevice d = device(name);
        if (!d.created)
            throw new CCNException(FAILED, "device " + name + " not created");
        return d;
    }

    synchronized void removeDevice(String name) throws CCNException
    {
        SwitchDevice d = getDevice(name);
        closeDevice(d);
        for (SwitchLine l : d.lines)
            closeLine(l);
        d.created = false;
    }

    synchronized Enumeration devices()
    {
        Vector<SwitchDevice> v = new Vector<>();
        for (SwitchDevice d : devices.values())
            if (d.created)
                v.add(d);
        return v.elements();
    }

    synchronized CCNGlobalCallID newGlobalCallID() throws CCNException
    {
        checkUp();
        return new CCNGlobalCallID(CM_ID, ++lastCallID);
    }

    // ---- devices and lines ----

    synchronized void openDevice(SwitchDevice d, ICCNDeviceEvents listener) throws CCNException
    {
        checkUp();
        d.listener = listener;
        d.open = true;
        deviceService(d, d.registered);
    }

    synchronized void closeDevice(SwitchDevice d)
    {
        d.open = false;
        d.listener = null;
    }

    synchronized void openLine(SwitchLine line, ICCNLineEvents listener) throws CCNException
    {
        checkUp();
        line.listener = listener;
        line.open = true;
        lineService(line, line.device.registered);
        for (SwitchCall c : line.calls) {
            int state = c.trueState;
            SwitchCallInfo info = unlockedInfo(c);
            events.add(() -> {
                ICCNLineEvents l = line.listener;
                if (l != null && l.getExistingCallEventEnabled())
                    l.ExistingCall(c, info, state, null, 0, CM_ID, 0, 0, new CCNParticipantInfo[0], "", 0,
                                   false, false, false);
            });
        }
    }

    synchronized void closeLine(SwitchLine line)
    {
        line.open = false;
        line.listener = null;
    }

    synchronized Enumeration calls(SwitchLine line)
    {
        return new Vector<>(line.calls).elements();
    }

    synchronized boolean lamp(SwitchLine line)
    {
        return line.lamp;
    }

    synchronized void ringer(SwitchLine line, int status)
    {
        line.ringer = status;
    }

    synchronized byte[] sendData(SwitchDevice d, byte[] data) throws CCNException
    {
        checkUp();
        if (!d.registered)
            throw new CCNException(FAILED, "device " + d.name + " is not registered");
        // The page is only stored for the calls listing and is never acted on. The reply is the
        // same fixed success response whatever the page holds, where a real phone reports the
        // status of what it was sent.
        d.data = new String(data);
        return PHONE_RESPONSE.getBytes();
    }

    synchronized void display(SwitchDevice d, String text)
    {
        // Only the text is kept, for the calls listing. The timeout given to the device never
        // reaches here, so the text stays until it is replaced, where a phone clears it once its
        // timeout runs out.
        d.display = text;
    }

    private void setLamp(String number, boolean on)
    {
        for (SwitchDevice d : devices.values())
            for (SwitchLine line : d.lines)
                if (line.name.equals(number) && line.lamp != on) {
                    line.lamp = on;
                    events.add(() -> {
                        ICCNDeviceEvents l = d.listener;
                        if (l != null && l.getLampModeChangedEnabled())
                            l.LampModeChanged(d, 15, line.instance, on ? 2 : 1);
                    });
                }
    }

    // ---- calls ----

    synchronized SwitchCallInfo info(SwitchCall c)
    {
        return unlockedInfo(c);
    }

    private CallGroup.Party party(CallGroup g, String number)
    {
        CallGroup.Party p = new CallGroup.Party(g, number);
        g.parties.add(p);
        return p;
    }

    private SwitchCall leg(CallGroup.Party p, SwitchLine line, int origin)
    {
        SwitchCall c = new SwitchCall(this, line, new CCNCallID(CM_ID, ++lastLegID), p, origin);
        p.legs.add(c);
        line.calls.add(c);
        return c;
    }

    private SwitchCall activeCall(SwitchDevice d, SwitchCall except)
    {
        for (SwitchLine l : d.lines)
            for (SwitchCall c : l.calls)
                if (c != except && c.trueState == 8)
                    return c;
        return null;
    }

    /** A new call from a line (from != null) or from a number outside the switch. */
    private void place(CCNGlobalCallID gcid, SwitchLine from, String calling, String called, int origin)
        throws CCNException
    {
        if (called == null || called.isEmpty())
            throw new CCNException(FAILED, "no number to call");
        CallGroup g = new CallGroup(gcid, calling, called);
        groups.add(g);
        CallGroup.Party p = party(g, from != null ? from.name : calling);
        p.answered = true;
        if (from != null) {
            SwitchCall c = leg(p, from, origin);
            newCall(c, 4);
            setState(c, 9);
        }
        offer(g, called, true);
    }

    /**
     * Offers the call to a number: at the route point that captures it (new calls only), else on
     * every line with that number; voice mail answers at once; any other number is outside the
     * switch and rings until "answer NUMBER". The parties already in the call then hear ringback.
     */
    private void offer(CallGroup g, String number, boolean capture)
    {
        CallGroup.Party p = party(g, number);
        SwitchLine routePoint = capture ? captures.get(number) : null;
        if (routePoint != null)
            ring(leg(p, routePoint, 0));
        else if (number.equals(voiceMail)) {
            p.answered = true;
            p.mailbox = g.original;
        }
        else
            for (SwitchDevice d : devices.values())
                for (SwitchLine l : d.lines)
                    if (l.name.equals(number))
                        ring(leg(p, l, 0));
        int state = p.answered ? 8 : 6;
        for (CallGroup.Party o : g.parties)
            if (o != p)
                for (SwitchCall c : o.legs)
                    if (c.trueState != state && c.trueState != 10 && c.trueState != 16)
                        setState(c, state);
    }

    private void ring(SwitchCall c)
    {
        newCall(c, 2);
        setState(c, 2);
    }

    private void answered(CallGroup.Party p, SwitchCall c)
    {
        p.answered = true;
        if (c != null)
            setState(c, 8);
        for (SwitchCall o : p.legs)
            if (o != c) {
                o.remoteInUse = true;
                setState(o, 16);
            }
        for (CallGroup.Party q : p.group.parties)
            if (q != p)
                for (SwitchCall o : q.legs)
                    if (o.trueState == 6)
                        setState(o, 8);
    }

    private void close(SwitchCall c)
    {
        c.party.legs.remove(c);
        c.line.calls.remove(c);
        setState(c, 1);
        CCNGlobalCallID gcid = c.party.group.gcid;
        events.add(() -> {
            ICCNLineEvents l = c.line.listener;
            if (l != null)
                l.CallClosed(c, c.callID, gcid, 0);
        });
    }

    /** The party leaves its call. Voice mail that took a message lights the box's lamp. */
    private void leave(CallGroup.Party p)
    {
        for (SwitchCall c : new ArrayList<>(p.legs))
            close(c);
        p.group.parties.remove(p);
        if (p.mailbox != null) {
            if (p.mailbox.equals(voiceMail))
                setLamp(p.group.calling, false);
            else
                setLamp(p.mailbox, true);
        }
    }

    /** The party hangs up; a call left with one party ends. */
    private void drop(CallGroup.Party p)
    {
        CallGroup g = p.group;
        leave(p);
        if (g.parties.size() < 2)
            end(g);
    }

    private void end(CallGroup g)
    {
        for (CallGroup.Party q : new ArrayList<>(g.parties))
            leave(q);
        groups.remove(g);
    }

    private void move(CallGroup from, CallGroup to)
    {
        for (CallGroup.Party p : from.parties) {
            p.group = to;
            to.parties.add(p);
            for (SwitchCall c : p.legs)
                globalCallIDChanged(c, from.gcid);
        }
        from.parties.clear();
        groups.remove(from);
    }

    private void checkJoin(SwitchCall c, SwitchCall other) throws CCNException
    {
        if (other == null || other == c || other.line.device != c.line.device || other.trueState == 1
            || c.trueState == 1 || other.party.group == c.party.group)
            throw new CCNException(FAILED, "calls cannot be joined");
    }

    synchronized void connect(SwitchLine from, CCNGlobalCallID gcid, String called) throws CCNException
    {
        checkUp();
        if (activeCall(from.device, null) != null)
            throw new CCNException(ACTIVE_CALL_EXISTS, "a call is active on " + from.device.name);
        place(gcid, from, from.name, called, 0);
    }

    synchronized void accept(SwitchCall c) throws CCNException
    {
        checkUp();
        if (c.trueState != 2)
            throw new CCNException(FAILED, "call is not offered");
        setState(c, 3);
    }

    synchronized void answer(SwitchCall c) throws CCNException
    {
        checkUp();
        if (c.trueState != 2 && c.trueState != 3)
            throw new CCNException(FAILED, "call is not ringing");
        answered(c.party, c);
    }

    synchronized void disconnect(SwitchCall c) throws CCNException
    {
        if (c.trueState == 1)
            return;
        checkUp();
        if (c.trueState == 16)
            close(c);
        else
            drop(c.party);
    }

    synchronized void hold(SwitchCall c) throws CCNException
    {
        checkUp();
        if (c.trueState != 8)
            throw new CCNException(FAILED, "call is not connected");
        c.reason = 0;
        setState(c, 10);
    }

    synchronized void retrieve(SwitchCall c) throws CCNException
    {
        checkUp();
        if (c.trueState != 10)
            throw new CCNException(FAILED, "call is not held");
        if (activeCall(c.line.device, c) != null)
            throw new CCNException(ACTIVE_CALL_EXISTS, "a call is active on " + c.line.device.name);
        c.reason = 0;
        setState(c, 8);
    }

    /**
     * Moves the call from this leg's party to another number, keeping its global call id.
     * calledAddressOption: 0 keeps the original called party, 1 makes it the destination, 2 makes
     * it preferredOriginalCalledParty.
     */
    synchronized void redirect(SwitchCall c, String dest, int calledAddressOption, String preferred)
        throws CCNException
    {
        checkUp();
        if (c.trueState == 1)
            throw new CCNException(FAILED, "call is idle");
        if (dest == null || dest.isEmpty())
            throw new CCNException(FAILED, "no destination");
        CallGroup g = c.party.group;
        leave(c.party);
        g.called = dest;
        if (calledAddressOption == 1)
            g.original = dest;
        else if (calledAddressOption == 2 && preferred != null && !preferred.isEmpty())
            g.original = preferred;
        for (CallGroup.Party o : g.parties)
            for (SwitchCall l : o.legs)
                partyInfoChanged(l);
        offer(g, dest, false);
    }

    /** Holds the call for a transfer (reason 2) or conference (reason 9) and places the consult call. */
    synchronized void consult(SwitchCall c, CCNGlobalCallID gcid, String calling, String dest, int reason, int origin)
        throws CCNException
    {
        checkUp();
        if (c.trueState != 8)
            throw new CCNException(FAILED, "call is not connected");
        if (dest == null || dest.isEmpty())
            throw new CCNException(FAILED, "no destination");
        if (reason == 9 && c.party.group.parties.size() >= CONFERENCE_SIZE)
            throw new CCNException(CONFERENCE_FULL, "the conference is full");
        c.reason = reason;
        setState(c, 10);
        place(gcid, c.line, calling, dest, origin);
    }

    /** Joins the far parties of two calls on one device and drops this device out of both. */
    synchronized void transfer(SwitchCall c, SwitchCall other) throws CCNException
    {
        checkUp();
        if (other == null)
            for (SwitchCall o : c.line.calls)
                if (o != c && (o.trueState == 8 || o.trueState == 10))
                    other = o;
        checkJoin(c, other);
        CallGroup g = c.party.group;
        CallGroup og = other.party.group;
        leave(c.party);
        leave(other.party);
        move(og, g);
        if (g.parties.size() < 2) {
            end(g);
        }
        else {
            g.calling = g.parties.get(0).number;
            g.called = g.original = g.parties.get(g.parties.size() - 1).number;
            boolean ringing = false;
            for (CallGroup.Party p : g.parties)
                ringing |= !p.answered;
            for (CallGroup.Party p : g.parties)
                for (SwitchCall l : p.legs) {
                    partyInfoChanged(l);
                    if (ringing && l.trueState == 8)
                        setState(l, 6);
                }
        }
        SwitchLine line = c.line;
        ICCNCall[] idle = { c, other };
        int tx = ++lastTransaction;
        events.add(() -> {
            ICCNLineEvents l = line.listener;
            if (l != null && l.getTransferEndedEventEnabled())
                l.LineTransferEndedEvent(line, tx, true, false, idle);
        });
    }

    /** Brings the far parties of the other calls on this device into this leg's call. */
    synchronized void join(SwitchCall c, ICCNCall[] others) throws CCNException
    {
        checkUp();
        List<SwitchCall> joined = new ArrayList<>();
        for (ICCNCall o : others)
            if (o != null) {
                checkJoin(c, (SwitchCall) o);
                joined.add((SwitchCall) o);
            }
        if (joined.isEmpty())
            throw new CCNException(FAILED, "no call to join");
        CallGroup g = c.party.group;
        for (SwitchCall o : joined) {
            CallGroup og = o.party.group;
            leave(o.party);
            move(og, g);
        }
        g.conference = true;
        if (c.trueState == 10) {
            c.reason = 0;
            setState(c, 8);
        }
        for (CallGroup.Party p : g.parties)
            for (SwitchCall l : p.legs)
                partyInfoChanged(l);
        SwitchLine line = c.line;
        ICCNCall[] idle = joined.toArray(new ICCNCall[0]);
        int tx = ++lastTransaction;
        events.add(() -> {
            ICCNLineEvents l = line.listener;
            if (l != null && l.getConferenceEndedEventEnabled())
                l.LineConferenceEndedEvent(line, tx, true, false, idle);
        });
    }

    synchronized void playDTMF(SwitchCall c, String digits) throws CCNException
    {
        checkUp();
        if (c.trueState == 1)
            throw new CCNException(FAILED, "call is idle");
        c.party.group.dtmf += digits;
        int id = ++lastTransaction;
        events.add(() -> {
            ICCNLineEvents l = c.line.listener;
            if (l != null)
                l.PlayDTMFComplete(c, id, 0);
        });
    }

    // ---- control port: the phones and their users ----

    private void acceptControl(ServerSocket ss)
    {
        while (true) {
            try {
                Socket s = ss.accept();
                Thread t = new Thread(() -> serve(s), "CTI switch control client");
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e) {
                System.err.println("CTI switch: control port closed: " + e);
                return;
            }
        }
    }

    private void serve(Socket s)
    {
        try (Socket socket = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty())
                    continue;
                StringBuilder reply = new StringBuilder();
                try {
                    command(line.trim().split("\\s+"), reply);
                    awaitIdle();
                    reply.append("OK\n");
                }
                catch (CCNException | RuntimeException e) {
                    reply.append("ERR ").append(e.getMessage()).append('\n');
                }
                out.print(reply);
                out.flush();
            }
        }
        catch (IOException e) {
            // the client went away
        }
    }

    private void command(String[] a, StringBuilder reply) throws CCNException
    {
        int args = a[0].equals("dial") || a[0].equals("softkey") ? 3
                 : a[0].equals("down") || a[0].equals("up") || a[0].equals("calls") ? 1 : 2;
        if (a.length != args)
            throw new IllegalArgumentException("usage: dial FROM TO | answer NUMBER | hangup NUMBER"
                + " | softkey DEVICE CODE | register DEVICE | unregister DEVICE | down | up | calls");
        switch (a[0]) {
        case "dial":       reply.append("call ").append(dial(a[1], a[2])).append('\n'); break;
        case "answer":     answer(a[1]); break;
        case "hangup":     hangup(a[1]); break;
        case "softkey":    softKey(a[1], Integer.parseInt(a[2])); break;
        case "register":   register(a[1], true); break;
        case "unregister": register(a[1], false); break;
        case "down":       service(false); break;
        case "up":         service(true); break;
        case "calls":      calls(reply); break;
        default:           throw new IllegalArgumentException("unknown command " + a[0]);
        }
    }

    /** A call from a line of the switch (its first appearance) or from an outside number. */
    private synchronized CCNGlobalCallID dial(String from, String to) throws CCNException
    {
        CCNGlobalCallID gcid = newGlobalCallID();
        for (SwitchDevice d : devices.values())
            for (SwitchLine l : d.lines)
                if (l.name.equals(from)) {
                    connect(l, gcid, to);
                    return gcid;
                }
        place(gcid, null, from, to, 0);
        return gcid;
    }

    /** The number's user picks up: the first phone it rings on, or the outside number. */
    private synchronized void answer(String number)
    {
        for (CallGroup g : groups)
            for (CallGroup.Party p : g.parties)
                if (p.number.equals(number) && !p.answered) {
                    for (SwitchCall c : p.legs)
                        if ((c.trueState == 2 || c.trueState == 3) && !captures.containsValue(c.line)) {
                            answered(p, c);
                            return;
                        }
                    if (p.legs.isEmpty()) {
                        answered(p, null);
                        return;
                    }
                }
        throw new IllegalArgumentException("no call rings at " + number);
    }

    /** The number's user hangs up every call of the number that is not on hold. */
    private synchronized void hangup(String number)
    {
        boolean found = false;
        for (CallGroup g : new ArrayList<>(groups))
            for (CallGroup.Party p : new ArrayList<>(g.parties))
                if (p.number.equals(number) && g.parties.contains(p)) {
                    boolean held = false;
                    for (SwitchCall c : p.legs)
                        held |= c.trueState == 10;
                    if (!held) {
                        drop(p);
                        found = true;
                    }
                }
        if (!found)
            throw new IllegalArgumentException("no call at " + number);
    }

    /** A soft key pressed on a phone, for its newest call that is not in use elsewhere (or none). */
    private synchronized void softKey(String name, int code)
    {
        SwitchDevice d = devices.get(name);
        if (d == null)
            throw new IllegalArgumentException("unknown device " + name);
        if (d.listener == null)
            throw new IllegalArgumentException("device " + name + " is not open");
        SwitchCall selected = null;
        for (SwitchLine l : d.lines)
            for (SwitchCall c : l.calls)
                if (c.trueState != 16 && (selected == null || c.callID.callLegID > selected.callID.callLegID))
                    selected = c;
        SwitchCall call = selected;
        events.add(() -> {
            ICCNDeviceEvents l = d.listener;
            if (l != null && l.getDeviceSoftKeyPressedEnabled())
                l.DeviceSoftKeyPressed(d, code, call);
        });
    }

    private synchronized void register(String name, boolean on)
    {
        SwitchDevice d = devices.get(name);
        if (d == null)
            throw new IllegalArgumentException("unknown device " + name);
        if (d.registered == on)
            return;
        d.registered = on;
        ICCNProviderEvents p = provider;
        if (on && p != null)
            events.add(() -> {
                if (p.getDeviceRegisteredEnabled())
                    p.DeviceRegistered(d, 0, d.user, 0);
            });
        if (inService)
            deviceAndLines(d, on);
        if (!on && p != null)
            events.add(() -> {
                if (p.getDeviceRegisteredEnabled())
                    p.DeviceUnregistered(d, 0, d.user);
            });
    }

    /** The call-control server goes out of or back into service. */
    private synchronized void service(boolean up)
    {
        if (inService == up)
            return;
        inService = up;
        ICCNProviderEvents p = provider;
        if (up && p != null)
            events.add(p::ProviderInService);
        for (SwitchDevice d : devices.values())
            if (d.registered)
                deviceAndLines(d, up);
        if (!up && p != null)
            events.add(p::ProviderOutOfService);
    }

    private synchronized void calls(StringBuilder out)
    {
        for (CallGroup g : groups) {
            out.append("call ").append(g.gcid).append(" calling=").append(g.calling).append(" called=")
               .append(g.called).append(" original=").append(g.original)
               .append(g.conference ? " conference" : "").append(g.dtmf.isEmpty() ? "" : " dtmf=" + g.dtmf)
               .append('\n');
            for (CallGroup.Party p : g.parties) {
                if (p.legs.isEmpty())
                    out.append("  party ").append(p.number).append(p.mailbox != null ? " voicemail" : " outside")
                       .append(p.answered ? " connected" : " ringing").append('\n');
                for (SwitchCall c : p.legs)
                    out.append("  leg ").append(c.line.name).append(' ').append(c.line.device.name)
                       .append(" id=").append(c.callID).append(" state=").append(c.trueState)
                       .append(c.trueState == 10 ? " reason=" + c.reason : "")
                       .append(c.remoteInUse ? " remote-in-use" : "").append('\n');
            }
        }
        for (SwitchDevice d : devices.values()) {
            out.append("device ").append(d.name).append(" user=").append(d.user)
               .append(d.registered ? " registered" : " unregistered").append(d.open ? " open" : "")
               .append(" display=\"").append(d.display).append("\" data=\"")
               .append(d.data.replaceAll("\\s*[\\r\\n]+\\s*", " ")).append("\"\n");
            for (SwitchLine l : d.lines)
                out.append("  line ").append(l.name).append(" instance=").append(l.instance)
                   .append(l.open ? " open" : "").append(" ringer=").append(l.ringer)
                   .append(" lamp=").append(l.lamp ? "on" : "off").append('\n');
        }
    }
}
