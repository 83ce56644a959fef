/*
 * Receives the result value of a successful invoke, such as the reply Command.
 */
package com.eltetec.utils.invoke;

public interface SuccessCallback<T> {
	public void onResult(T t);
}
