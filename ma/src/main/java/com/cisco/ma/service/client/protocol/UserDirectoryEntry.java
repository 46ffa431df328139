/*
 * Plain data record of eight public name, number, department and user ID strings, with no
 * constructor of its own; it is not final, and its field array is computed once for this class
 * through a name lookup.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

public class UserDirectoryEntry extends ProtocolElement {
    
    private static final Field[] serializableFields = 
                calculateSerializableFields((UserDirectoryEntry.ownClass != null ? 
                            UserDirectoryEntry.ownClass : (UserDirectoryEntry.ownClass = UserDirectoryEntry.classForName("com.cisco.ma.service.client.protocol.UserDirectoryEntry"))));

    public String _firstName;
    public String _middleName;
    public String _lastName;
    public String _fullName;
    public String _commonName;
    public String _workNumber;
    public String _department;
    public String _userID;

    /**
     * Has no initializer, so the reference stored while serializableFields is set up above stays
     * in place.
     */
    static Class ownClass;

    Field[] getSerializableFields() {
        return serializableFields;
    }

    static  Class classForName(String s)	{
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
