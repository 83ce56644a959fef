/*
 * Builds ConnectionService with Robolectric, registers the binder from its onBind on the
 * Application's shadow for that component, then runs onCreate and returns the instance.
 */
package com.bradatro.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.bradatro.oa.im.imconnectionservice.ConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Robolectric binds no service by itself: this hands the connection service's binder to the bind the Application makes at start, as Android would. */
public final class ServiceBinding {

	private ServiceBinding() {
	}

	public static ConnectionService bindConnectionService(Application app) {
		ServiceController<ConnectionService> service = Robolectric.buildService(ConnectionService.class);
		// onBind is called before create(), on the same object that create() then initializes, so
		// the registered binder belongs to the returned service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
				service.get().onBind(null));
		// Only onCreate runs; the service is not started.
		return service.create().get();
	}
}
