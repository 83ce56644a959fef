/*
 * Rebuilds a customer-service contact's details from stored chat data. getCustomerInfo finds one
 * incoming MessageProperties row for the given IM number under the COMP_ID_CUS_SER company id. It
 * then loads that message through the application's message service and copies four string
 * attributes into a GxServiceCustomer. Those attribute numbers match the ones
 * ServiceCenterChatActivity.setSpecialAttribute writes, so details travel inside the messages
 * themselves.
 */
package com.eltetec.chat.cussvcchat;

import com.bradatro.oa.im.imconnectionservice.GxGroupService.GxServiceCustomer;
import android.content.Context;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.QueryWhereUtil;

import java.util.List;

public class CusSvcService {
    /**
     * ServiceCenterChatActivity.getCompId returns this same value, so messages in that chat carry
     * the company id queried here.
     */
    public static final String COMP_ID_CUS_SER = "cus-svc";
	private Context context;
	private EltetecApplication application;

	public CusSvcService(Context context) {
		this.context = context;
		application = (EltetecApplication) context.getApplicationContext();
	}

	/**
	 * Creates a new instance on each call; nothing is cached between calls.
	 */
	public static CusSvcService getInstance(Context context) {
		return new CusSvcService(context);
	}

	/**
	 * 拿客服信息
	 * 
	 * @param userImNumber
	 *            客服的 im number
	 */
	public GxServiceCustomer getCustomerInfo(String userImNumber) {
		GxServiceCustomer customer = null;
		if (!TextUtils.isEmpty(userImNumber)) {
			try {
				// Filters on owner, company id and incoming direction together, with offset 0 and
				// limit 1, so at most one row is read.
				List<MessageProperties> l = application
						.getEntityManager()
						.query(MessageProperties.class,
								QueryWhereUtil.toWhereClause("OWN_ID",
										"OWN_CMP_ID", "WAY"), new Object[] {
										userImNumber, COMP_ID_CUS_SER,
										MessageWay.Incoming }, null, 0, 1);
				if (l != null && l.size() > 0) {
					if (!TextUtils.isEmpty(l.get(0).getId())) {
						Message msg = application.getMessageService().getMessage(l.get(0)
								.getId());
						if (msg != null) {
							customer = new GxServiceCustomer();
							customer.setCustomerImNumber(userImNumber);
							// 203 holds the company IM number, 204 the company name, 201 the
							// customer name and 202 the mobile phone, as set in
							// ServiceCenterChatActivity.setSpecialAttribute.
							customer.setCompanyImNumber(msg
									.getStringAttribute(203));
							customer.setCompanyName(msg
									.getStringAttribute(204));
							customer.setCustomerName(msg
									.getStringAttribute(201));
							customer.setMobilePhone(msg
									.getStringAttribute(202));
						}
					}
				}
			} catch (PersistException e) {
				// lookup failed: no customer info
			}
		}
		// Null when the number is empty, no row matches, the row id is empty, the message is
		// missing, or the query throws PersistException.
		return customer;
	}
}
