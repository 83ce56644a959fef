/*
 * Lets one thread block in get until another thread calls set, then hands over the stored value;
 * the timed get returns whatever is stored, null if nothing arrived in time.
 */
package com.bradatro.platform;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConcurrentEvent<T> {

	/**
	 * Written before the latch counts down, so a reader released by await sees it; a later set
	 * replaces it, but the latch opens only once.
	 */
	private T object;
	private CountDownLatch flag = new CountDownLatch(1);
	
	public T get() throws InterruptedException{
		flag.await();
		return object;
	}
	
	public T get(long timeout,TimeUnit unit) throws InterruptedException{
		flag.await(timeout, unit);
		return object;
	}
	
	public void set(T object){
		this.object = object;
		flag.countDown();
	}
	
}
