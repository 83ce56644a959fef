/*
 * Scans a chat message body for phone numbers, email addresses and web addresses, and lets the
 * user call, write mail or open the link. The constructor builds the popup and runs the three
 * scanners in a fixed order into the shared mData list. Then it either does nothing, acts on a
 * single match at once, or shows the list at the bottom of the screen so the user can pick one.
 * handTxt carries out the action for a chosen item. Website scanning reads back the emails already
 * in mData, so an address that only repeats an email is skipped.
 */
package com.eltetec.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.EmailUtil;
import com.eltetec.utils.OpenUrlUtil;
import com.eltetec.widgets.CallPhoneDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImMsgClickPopupWind extends PopupWindow {
    private ListView listView;
    /**
     * Shared result list: the three scanners append to it in order, the adapter shows it by
     * reference, and item clicks index into it by position.
     */
    private ArrayList<ImMsgClickPopItem> mData;
    private View mMenuView;

    @SuppressWarnings("deprecation")
    public ImMsgClickPopupWind(final Activity activity, MessageProperties imMessage) {
        super(activity);
        // Every step sits in one try block, so any failure is printed and the constructor returns
        // with the popup unshown instead of throwing.
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.im_msg_click_popwind, null);
            this.setContentView(mMenuView);
            this.setWidth(LayoutParams.FILL_PARENT);
            this.setHeight(LayoutParams.WRAP_CONTENT);
            // Focusable so the popup gets touch and key events while it is shown.
            this.setFocusable(true);
            this.setAnimationStyle(R.style.popuStyle);

            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Lifting a finger above the top edge of the R.id.lin view dismisses the
                        // popup; returning true consumes every touch on the content view.
                        int height = mMenuView.findViewById(R.id.lin).getTop();
                        int y = (int) event.getY();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (y < height) {
                                dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            listView = (ListView) mMenuView.findViewById(R.id.listView);

            mData = new ArrayList<ImMsgClickPopItem>();

            // Order matters: emails must already be in mData when getWebsiteList runs, because
            // isFoundEmail filters website matches against them; the list then shows phones, then
            // emails, then websites.
            getPhoneList(imMessage.getMsgBody());
            getEmailList(imMessage.getMsgBody());
            getWebsiteList(imMessage.getMsgBody());

            // With no match the popup is built but never shown; with exactly one match the list is
            // skipped and that item is handled straight away.
            if (mData == null || mData.size() == 0) {
            } else if (mData.size() == 1) {
                handTxt(activity, mData.get(0));
            } else {
                MyAdapter myAdapter = new MyAdapter(activity, mData);
                listView.setAdapter(myAdapter);
                // Shown only for two or more matches, anchored bottom-centre with no offset.
                showAtLocation(mMenuView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            // Dismissed before acting, so the popup is gone when the dialog, mail
                            // screen or link opens.
                            dismiss();
                            handTxt(activity, mData.get(position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the item's type: PHONE opens a CallPhoneDialog for the number with an empty
     * second argument, EMAIL passes the address to EmailUtil.sendEmail, and WEBSIT opens it with
     * OpenUrlUtil. Empty text does nothing, and so does a null type.
     */
    public void handTxt(Activity activity, ImMsgClickPopItem imMsgClickPopItem) throws Exception {
        if (imMsgClickPopItem.type == ImMsgClickPopItemType.PHONE) {
            if (!TextUtils.isEmpty(imMsgClickPopItem.coutent)) {
                CallPhoneDialog callPhoneDialog = new CallPhoneDialog(activity, imMsgClickPopItem.coutent, "");
                callPhoneDialog.setCanceledOnTouchOutside(true);
                callPhoneDialog.showD();
            }
        } else if (imMsgClickPopItem.type == ImMsgClickPopItemType.EMAIL) {
            if (!TextUtils.isEmpty(imMsgClickPopItem.coutent)) {
                EmailUtil.sendEmail(activity, imMsgClickPopItem.coutent);
            }
        } else if (imMsgClickPopItem.type == ImMsgClickPopItemType.WEBSIT) {
            if (!TextUtils.isEmpty(imMsgClickPopItem.coutent)) {
                new OpenUrlUtil(activity, imMsgClickPopItem.coutent).open();
            }
        }
    }

    /**
     * Adapter over the same list object as the popup's mData, showing each item's matched text in
     * an im_msg_click_popwind_adapter_item row.
     */
    public class MyAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater mInflater;
        private ArrayList<ImMsgClickPopItem> mData;

        public MyAdapter(Activity activity, ArrayList<ImMsgClickPopItem> mData) {
            mInflater = LayoutInflater.from(activity);
            this.mData = mData;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ImMsgClickPopItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the items have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImMsgClickPopItem item = mData.get(position);
            View view = mInflater.inflate(R.layout.im_msg_click_popwind_adapter_item, null);

            TextView name = (TextView) view.findViewById(R.id.title);

            try {
                name.setText(item.coutent);
            } catch (Exception e) {
                e.printStackTrace();

            }

            return view;
        }

    }

    /**
     * Collects every non-overlapping phone-like match, scanning left to right, and appends them to
     * mData in the order found.
     */
    public void getPhoneList(String msgBody) throws Exception {
        ArrayList<ImMsgClickPopItem> list = new ArrayList<ImMsgClickPopItem>();

        // Two alternatives: a 1 followed by exactly ten digits, or 7 to 8 digits with an optional
        // prefix made of a +2-to-4-digit code, a digit run that may sit in parentheses and a dash.
        // For example 010-12345678 matches as a whole through the second branch, with 010- as the
        // prefix.
        String mobile = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";

        Pattern p = Pattern.compile(mobile);
        Matcher m = p.matcher(msgBody);
        while (m.find()) {
            ImMsgClickPopItem item = new ImMsgClickPopItem();
            item.coutent = m.group();
            item.type = ImMsgClickPopItemType.PHONE;
            list.add(item);
        }
        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
    }

    public void getEmailList(String msgBody) throws Exception {

        ArrayList<ImMsgClickPopItem> list = new ArrayList<ImMsgClickPopItem>();

        String mobile = "[0-9a-zA-Z._%+-]+@[0-9a-zA-Z-]+(\\.[0-9a-zA-Z-]+)+";

        Pattern p = Pattern.compile(mobile);
        Matcher m = p.matcher(msgBody);
        while (m.find()) {
            ImMsgClickPopItem item = new ImMsgClickPopItem();
            item.coutent = m.group();
            item.type = ImMsgClickPopItemType.EMAIL;
            list.add(item);
        }
        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
    }

    public void getWebsiteList(String msgBody) throws Exception {
        final String WEB_REX =
                "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
        ArrayList<ImMsgClickPopItem> list = new ArrayList<ImMsgClickPopItem>();

        Pattern p = Pattern.compile(WEB_REX);
        Matcher m = p.matcher(msgBody);
        while (m.find()) {
            ImMsgClickPopItem item = new ImMsgClickPopItem();
            item.coutent = m.group();
            item.type = ImMsgClickPopItemType.WEBSIT;
            if (!isFoundEmail(item.coutent)) {
                list.add(item);
            }
        }
        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
    }

    /**
     * True when the text contains the text of any EMAIL item already in mData; phone and website
     * items are ignored.
     */
    private boolean isFoundEmail(String text) {
        for (ImMsgClickPopItem found : mData) {
            if (found.type == ImMsgClickPopItemType.EMAIL && text.contains(found.coutent)) {
                return true;
            }
        }
        return false;
    }
}
