/*
 * Resolves a numeric host id to the WebHost that owns it.
 */
package com.eltetec.widgets.webapp;

public interface WebHostResult {
    WebHost find(int hid);
}
