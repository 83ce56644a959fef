/*
 * Serializable wrapper exposing a public, mutable list of location points.
 */
package com.eltetec.services.location;

import java.io.Serializable;
import java.util.List;

public class CurrentLocs implements Serializable{
    public List<LocationPoint> list;
}
