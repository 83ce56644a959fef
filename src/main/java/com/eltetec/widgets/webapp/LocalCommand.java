/*
 * Declares a native command run against the application with untyped parameters and result.
 */
package com.eltetec.widgets.webapp;

import com.eltetec.services.connectservice.EltetecApplication;

public interface LocalCommand {
	Object execute(EltetecApplication application, Object params);
}
