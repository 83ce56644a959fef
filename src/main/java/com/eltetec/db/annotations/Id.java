/*
 * Method annotation kept at run time with one required string value, shaped exactly like Column
 * but a distinct type.
 */
package com.eltetec.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	String value();
}
