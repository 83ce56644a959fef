/*
 * Generic listener that receives an operation's result; InvokeLoginTask always passes null.
 */
package com.bradatro.platform.service;

public interface SuccessCallback<T>
{
    void onSuccess(T result);
}
