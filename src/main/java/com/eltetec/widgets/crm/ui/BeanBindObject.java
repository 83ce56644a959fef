/*
 * Adapts any object to BindObject through reflection, turning an attribute name into the bean's
 * public getX or setX method and invoking it. Failures are swallowed, so a bad name just does
 * nothing or reads as null.
 */
package com.eltetec.widgets.crm.ui;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BeanBindObject implements BindObject,Serializable{
	private Object bean;

	public BeanBindObject(Object bean){
		this.bean=bean;
	}
	public Object getBean() {
		return bean;
	}
	public void setBean(Object bean) {
		this.bean = bean;
	}
	
	@Override
	public void setAttribute(String name, Object value) {
		// For the name "phone" this looks for setPhone taking one argument; an empty name throws
		// from substring before any lookup.
		String methodName="set"+name.substring(0, 1).toUpperCase()+name.substring(1);
		Method m=findMethod(methodName, 1);
		if(m!=null){
			try {
				m.invoke(bean, value);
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
		Object o=null;
		String methodName="get"+name.substring(0, 1).toUpperCase()+name.substring(1);
		Method m=findMethod(methodName, 0);
		if(m!=null){
			try {
				o=m.invoke(bean);
			} catch (Exception e) {
			}
		}
		return o;
	}
	
	/**
	 * Returns the first public method, inherited ones included, whose name and parameter count
	 * match; among overloads of equal arity, the one found depends on getMethods order.
	 */
	private Method findMethod(String name,int paramLength){
		Method m=null;
		Method[] methods=bean.getClass().getMethods();
		int length=methods.length;
		for(int i=0;i<length;i++){
			m=methods[i];
			if(m.getName().equals(name)){
				Class[] paramTypes=m.getParameterTypes();
				if(paramTypes.length==paramLength){
					return m;
				}
			}
		}
		return null;
	}
}
