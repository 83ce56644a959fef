/*
 * Gets the default uncaught-exception handler and checks that it is a CrashHandler. It then calls
 * the handler directly with a named thread and an exception, and reads the single file under
 * files/crash to find the thread name and the exception text.
 */
package com.bradatro.oa.exception;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Scanner;

/**
 * The Application installs CrashHandler at start, and an uncaught exception is written to files/crash/.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsRecorded() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);

		// Called directly with a thread that is never started, so no exception is really thrown
		// and the test controls both arguments.
		handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

		File[] logs = new File(app.getFilesDir(), "crash").listFiles();
		// Exactly one file must exist, so a leftover or extra file fails the test.
		assertTrue(logs != null && logs.length == 1);
		// The \A delimiter makes Scanner return the whole file as one token.
		String text = new Scanner(logs[0], "UTF-8").useDelimiter("\\A").next();
		assertTrue(text, text.contains("worker") && text.contains("IllegalStateException: boom"));
	}
}
