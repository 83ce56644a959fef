/*
 * Each test wires the service binding, builds WelcomeActivity, polls the main looper until the
 * activity finishes, then reads the next started Intent from its shadow. One test leaves the
 * saved-login flag at its default and the other sets it to true first.
 */
package com.bradatro.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.im.imconnectionservice.ConnectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The welcome screen, with the manifest's Application, goes on to login when no login is saved and
 * to the main screen when one is.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Starts the welcome screen and waits for its background thread to post the next screen. The
	 * Application binds ConnectionService at start; as Android would, the bind gets that service's
	 * binder (registered before the main looper runs the bind).
	 */
	private Intent nextScreen() throws InterruptedException {
		ServiceBinding.bindConnectionService(RuntimeEnvironment.getApplication());
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Up to 250 rounds of 20 ms, about 5 seconds, each giving the background thread time to
		// run and then draining whatever it posted to the main looper.
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails here when the time runs out, rather than later on a null Intent.
		assertTrue("welcome screen did not finish", activity.isFinishing());
		// Takes the Intent off the shadow's queue, so a second call would return the one after it.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	@Test
	public void opensLoginWhenNoLoginIsSaved() throws Exception {
		// Confirms the starting state before the screen is built: the flag must begin as false.
		assertFalse(((OaApplication) RuntimeEnvironment.getApplication()).wasLoggedOn.get());
		assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
	}

	@Test
	public void opensMainScreenWhenLoggedOn() throws Exception {
		// OaApplication sets this from the saved "savepass" PKL_ID=Y at start.
		((OaApplication) RuntimeEnvironment.getApplication()).wasLoggedOn.set(true);
		// The flag was set before nextScreen builds the activity, so the welcome screen sees it
		// when it chooses where to go.
		assertEquals(ImFragmentActivity.class.getName(), nextScreen().getComponent().getClassName());
	}
}
