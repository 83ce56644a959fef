/*
 * Generic single-method hook that receives a value of type T on success.
 */
package com.eltetec.utils.invoke;

public interface SuccessHandle<T> {
	public void successHandle(T t);
}
