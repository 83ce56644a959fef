/*
 * Notified on new-friend changes; NewContactActivity reloads its list through it.
 */
package com.eltetec.functions.newfriend;

public interface NewFriendListener {

    public void onFriendsChanged();

}
