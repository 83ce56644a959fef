/*
 * Adapts any JavaBean to the BindObject interface by turning an attribute name into a getter or
 * setter name and calling that method through reflection. Both directions use findMethod, which
 * scans the bean's public methods on every call, so nothing is cached and a bean swapped in with
 * setBean takes effect at once.
 */
package com.bradatro.andriodddit.ui;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Serializing this object also serializes the wrapped bean, so the bean must itself be
 * Serializable or writing fails with NotSerializableException.
 */
public class BeanBindObject implements BindObject, Serializable {
    private Object bean;
    public BeanBindObject(Object bean){
        this.bean = bean;
    }

    public Object getBean() {
        return bean;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }

    @Override
    public void setAttribute(String name, Object value) {
        // The first letter is upper-cased, so "name" maps to a one-argument setName. An empty name
        // throws StringIndexOutOfBoundsException before any lookup. A missing setter, or a call
        // that throws, leaves the bean unchanged.
        Method m = findMethod("set"+ name.substring(0,1).toUpperCase()+name.substring(1) ,1);
        if(m != null){
            try {
                m.invoke(bean,value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object getAttribute(String name) {
        Object o = null;
        // Only a get-prefixed, zero-argument method is tried, so a property exposed only through
        // an is-getter reads as null, as does any call that throws.
        Method m = findMethod("get"+name.substring(0,1).toUpperCase()+name.substring(1),0);
        if(m != null){
            try {
                o = m.invoke(bean);
            } catch (Exception e) {

            }
        }
        return o;
    }

    private Method findMethod(String name,int paramLength){
        Method method = null;
        // getMethods includes inherited public methods. When several overloads share the name and
        // argument count, the first one in the array wins, and that order is not specified.
        Method[] methods = bean.getClass().getMethods();

        for(Method m:methods){
            if(m.getName().equals(name)){
                Class[] ps = m.getParameterTypes();
                if(ps.length==paramLength){
                    method=m;
                    break;
                }
            }
        }

        return method;
    }
}
