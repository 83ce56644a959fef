/*
 * Defines three enum constants: date, time, and their combination date_time.
 */
package com.eltetec.widgets.webapp;

/**
 * DateTime Picker
 * 
 */
public enum DateTimeType {
	date, time, date_time
};
