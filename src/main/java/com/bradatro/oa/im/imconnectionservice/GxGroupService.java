/*
 * Looks up received messages tagged with the "cus-svc" component id through MessageService and
 * derives customer information from them. hasFromMsg and gXCustomer both fetch the earliest such
 * message (lowest _id, one row) and inspect it. getCustomerInfo narrows the same query to one
 * msgOwn and reads that message's stored blob to fill a GxServiceCustomer. No state is kept
 * between calls apart from the Context used to open MessageService.
 */
package com.bradatro.oa.im.imconnectionservice;

import android.content.Context;
import android.text.TextUtils;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.syrenia.im.protocol.packet.Message;

import java.io.Serializable;
import java.util.List;

public class GxGroupService {

    private Context context;

    /**
     * Component id that every query in this class filters on, so only messages carrying it are
     * considered.
     */
    public static final String TAG_COMPID = "cus-svc";

    /**  获取实例
     */
    public static GxGroupService getInstance(Context context) {
        // A new instance is built on every call, and nothing is cached or shared between
        // instances.
        GxGroupService gxGroupService = new GxGroupService(context);
        return gxGroupService;
    }

    public GxGroupService(Context context) {
        this.context = context;
    }

    /**
     * True when at least one received cus-svc message exists; a null list from the query counts as
     * none.
     */
    public boolean hasFromMsg() {
        List<ImMessage> imMessages = getFirstFromMsg();
        return imMessages != null && imMessages.size() > 0;
    }

    /**
     * Defaults to true when no such message exists. Otherwise it is true only if the earliest
     * message's sender is null or empty per TextUtils.isEmpty: msgFrom "" gives true, and any
     * non-empty sender gives false.
     */
    public boolean gXCustomer() {
        boolean gxCustomer = true;
        List<ImMessage> imMessages = getFirstFromMsg();
        if (imMessages != null && imMessages.size() > 0) {
            ImMessage imMessage = imMessages.get(0);
            gxCustomer = TextUtils.isEmpty(imMessage.getMsgFrom());
        }
        return gxCustomer;
    }

    /**
     * Builds the WHERE clause from CursorUtil's equality fragment plus msgReceive = 1. The order
     * argument appends LIMIT 0 , 1, so at most the oldest matching row by _id comes back.
     */
    private List<ImMessage> getFirstFromMsg() {
        StringBuffer where = new StringBuffer();
        where.append(CursorUtil.getWhere( "msgComponentId", TAG_COMPID));
        where.append(" AND msgReceive = 1 ");
        MessageService ms = MessageService.newMessageService(context);
        List<ImMessage> imMessages = ms.getMessages(where.toString() , " _id ASC LIMIT 0 , 1 ");
        return imMessages;
    }



    /**
     * Returns null for an empty msgOwn, no matching message, an empty message id, or any exception
     * while reading the blob. Otherwise the customer's IM number is msgOwn itself, and the other
     * fields come from numbered string attributes of the stored Message.
     */
    public GxServiceCustomer getCustomerInfo(String msgOwn) {

        if (TextUtils.isEmpty(msgOwn)) {
            return null;
        }

        StringBuffer where = new StringBuffer();
        where.append(CursorUtil.getWhere( "msgOwn", msgOwn));
        where.append(" AND ");
        where.append(CursorUtil.getWhere( "msgComponentId", TAG_COMPID));
        where.append(" AND msgReceive = 1 ");
        // Same query as getFirstFromMsg, with an extra msgOwn condition joined by AND.
        List<ImMessage> imMessages = MessageService.newMessageService(context).getMessages(where.toString() , " _id ASC LIMIT 0 , 1 ");

        if (imMessages != null && imMessages.size()>0) {
            ImMessage imMessage = imMessages.get(0);
            String msgId = imMessage.getMsgId();
            if (!TextUtils.isEmpty(msgId)) {
                MessageBlob messageBlob = null;
                // Any failure while loading or reading the blob, including a null blob or message,
                // is caught and printed, and the method falls through to return null.
                try {
                    messageBlob = MessageBlob.getMessageBlob(context, msgId);
                    Message msg = messageBlob.getMsgBlob();

                    GxServiceCustomer customer = new GxServiceCustomer();
                    customer.setCustomerImNumber(msgOwn);
                    customer.setCompanyImNumber(msg.getStringAttribute(203));
                    customer.setCompanyName(msg.getStringAttribute(204));
                    customer.setCustomerName(msg.getStringAttribute(201));
                    customer.setMobilePhone(msg.getStringAttribute(202));
                    return customer;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }




    /**
     * Serializable holder for the fields filled by getCustomerInfo; every field starts null and
     * has a plain getter and setter.
     */
    public static class GxServiceCustomer implements Serializable {

        private String customerName;

        private String companyName;

        private String companyImNumber;

        private String customerImNumber;

        private String mobilePhone;

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getCompanyImNumber() {
            return companyImNumber;
        }

        public void setCompanyImNumber(String companyImNumber) {
            this.companyImNumber = companyImNumber;
        }

        public String getCustomerImNumber() {
            return customerImNumber;
        }

        public void setCustomerImNumber(String customerImNumber) {
            this.customerImNumber = customerImNumber;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }
    }




}
