/*
 * The constants are lowercase, and their names and order fix the values of name() and ordinal().
 */
package com.eltetec.functions.newfriend;

/**
 * Where a friend request stands: not yet handled, received, sent, accepted, or a group join request.
 */
public enum NewFriendState {
	init, from, to, finish, applyGroup
}
