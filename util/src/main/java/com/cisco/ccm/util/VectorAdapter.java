/*
 * Vector already provides elements(), which is all ReadOnlyVector requires.
 */
package com.cisco.ccm.util;

import java.util.Vector;

public class VectorAdapter extends Vector
	implements ReadOnlyVector
{
}
