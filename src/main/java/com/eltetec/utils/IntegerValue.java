/*
 * Runtime-retained field annotation holding an int, which ImUtils.getEnumFieldIntegerValue reads
 * back by reflection.
 */
package com.eltetec.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 枚举值存储对应的整数值
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public abstract @interface IntegerValue {
	public int value();
}
