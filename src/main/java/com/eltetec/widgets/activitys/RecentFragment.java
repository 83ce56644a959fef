package com.eltetec.widgets.activitys;

/**
 * The chat tab of the personal main screen. It is the company chat tab in the mode without a
 * company: recent chats under a plain "消息" title, without the company menu.
 */
public class RecentFragment extends RecentFragmentTemp {
}
