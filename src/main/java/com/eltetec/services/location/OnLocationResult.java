/*
 * Callback with one method, which receives a LocationResult.
 */
package com.eltetec.services.location;

public interface OnLocationResult {
    void onLocationGet(LocationResult result);
}
