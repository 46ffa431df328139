/*
 * Event message with code 32 reporting a user ID and whether that user is logged in. One class
 * covers both login and logout through the boolean.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the login status changed event message.
 *
 */
public final class LoginStatusChangedEvent extends Event {

    private static final Field[] serializableFields = calculateSerializableFields(LoginStatusChangedEvent.class);

    public String userID;
    public boolean loggedIn;

    /**
     * The no-argument form leaves loggedIn false and userID null.
     */
    public LoginStatusChangedEvent() {
        super(32);
    }

    public LoginStatusChangedEvent(String userID, boolean loggedIn) {
        super(32);
        this.userID = userID;
        this.loggedIn = loggedIn;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
