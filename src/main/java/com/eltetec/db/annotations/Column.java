/*
 * Method annotation kept at run time, carrying one required string that reflection can read from
 * annotated methods.
 */
package com.eltetec.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String value();
}
