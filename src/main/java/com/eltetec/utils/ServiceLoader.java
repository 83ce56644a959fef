/*
 * Static entry point taking a context and a service class, returning an iterator.
 */
package com.eltetec.utils;

import android.content.Context;

import java.util.Iterator;

public class ServiceLoader {
	
	public static <T> Iterator<T> loadServices(Context context, Class<T> serviceClass) {
		
		return null;
	}

}
