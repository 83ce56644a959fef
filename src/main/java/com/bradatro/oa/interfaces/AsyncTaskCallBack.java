package com.bradatro.oa.interfaces;

/**
 * Callback handed to an asynchronous task; T is whatever result type that task produces.
 */
public interface AsyncTaskCallBack<T>{
	/**
	 * 执行完后
	 * @param result
	 */
	void onFinished(T result);
}
