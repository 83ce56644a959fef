/*
 * Hands one SessionBind from the I/O handler to a waiting thread. setResult stores the value
 * before releasing the latch, so a thread returning from await sees it.
 */
package com.syrenia.im.client.filetransfer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SessionBindLock  {
	public static final String SESSION_BIND_LOCK_KEY = "SESSION_BIND_LOCK";
	private SessionBind result;
	private CountDownLatch latch = new CountDownLatch(1);

	public void await() {
		try {
			// Waits at most 30 seconds; if no result arrived by then, getResult returns null.
			latch.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void setResult(SessionBind result) {
		this.result = result;
		latch.countDown();
	}

	public SessionBind getResult() {
		return result;
	}
}
