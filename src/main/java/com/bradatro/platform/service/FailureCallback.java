/*
 * Receives the Throwable that ended a failed operation; InvokeLoginTask passes its login exception
 * here.
 */
package com.bradatro.platform.service;

public interface FailureCallback
{
    void onFailure(Throwable t);
}
