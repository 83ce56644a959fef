/*
 * Notification type codes 100 to 102 for joining, leaving and updating company users.
 */
package com.syrenia.im.extension.packet;

public interface ExtendedNotificationTypes {

	public static final int NOTIFICATION_TYPE_JOIN_COMPANY = 100;

	public static final int NOTIFICATION_TYPE_LEAVE_COMPANY = 101;

	public static final int NOTIFICATION_TYPE_UPDATE_COMPANY_USER = 102;

}
