/*
 * Nested element describing one manager: user ID, name, assistants, a default assistant, a divert
 * target with its type, and two string-array filters. Instances appear singly in
 * ManagerConfigGetManagerInfoResponse and as an array in ManagerConfigGetAssistantInfoResponse.
 */
package com.cisco.ma.service.client.protocol;

import java.lang.reflect.Field;

/**
 * Class to represent the manager information element.
 *
 */
public final class ManagerConfigManagerData extends ProtocolElement {

    /**
     * Values for divertTargetType. The full constructor does not check its argument against them,
     * so any int is stored.
     */
    public static final int TARGET_TYPE_DN = 1;
    public static final int TARGET_TYPE_ASSISTANT = 2;

    private static final Field[] serializableFields = calculateSerializableFields(ManagerConfigManagerData.class);

    public String userID;
    public String name;
    public ManagerConfigAssistantData[] assistants;
    public String defaultAssistant;
    /**
     * Defaults to TARGET_TYPE_ASSISTANT (2) for the no-argument constructor, which leaves every
     * other field null.
     */
    public int divertTargetType = TARGET_TYPE_ASSISTANT;
    public String divertTarget;
    public String[] inclusiveFilter;
    public String[] exclusiveFilter;

    public ManagerConfigManagerData() {
    }

    public ManagerConfigManagerData(String userID, String name, ManagerConfigAssistantData[] assistants,
            String defaultAssistant, int divertTargetType, String divertTarget, String[] inclusiveFilter,
            String[] exclusiveFilter) {
        this.userID = userID;
        this.name = name;
        this.assistants = assistants;
        this.defaultAssistant = defaultAssistant;
        this.divertTargetType = divertTargetType;
        this.divertTarget = divertTarget;
        this.inclusiveFilter = inclusiveFilter;
        this.exclusiveFilter = exclusiveFilter;
    }

    @Override
    Field[] getSerializableFields()
    {
        return serializableFields;
    }

}
