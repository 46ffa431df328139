// Stand-in for the platform configuration-database library's DialRulesListener: told that the dial
// rules changed.
package com.cisco.ccm.database;

public interface DialRulesListener
{
    void dialRulesChanged(int appID);
}
