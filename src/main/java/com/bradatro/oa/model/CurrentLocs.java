/*
 * Serializable wrapper around a list of LocationPoint entries, null until assigned.
 */
package com.bradatro.oa.model;

import com.eltetec.services.location.LocationPoint;

import java.io.Serializable;
import java.util.List;

public class CurrentLocs implements Serializable {
	public List<LocationPoint> list;
}
