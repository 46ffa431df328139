package com.cisco.ccm.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The wake-up condition of the provider's timeout thread: a shutdown may come before its wait. */
public class ConditionsTest
{
    @Test
    public void aSetBeforeTheWaitIsSeenAndConsumed()
    {
        AutoResetCondition c = new AutoResetCondition();
        c.set();
        assertTrue(c.waitTrue(100));
        assertFalse(c.test());
    }
}
