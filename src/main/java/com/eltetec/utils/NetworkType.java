/*
 * Enumerates Wi-Fi, three mobile generations, and an unknown connection kind.
 */
package com.eltetec.utils;

public enum NetworkType {
    NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G,NETWORK_UNKNOWN
}
