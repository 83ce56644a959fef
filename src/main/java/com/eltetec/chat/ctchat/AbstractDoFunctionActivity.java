/*
 * An empty public class with no fields, methods or behavior.
 */
package com.eltetec.chat.ctchat;

public class AbstractDoFunctionActivity {
}
