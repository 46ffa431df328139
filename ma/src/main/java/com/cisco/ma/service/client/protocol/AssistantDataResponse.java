/*
 * A response message that reports an assistant's user, device, intercom line, proxy and primary
 * line lists, divert settings, locales and a shared-line flag. Like the other messages, it passes
 * the constant 64 to Response and publishes a per-class field list that is computed once during
 * static initialization. Callers either fill the public fields directly after the no-arg
 * constructor or pass every value to the full constructor.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public final class AssistantDataResponse extends Response
{
    public String userID;
    public String name;
    public String deviceName;
    public String intercomLineNumber;
    public int numberOfProxyLines;
    public String[] proxyLines;
    public int numberOfPrimaryLines;
    public String[] primaryLines;
    public int immediateDivertType;
    public String immediateDivertTarget;
    public String locale;
    public String expandedLocale;
    public boolean usesSharedLines;
    
    /**
     * This runs before assistantDataResponseClass is declared, so the null check always takes the
     * classForName branch on first load. Because that field has no initializer of its own, the
     * assigned class is not reset afterwards.
     */
    private static final Field[] serializableFields = ProtocolElement.calculateSerializableFields(AssistantDataResponse.assistantDataResponseClass == null ? (AssistantDataResponse.assistantDataResponseClass = AssistantDataResponse.classForName("com.cisco.ma.service.client.protocol.AssistantDataResponse")) : AssistantDataResponse.assistantDataResponseClass);
    static Class assistantDataResponseClass;
    
    public AssistantDataResponse() {
        // Only the constant 64 is passed; the response's sequence number is left to Response, and
        // every field here keeps its default (null, 0 or false).
        super(64);
    }
    
    /**
     * The counts numberOfProxyLines and numberOfPrimaryLines are stored exactly as passed. They
     * are neither derived from nor checked against proxyLines.length or primaryLines.length.
     */
    public AssistantDataResponse(final int sequenceNumber, final String userID, final String name, final String deviceName, final String intercomLineNumber, final int numberOfProxyLines, final String[] proxyLines, final int numberOfPrimaryLines, final String[] primaryLines, final int immediateDivertType, final String immediateDivertTarget, final String locale, final String expandedLocale, final boolean usesSharedLines) {
        // The argument order is the reverse of the Request subclasses: the constant comes first
        // and the sequence number second.
        super(64, sequenceNumber);
        this.userID = userID;
        this.name = name;
        this.deviceName = deviceName;
        this.intercomLineNumber = intercomLineNumber;
        this.numberOfProxyLines = numberOfProxyLines;
        this.numberOfPrimaryLines = numberOfPrimaryLines;
        this.immediateDivertType = immediateDivertType;
        this.immediateDivertTarget = immediateDivertTarget;
        // The arrays are stored by reference, so later changes to the caller's array show up in
        // this response.
        this.proxyLines = proxyLines;
        this.primaryLines = primaryLines;
        this.locale = locale;
        this.expandedLocale = expandedLocale;
        this.usesSharedLines = usesSharedLines;
    }
    
    @Override
    Field[] getSerializableFields() {
        return AssistantDataResponse.serializableFields;
    }
    
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
