/*
 * Reads notice data for the signed-in user. It builds the user's notice domain string, loads a
 * notice's recipients from the local entity store, and resolves display names through the contact
 * service.
 */
package com.eltetec.chat.noticechat;

import android.content.Context;

import com.eltetec.db.PersistException;
import com.eltetec.entity.NoticeUser;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeService {

	/**
	 * Prefix joined with the company account domain by getNoticeDomain.
	 */
	public static final String COMP_ID_NOTICE = "notice.";

	private Context context;
	private EltetecApplication application;

	public NoticeService(Context context) {
		this.context = context;
		application = (EltetecApplication) context.getApplicationContext();
	}

	/**
	 * Returns a new instance on every call; no instance is shared.
	 */
	public static NoticeService getInstance(Context context) {
		return new NoticeService(context);
	}

	public String getNoticeDomain() {
		// For a company account domain of "d" this returns "notice.d".
		return COMP_ID_NOTICE + application.getUserPreference().getUserInfo().getCompanyAccountDomain();
	}

	/**
	 * 获得所有的通知人员
	 */
	public List<NoticeUser> findNoticeUsers(Long noticeId) {
		// The result is always an unmodifiable list. It is empty for a null id or when the query
		// throws PersistException, so callers can iterate it without a null check.
		List<NoticeUser> noticeUsers = null;
		if (noticeId == null) {
			noticeUsers = Collections.unmodifiableList(new ArrayList<NoticeUser>(0));
		} else {
			try {
				// Selects every NoticeUser row whose NOTICE_ID column equals noticeId.
				noticeUsers = application.getEntityManager().query(NoticeUser.class,
						QueryWhereUtil.toWhereClause("NOTICE_ID"), new Object[] { noticeId }, null);
				noticeUsers = Collections.unmodifiableList(noticeUsers);
			} catch (PersistException e) {
				noticeUsers = Collections.unmodifiableList(new ArrayList<NoticeUser>(0));
			}
		}
		return noticeUsers;
	}

	// 根据id获取用户昵称
	public String getNoticeMemberShowName(String id) {
		// Delegates to the contact service for the display name of the given id.
		return application.getContactService().getContactShowName(id);
	}

}
