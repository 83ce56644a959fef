/*
 * Label annotation for fields such as enum constants, kept at runtime so reflection can read its
 * value.
 */
package com.bradatro.oa.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EnumEntity {

    public String value();
}
