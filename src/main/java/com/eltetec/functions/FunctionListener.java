/*
 * Receiver for FunctionService change notifications.
 */
package com.eltetec.functions;

public interface FunctionListener {

    public void onFunctionChanged();
}
