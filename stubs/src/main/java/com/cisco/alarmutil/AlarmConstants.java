// Stand-in for the platform alarm library's AlarmConstants. The service names none of its constants,
// so the stand-in declares none.
package com.cisco.alarmutil;

public interface AlarmConstants
{
}
