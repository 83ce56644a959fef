/*
 * Callback that receives the application object and returns a typed result.
 */
package com.eltetec.utils;

import com.eltetec.services.connectservice.EltetecApplication;

/**
 * 调用service服务
 */
public interface ServiceCallback<T> {

	T execute(EltetecApplication eltetecApplication);
	
}
