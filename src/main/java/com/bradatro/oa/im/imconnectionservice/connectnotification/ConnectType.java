/*
 * Connection states, each with its own handler in ConnectHandleBuilders.
 */
package com.bradatro.oa.im.imconnectionservice.connectnotification;

public enum ConnectType {
    connect, disConnect, auth_fail, auth_fail_maintenance, auth_fail_low_ver, duplicate_login, inCompatible
}
