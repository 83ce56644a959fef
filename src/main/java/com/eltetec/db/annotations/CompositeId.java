/*
 * Marker annotation with no elements, placed on methods and kept at run time for reflective
 * lookup.
 */
package com.eltetec.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CompositeId {}
