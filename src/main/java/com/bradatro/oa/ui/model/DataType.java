/*
 * Enumerates the kinds of value a model field or variable can hold.
 */
package com.bradatro.oa.ui.model;

public enum  DataType {
    String,
    Number,
    Date,
    Boolean,
	TimeSpan,
    ModelList,
    Model,
    Any,
}
