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
			// getMethod throws rather than returning null when there is no such getter, so the
			// exception ends the lookup here.
			Method m = clz.getMethod("get" + name);
			if (m != null) {
				result = m.invoke(bean);
			} else {
				m = clz.getMethod("is" + name);
				if (m != null) {
					result = m.invoke(bean);
				} else {
					m = clz.getMethod("has" + name);
					if (m != null) {
						result = m.invoke(bean);
					}
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

}
