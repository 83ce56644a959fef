/*
 * Callback that computes a value of type T from a ConnectionService.
 */
package com.bradatro.oa.im.imconnectionservice;

public interface ServiceCallback<T> {
    T execute(ConnectionService service);
}
