/*
 * Callback with one method, viewUpdate, taking no arguments and returning nothing.
 */
package com.eltetec.functions;

public interface FragmentUpdate {
    void viewUpdate();
}
