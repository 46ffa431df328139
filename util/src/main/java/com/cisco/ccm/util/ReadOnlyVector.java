/*
 * A view that exposes only enumeration over its elements.
 */
package com.cisco.ccm.util;

import java.util.Enumeration;

public interface ReadOnlyVector
{
	Enumeration	elements();
}
