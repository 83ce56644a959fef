/*
 * A list item that reads a bean's properties through reflection on its public no-argument
 * accessors.
 */
package com.bradatro.andriodddit.widget;

import java.lang.reflect.Method;

public class BeanListItem implements ListItem {
	private Object bean;
	public BeanListItem(Object bean) {
		this.bean = bean;
	}

	@Override
	public Object getAttribute(String property) {
		Object rs = null;
		try{
			Class clazz = bean.getClass();
			// For property "name" it tries getName, then isName, then hasName; an empty or null
			// property, or any invoke failure, ends in null.
			String suffix = property.substring(0, 1).toUpperCase()+property.substring(1);
			Method method = findMethod(clazz, "get"+ suffix);
			if(method!=null){
				rs = method.invoke(bean);
			}else{
				method = findMethod(clazz, "is"+suffix);
				if(method!=null){
					rs = method.invoke(bean);
				}else{
					method = findMethod(clazz, "has"+suffix);
					if(method!=null){
						rs = method.invoke(bean);
					}
				}
			}
		}catch (Exception e) {
		}
        return rs;
	}

	// Returns null instead of throwing so the next accessor prefix can be tried.
	private static Method findMethod(Class clazz, String name) {
		try {
			return clazz.getMethod(name);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

}
