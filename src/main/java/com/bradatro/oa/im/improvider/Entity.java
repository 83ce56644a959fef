/*
 * Runtime-retained class annotation recording an entity's table name, column names and integer URI
 * identity, readable through reflection.
 */
package com.bradatro.oa.im.improvider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Entity {

    String[] fields();

    String table();

    int uriIdentity();
}
