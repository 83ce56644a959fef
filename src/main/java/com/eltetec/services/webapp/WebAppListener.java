/*
 * Callback interface with a single no-argument notification, onAppChanged.
 */
package com.eltetec.services.webapp;

public interface WebAppListener {

    void onAppChanged();
}
