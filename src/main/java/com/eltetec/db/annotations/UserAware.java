/*
 * Type annotation kept at run time, holding a boolean that defaults to true, so a bare @UserAware
 * reads as true.
 */
package com.eltetec.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface UserAware {
	boolean value() default true;
}
