/*
 * Wraps a listener in a dynamic proxy that implements the given interface. Every call on the proxy
 * is re-posted to the main-thread Handler and runs there later against the wrapped listener. Only
 * equals and hashCode are answered directly, both by proxy identity. The proxy equals only itself,
 * so code that looks up listeners by equality must keep the proxy, not the original listener.
 */
package com.eltetec.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 在listener的方法外加一个执行方法在handler中运行，目前都是针对与UI的listener，避免在ui并没有显示的情况下出现的listener
 */
public class UIListenerWrapper {
	
	/**
	 * Only interface types can be proxied, so listenerTypeClass must be an interface.
	 */
	public static <T> T wrap(Class<T> listenerTypeClass, T object) {
		WrapperInvocationHandler wrapperInvocationHandler = new WrapperInvocationHandler(object);
		//这个类加载器仅仅用于定义了生成对象的接口,你可以自由的传递非动态代理类的类加载器，比如object.getClass().getClassLoader()
		return (T)Proxy.newProxyInstance(UIListenerWrapper.class.getClassLoader(), new Class[]{listenerTypeClass}, wrapperInvocationHandler);
	}
	
	private static class WrapperInvocationHandler implements InvocationHandler {
		
		private static final int MSG_ID = 0x2710;//10000

		private Handler handler;
		
		private Object listener;
		
		private WrapperInvocationHandler(Object object) {
			// Binding to the main looper makes listener calls run on the UI thread, whichever
			// thread calls the proxy.
			handler = new Handler(Looper.getMainLooper());
			this.listener = object;
		}

		@Override
		public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
			//process the method from java.lang.Object
			if ("equals".equals(method.getName())) {
				// Identity comparison means a proxy never equals the listener it wraps or another
				// proxy around the same listener.
				return proxy == args[0];
			}
			if ("hashCode".equals(method.getName()) && (args == null || args.length == 0)) {
				// Consistent with the identity-based equals above.
				return System.identityHashCode(proxy);
			}
			// Every other method, including toString, is posted, so return values are
			// discarded.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						// Runs the method with the original arguments. An exception thrown by the
						// listener arrives wrapped in InvocationTargetException and is only
						// printed.
						method.invoke(listener, args);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			});
			//we have post to handler so we return null immediately
			return null;
		}
		
	}
	
}
