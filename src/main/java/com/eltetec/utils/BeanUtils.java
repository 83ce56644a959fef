/*
 * Gives reflective get and set access to bean properties by name. discover scans a class's public
 * methods for setters and for is/get getters and pairs them into PropertyDescriptor objects.
 * getPropertyDescriptors keeps the result per class in a static map, so each class is scanned only
 * once. getProperty and setProperty look a name up in that map and invoke the matching accessor.
 */
package com.eltetec.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BeanUtils {

    /**
     * Filled lazily and never cleared, so descriptors for every class ever used stay cached for
     * the life of the process.
     */
    private static Map<Class<?>, Map<String, PropertyDescriptor>> map = new ConcurrentHashMap<>();

    private static Map<String, PropertyDescriptor> getPropertyDescriptors(Class<?> clz) {
        Map<String, PropertyDescriptor> pds = map.get(clz);
        // Double-checked: the lock-free get serves the common cached case. The second get inside
        // the lock stops two threads from both scanning the same class.
        if (pds == null) {
            synchronized (BeanUtils.class) {
                pds = map.get(clz);
                if (pds == null) {
                    PropertyDescriptor[] tmp = discover(clz);
                    Map<String, PropertyDescriptor> values = new HashMap<>();
                    for (PropertyDescriptor pd : tmp) {
                        values.put(pd.getPropertyName(), pd);
                    }
                    map.put(clz, values);
                    pds = values;
                }
            }
        }
        return pds;
    }

    public static Object getProperty(Object bean, String propertyName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Map<String, PropertyDescriptor> pds = getPropertyDescriptors(bean.getClass());
        PropertyDescriptor pd = pds.get(propertyName);
        // Both an unknown name and a write-only property report NoSuchMethodException.
        if (pd == null) {
            throw new NoSuchMethodException("No such method found for getProperty <" + propertyName + ">");
        }
        if (pd.getReadMethod() == null) {
            throw new NoSuchMethodException("No such method found for getProperty <" + propertyName + ">");
        }
        return pd.getReadMethod().invoke(bean);
    }

    /**
     * The value is passed to invoke as is. A value of the wrong type makes invoke throw
     * IllegalArgumentException.
     */
    public static void setProperty(Object bean, String propertyName, Object value) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Map<String, PropertyDescriptor> pds = getPropertyDescriptors(bean.getClass());
        PropertyDescriptor pd = pds.get(propertyName);
        if (pd == null) {
            throw new NoSuchMethodException("No such method found for getProperty <" + propertyName + ">");
        }
        if (pd.getWriteMethod() == null) {
            throw new NoSuchMethodException("No such method found for setProperty <" + propertyName + ">");
        }
        pd.getWriteMethod().invoke(bean, value);
    }

    public static PropertyDescriptor[] discover(Class<?> clz) {
        // The TreeMap keys by property name, so the returned array is in alphabetical order.
        Map<String, PD> tmp = new TreeMap<>();
        Method[] methods = clz.getMethods();
        for (Method m : methods) {
            if (m.getName().startsWith("set") && m.getReturnType().equals(void.class)
                    && m.getParameterTypes().length == 1) {
                // A method named just "set" has no property name after the prefix and is skipped.
                if (m.getName().length() <= 3) {
                    continue;
                }
                String propertyName = m.getName().substring(3);
                // Only the first character is lowered, so "setURL" maps to the property "uRL" and
                // "setName" maps to "name".
                propertyName = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
                PD pd = tmp.get(propertyName);
                if (pd == null) {
                    PD pd1 = new PD();
                    pd1.readMethod = null;
                    pd1.writeMethod = m;
                    pd1.type = m.getParameterTypes()[0];
                    tmp.put(propertyName, pd1);
                } else if (pd.writeMethod == null && pd.type.equals(m.getParameterTypes()[0])) {
                    pd.writeMethod = m;
                }
            } else if (!m.getReturnType().equals(Void.class) && m.getParameterTypes().length == 0) {
                String propertyName = null;
                // The "is" prefix counts only for boolean or Boolean results, while "get" accepts
                // any type. Object's getClass is therefore picked up as a read-only "class"
                // property.
                if (m.getName().startsWith("is") && (m.getReturnType().equals(boolean.class) || m.getReturnType().equals(Boolean.class))) {
                    propertyName = m.getName().substring(2);
                    propertyName = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
                } else if (m.getName().startsWith("get")) {
                    propertyName = m.getName().substring(3);
                    propertyName = Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1);
                }
                if (propertyName != null) {
                    PD pd = tmp.get(propertyName);
                    if (pd == null) {
                        PD pd1 = new PD();
                        pd1.readMethod = m;
                        pd1.writeMethod = null;
                        pd1.type = m.getReturnType();
                        tmp.put(propertyName, pd1);
                    } else if (pd.readMethod == null && pd.type.equals(m.getReturnType())) {
                        pd.readMethod = m;
                    }
                }
            }
        }
        List<PropertyDescriptor> ret = new ArrayList<>();
        for (Map.Entry<String, PD> entry : tmp.entrySet()) {
            ret.add(new PropertyDescriptor(entry.getValue().type, entry.getKey(), entry.getValue().readMethod, entry.getValue().writeMethod));
        }
        return ret.toArray(new PropertyDescriptor[ret.size()]);
    }

    private static class PD {
        private Method readMethod;
        private Method writeMethod;
        private Class<?> type;
    }
}
