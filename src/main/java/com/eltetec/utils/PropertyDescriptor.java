/*
 * Holds one property's type, name, read method and write method, set once through the constructor
 * and exposed only through getters, with no setters to change them later.
 */
package com.eltetec.utils;

import java.lang.reflect.Method;

public class PropertyDescriptor {

	private Class<?> propertyType;
	private String propertyName;
	private Method readMethod;
	private Method writeMethod;

	public PropertyDescriptor(Class<?> propertyType, String propertyName, Method readMethod, Method writeMethod) {
		this.propertyType = propertyType;
		this.propertyName = propertyName;
		this.readMethod = readMethod;
		this.writeMethod = writeMethod;
	}

	public Class<?> getPropertyType() {
		return propertyType;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Method getReadMethod() {
		return readMethod;
	}

	public Method getWriteMethod() {
		return writeMethod;
	}

}
