/*
 * Shows one customer, passed in through the launching intent, as a two-column table of label and
 * value rows, with a bottom bar that opens a follow-up history screen or a popup list of the
 * customer's contacts. onCreate reads the customer first, because both the popup adapter and the
 * table are built from it. initPopupWin then prepares the contact popup, and initView fills the
 * table through addView and addBottonBtnView. Tapping a contact in the popup starts
 * SubordinateShowContact with that contact under CONTACT_INTENT_ID, while the phone, website,
 * email and location rows hand their value to a call dialog, a URL helper, a mail helper or a map
 * intent.
 */
package com.bradatro.oa.subordactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.HisFollowupShowActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.provider.CustomerConfigurationMenuShow;
import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.OpenUrlUtil;
import com.bradatro.oa.util.XmlUtil;
import com.bradatro.oa.widget.CallPhoneDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubordinateShowActivity extends BaseActivity implements IOaInterface {

    private String[] mData;
    /**
     * Set once in onCreate from the intent; the contact and follow-up click handlers read its
     * brief name, id and contacts when they fire.
     */
    private Customer clientel; // 客户信息

    private Button imageView;
    /**
     * Built in initPopupWin and shown under the contact-list button; the contact item listener
     * dismisses it before opening a contact.
     */
    private PopupWindow popupWin;
    private ListView mContactlistView;
    /**
     * Holds the customer short-name row's value, recorded in addView. The phone dialog reads it at
     * tap time, so it is filled even when that row comes after the phone row, and it stays null if
     * the row never appears.
     */
    private String mCompanyName;
    private TableLayout tableLayout; // 客户表格信息
    /**
     * Contacts of the customer, used both as the popup adapter's data and for the position lookup
     * when an item is tapped.
     */
    private ArrayList<Contact> CrmContactData;
    private SubordCondapter contactdapter;
    /**
     * Extra key for the selected Contact; SubordinateShowContact reads the contact back with this
     * same key.
     */
    public static final String CONTACT_INTENT_ID = "contact_intent_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OaApplication app = (OaApplication) getApplication();
        setContentView(R.layout.client_show_activity);
        // The intent must carry a Customer under this key; without it clientel is null and the
        // next line throws.
        clientel = (Customer) this.getIntent().getSerializableExtra("client_intent_id");
        // Loaded before initPopupWin because the popup adapter is built from this list.
        CrmContactData = clientel.getContactList();

        // 显示联系人
        initPopupWin();
        // 显示客户信息
        initView();
    }

    // 显示联系人
    public void initPopupWin() {
        // /获取弹出联系人布局。
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = inflater.inflate(R.layout.activity_clientle_show_popwindow,
                null, false);
        mContactlistView = (ListView) vPopupWindow
                .findViewById(R.id.activity_clientle_show_popwindow_listView);
        // 弹出联系人
        contactdapter = new SubordCondapter(this, CrmContactData);
        mContactlistView.setAdapter(contactdapter);

        /***
         * 点击联系人时打开联系人详情。
         */
        mContactlistView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    // The tapped position is used directly as an index into CrmContactData, the
                    // same list the adapter was given.
                    public void onItemClick(AdapterView parent, View view,
                                            int position, long id) {
                        // Closes the popup before leaving, so it is no longer showing when this
                        // screen comes back.
                        popupWin.dismiss();
                        Intent intent = new Intent(SubordinateShowActivity.this,
                                SubordinateShowContact.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(CONTACT_INTENT_ID,
                                CrmContactData.get(position));
                        intent.putExtras(bundle);
                        // A null or empty brief name is sent as an empty string, so the contact
                        // screen always receives a non-null customerNamer extra.
                        if (TextUtils.isEmpty(clientel.getBriefName())) {
                            intent.putExtra("customerNamer", "");

                        } else {
                            intent.putExtra("customerNamer",
                                    clientel.getBriefName());
                        }
                        startActivity(intent);
                    }
                });

        // 弹窗可获得焦点，点击外部时自动关闭
        popupWin = new PopupWindow(vPopupWindow, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupWin.setFocusable(true);
        popupWin.setOutsideTouchable(true);
        // 设置背景，返回键和点击外部才能关闭弹窗
        popupWin.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 初始化crmclient客户信息
     */
    private void initView() {
        tableLayout = (TableLayout) findViewById(R.id.clientshow_tablayout);
        // 获取xml页面kv属性
        JSONObject json = clientel.getJsonFromClass(this);
        // fieldList and titleList are filled in step, one entry each per usable menu item, so
        // index i in both lists describes the same field.
        ArrayList<String> fieldList = new ArrayList<String>();
        ArrayList<String> titleList = new ArrayList<String>();
        // Menu items whose field or title name is null or empty are dropped from both lists
        // together. For example, an item with a field but no title adds nothing, which keeps the
        // two lists the same length.
        for (CustomerConfigurationMenuShow cItem : XmlUtil.customerMenuShowList) {
            // kv为空时不添加属性
            if (cItem == null
                    || TextUtils.isEmpty(cItem.getFieldName())
                    || TextUtils.isEmpty(cItem.getTitleName())) {
                continue;
            }
            fieldList.add(cItem.getFieldName());
            titleList.add(cItem.getTitleName());
        }
        // The result is a LinkedHashMap, so the loop below adds rows in the map's insertion order.
        LinkedHashMap<String, String> map = JsonAnalysis
                .GetCustomerShowWithTitle(this, json, fieldList, titleList, true);
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // kv不为空时添加属性
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            // Each surviving pair becomes one table row plus a separator. The bottom buttons are
            // added only after the loop, so they sit at the end of the table.
            addView(key, value);
        }
        // 添加底部按钮
        addBottonBtnView();
    }

    /**
     * 底部按钮：联系人列表、跟进
     */
    public void addBottonBtnView() {
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        // table row:水平线
        View view = new View(this);
        // A 2 dp tall divider separates the data rows from the button row.
        TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
        lp2.height = Utils.dip2px(this, 2);
        view.setLayoutParams(lp2);
        view.setBackgroundResource(R.drawable.nr_line);
        tableLayout.addView(view);
        // table row
        TableRow tr2 = new TableRow(this);
        // LayoutInflater后放置到tr2中
        View botview = this.getLayoutInflater().inflate(
                R.layout.clientshow_botview, null);
        // The inflated bottom view starts at column 0 and spans 3 columns, with 3 dp of margin
        // above and below.
        TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
        lp3.width = LayoutParams.WRAP_CONTENT;
        lp3.height = LayoutParams.WRAP_CONTENT;
        lp3.column = 0;
        lp3.span = 3;// 占3列
        lp3.bottomMargin = Utils.dip2px(this, 3);
        lp3.topMargin = Utils.dip2px(this, 3);
        botview.setLayoutParams(lp3);
        tr2.addView(botview);
        Button button1Follow = (Button) botview.findViewById(R.id.button1follow);
        button1Follow.setVisibility(View.VISIBLE);
        // 点击查看联系人
        imageView = (Button) botview.findViewById(R.id.button2update);
        imageView.setText(getResources().getString(R.string.contact_list));
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // onCreate runs initPopupWin before initView, so popupWin already exists whenever
                // this listener can fire.
                popupWin.showAsDropDown(imageView);
            }
        });
        tableLayout.addView(tr2);
        // 点击客户跟进
        button1Follow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The follow-up screen gets the brief name as its title extra (an empty string
                // when absent) and the customer id converted to a String.
                Intent intent = new Intent(SubordinateShowActivity.this, HisFollowupShowActivity.class);
                if (TextUtils.isEmpty(clientel.getBriefName())) {
                    intent.putExtra("hisfollowtitle", "");
                } else {
                    intent.putExtra("hisfollowtitle", clientel.getBriefName());
                }
                intent.putExtra("hisfollowid", String.valueOf(clientel.getId()));
                startActivity(intent);
            }
        });
    }

    /**
     * 逐条添加客户详细信息
     *
     * @param key
     * @param value
     */
    public void addView(String key, String value) {
        // Builds one row: a label cell, a 2-pixel vertical line and a value cell, followed by a
        // separate divider added straight to the table. Cell widths come from the display width; a
        // 1080 px display gives a label cell of rint(270.0)=270 px and a value cell of
        // rint(756.0)=756 px.
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        int height = this.getWindowManager().getDefaultDisplay().getHeight();
        TableRow tr = new TableRow(this);
        TextView tv1 = new TextView(this);
        tv1.setPadding(0, 20, 0, 20);
        tv1.setWidth((int) Math.rint(width * 0.25));
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.setText(key);
        tr.addView(tv1);
        // 垂直线
        View v1 = new View(this);
        TableRow.LayoutParams lp1 = new TableRow.LayoutParams();
        lp1.width = 2;
        lp1.height = LayoutParams.FILL_PARENT;
        v1.setLayoutParams(lp1);
        v1.setBackgroundResource(R.drawable.v_line);
        tr.addView(v1);
        // 客户/联系人详细信息
        TextView tv2 = new TextView(this);
        tv2.setPadding(10, 10, 2, 10);
        tv2.setWidth((int) Math.rint(width * 0.7));
        tv2.setHeight(LayoutParams.WRAP_CONTENT);
        // Multi-line, so long values wrap inside the fixed 70% width.
        tv2.setSingleLine(false);

        tv2.setGravity(Gravity.CENTER_VERTICAL);
        tv2.setText(value);
        if (key.equals("客户简称") && (!TextUtils.isEmpty(value))) {
            mCompanyName = value;
        }
        // The phone row is styled and clickable whatever its value, but the dialog opens only for
        // a non-empty number, labelled with mCompanyName as it stands at tap time.
        if (key.equals("联系电话")) {
            tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            tv2.setBackgroundResource(R.drawable.callphone);
            tv2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(value)) {
                        CallPhoneDialog callPhoneDialog = new CallPhoneDialog(
                                SubordinateShowActivity.this, value, mCompanyName);
                        callPhoneDialog.setCanceledOnTouchOutside(true);
                        callPhoneDialog.showD();
                    }
                }
            });
        }
        // 网址：点击查看网站内容
        if (key.equals("网址") && (!TextUtils.isEmpty(value))) {
            // The website row gets underline, background and click only when the value is
            // non-empty, and the value is handed unchanged to OpenUrlUtil.
            tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv2.setBackgroundResource(R.drawable.callphone);
            tv2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new OpenUrlUtil(SubordinateShowActivity.this, value).open();
                }
            });
        }

        // 邮箱：点击发送邮件
        if (key.equals("邮箱")) {
            tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv2.setBackgroundResource(R.drawable.callphone);
            // The email row is underlined even when empty, but it gets a click listener only when
            // there is an address to send to.
            if (!TextUtils.isEmpty(value)) {
                tv2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(value)) {
                            EmailUtil.sendEmail(SubordinateShowActivity.this,
                                    value);
                        }
                    }
                });
            }
        }
        // 地址位置:打开地图
        if (key.equals("客户位置")) {
            try {
                tv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tv2.setBackgroundResource(R.drawable.callphone);
                tv2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 经纬度以","隔开
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                // The value is split at the first comma into latitude and
                                // longitude, so "31.2,121.5" gives "31.2" and "121.5" and the URI
                                // geo:31.2,121.5. With no comma, indexOf returns -1 and
                                // substring(0, -1) throws, and the catch below then leaves the tap
                                // doing nothing.
                                Log.d("Haoyu", value);
                                // 纬度:
                                String latitude = value.substring(0,
                                        value.indexOf(","));

                                // 经度:
                                String longitude = value.substring(value
                                        .indexOf(",") + 1, value.length());

                                StringBuffer sb = new StringBuffer();
                                sb.append("geo:");
                                sb.append(latitude);
                                sb.append(","); // 加","
                                sb.append(longitude);

                                Uri uri = Uri.parse(new String(sb));
                                Log.d("Haoyu", sb.toString());
                                // ACTION_VIEW on a geo: URI lets an installed map app handle it.
                                // If none can, startActivity throws ActivityNotFoundException,
                                // which the same catch absorbs.
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            } catch (Exception e1) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        // The value cell is added last, so the row's columns read label, line, value.
        tr.addView(tv2);
        tableLayout.addView(tr);
        // 分割线
        View v2 = new View(this);
        // The separator is a sibling of the rows inside the TableLayout rather than part of a row.
        // Its 800 px width, 3 px height and margins are raw pixels, not scaled by density.
        TableRow.LayoutParams lp2 = new TableRow.LayoutParams();
        lp2.width = 800;
        lp2.height = 3;
        lp2.leftMargin = 10;
        lp2.rightMargin = 100;
        v2.setLayoutParams(lp2);
        v2.setBackgroundResource(R.drawable.nr_line);
        tableLayout.addView(v2);
    }
}
