/*
 * Declares an empty public class with no fields or methods.
 */
package com.eltetec.widgets.webapp;

public class AppContainer {
}
