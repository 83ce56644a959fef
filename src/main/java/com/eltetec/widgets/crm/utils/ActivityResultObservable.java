/*
 * Lets result handlers register and unregister for activity results.
 */
package com.eltetec.widgets.crm.utils;

public interface ActivityResultObservable {

	void addResultHandler(ActivityResult resultHandler);

	void removeResultHandler(ActivityResult resultHandler);

}
