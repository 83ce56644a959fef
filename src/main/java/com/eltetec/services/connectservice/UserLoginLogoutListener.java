/*
 * The application calls loggedOn from loginIn after starting CoreService, and logOut from
 * loginOut.
 */
package com.eltetec.services.connectservice;

/**
 * Told by the application when the user has logged on and when he logs out.
 */
public interface UserLoginLogoutListener {
	void loggedOn();

	void logOut();
}
