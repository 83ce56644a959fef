package com.eltetec.widgets.crm.widget;

import java.lang.reflect.Method;

/**
 * List item whose attributes are read from the bean's public getters by reflection.
 */
public class BeanListItem implements ListItem {

	private Object bean;

	public BeanListItem(Object bean) {
		this.bean = bean;
	}

	@Override
	public Object getAttribute(String name) {
		Object result = null;
		try {
			Class<?> clz = bean.getClass();
			// Capitalises the name for the getter, e.g. "name" becomes "getName"; an empty name
			// throws and the result is null.
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			// getMethod throws rather than returning null when there is no such getter, so
			// findMethod turns that into null and the lookup moves on to the next prefix.
			Method m = findMethod(clz, "get" + name);
			if (m != null) {
				result = m.invoke(bean);
			} else {
				m = findMethod(clz, "is" + name);
				if (m != null) {
					result = m.invoke(bean);
				} else {
					m = findMethod(clz, "has" + name);
					if (m != null) {
						result = m.invoke(bean);
					}
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	private static Method findMethod(Class<?> clz, String methodName) {
		try {
			return clz.getMethod(methodName);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

}
