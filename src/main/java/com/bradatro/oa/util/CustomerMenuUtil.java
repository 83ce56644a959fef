/*
 * Declares no members; it only marks itself as an IOaInterface.
 */
package com.bradatro.oa.util;

import com.bradatro.oa.interfaces.IOaInterface;

public class CustomerMenuUtil implements IOaInterface {
}
