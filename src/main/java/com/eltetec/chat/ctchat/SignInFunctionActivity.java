/*
 * A subclass of AbstractDoFunctionActivity that adds no members of its own.
 */
package com.eltetec.chat.ctchat;

public class SignInFunctionActivity extends AbstractDoFunctionActivity {

}
