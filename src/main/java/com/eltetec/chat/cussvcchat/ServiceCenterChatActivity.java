/*
 * Chat screen for customer-service conversations, built on AbstractChatActivity. It supplies the
 * message view templates, a fixed company id and a recent-type id. When the intent has a
 * "customerInfo" extra, each outgoing message gets the customer's details as numbered string
 * attributes. CusSvcService.getCustomerInfo reads those same attributes back from incoming
 * messages. The title bar also depends on that extra. With it, the title shows the customer's name
 * and the icon opens GxServiceCustomerInfoActivity with the same extra. Without it, the title
 * shows a generic consulting label and the app icon opens ContactUsActivity. The expandable input
 * grid offers photo, camera and file entries. A single listener field handles them by starting the
 * picker activities or the camera, using request codes that the base class defines.
 */
package com.eltetec.chat.cussvcchat;

import com.bradatro.oa.im.imconnectionservice.GxGroupService.GxServiceCustomer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.AbstractChatActivity;
import com.eltetec.chat.ChatTypeEnum;
import com.eltetec.chat.ItemInfo;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.filemanage.FileListActivity;
import com.eltetec.widgets.ExpandChatWays;
import com.eltetec.widgets.activitys.ContactUsActivity;
import com.eltetec.widgets.msgchatviewhandlers.GxChatFileReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GxServiceChatImageReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GxServiceChatLinkReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GxServiceChatTextReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.GxServiceChatVoiceReceivedMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.MessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigFileValidMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageDownloadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageUploadingMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.OutogoigImageVaildMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentLinkMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentTextMessageViewTemplate;
import com.eltetec.widgets.msgchatviewhandlers.SentVoiceMessageViewTemplate;

import java.util.ArrayList;
import java.util.List;

public class ServiceCenterChatActivity extends AbstractChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before initTopView and initView, which look up views and use inherited fields
        // such as application, msgOwn and gridView.
        super.onCreate(savedInstanceState);
        // 初始化top view
        initTopView();
        initView();
    }

    @Override
    protected MessageViewTemplate[] getMessageViewTemplates() {
        // Covers text, image, file, voice and link messages, each with sent-side and received-side
        // templates; image and file also have separate uploading, downloading and valid states.
        MessageViewTemplate[] templates = null;
        templates = new MessageViewTemplate[] {
                new SentTextMessageViewTemplate(),// 文本sent
                new GxServiceChatTextReceivedMessageViewTemplate(), // 文本recived
                new OutogoigImageUploadingMessageViewTemplate(), // 图片sent上传中
                new OutogoigImageDownloadingMessageViewTemplate(), // 图片sent下载中
                new OutogoigImageVaildMessageViewTemplate(), // 图片sent已接收
                new GxServiceChatImageReceivedMessageViewTemplate(), // 图片received
                new OutogoigFileValidMessageViewTemplate(), // file sent
                new OutogoigFileUploadingMessageViewTemplate(), // file sent
                new OutogoigFileDownloadingMessageViewTemplate(), // file sent
                new GxChatFileReceivedMessageViewTemplate(), // file receoved
                new SentVoiceMessageViewTemplate(), new GxServiceChatVoiceReceivedMessageViewTemplate(), // 语音
                new SentLinkMessageViewTemplate(), new GxServiceChatLinkReceivedMessageViewTemplate() }; // 系统分享的链接
        return templates;
    }

    @Override
    protected String getCompId(Context applicationContext, String msgOwn) {
        // Ignores msgOwn: every conversation here uses the customer-service company id, which is
        // the same value CusSvcService filters on.
        return CusSvcService.COMP_ID_CUS_SER;
    }

    @Override
    protected List<MessageProperties> queryMessages(int index, int limit) {
        return null;
    }

    @Override
    protected String orderMsg() {
        return null;
    }

    @Override
    protected int getCount() {
        return -1;
    }

    @Override
    protected int getMsgType() {
        return 1;
    }

    @Override
    protected String getRecentTypeId() {
        return "GX_SER_EXP";
    }

    @Override
    protected void setSpecialAttribute(Message msg) {
        // Without the extra, outgoing messages carry no customer attributes, so
        // CusSvcService.getCustomerInfo cannot rebuild details from them later.
        if (getIntent().hasExtra("customerInfo")) {
            GxServiceCustomer customer = (GxServiceCustomer) getIntent().getSerializableExtra("customerInfo");
            if (customer != null) {
                // Attributes 201 to 204 hold customer name, mobile phone, company IM number and
                // company name; CusSvcService reads them back with the same numbers.
                msg.setStringAttribute(203,
                        customer.getCompanyImNumber());
                msg.setStringAttribute(204,
                        customer.getCompanyName());
                msg.setStringAttribute(201, customer.getCustomerName());
                msg.setStringAttribute(202, customer.getMobilePhone());
            }
        }
    }

    @Override
    protected View getListHeaderView(Context applicationContext) {
        return null;
    }

    /**
     * 初始化top view
     */
    private void initTopView() {
        try {
            TextView titleName = (TextView) findViewById(R.id.chat_titlebar_TitleName);
            if (!getIntent().hasExtra("customerInfo")) {
                titleName.setText(R.string.gx_service_consulting);
            } else {
                GxServiceCustomer customer = (GxServiceCustomer) getIntent().getSerializableExtra("customerInfo");
                // An extra that exists but holds null throws here; the catch below absorbs it, and
                // the icon stays unconfigured.
                titleName.setText(customer.getCustomerName());
            }
            titleName.setVisibility(View.VISIBLE);
            findViewById(R.id.chat_titlebar_mark).setVisibility(View.GONE);
            ImageView imgMenu = (ImageView) findViewById(R.id.chat_titlebar_icon);
            if (getIntent().hasExtra("customerInfo")) {
                imgMenu.setVisibility(View.VISIBLE);
                // The icon is requested for msgOwn, the conversation owner held by the base
                // activity.
                application.getIconService().getIconLoader()
                        .requestIcon(msgOwn, imgMenu);
                imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ServiceCenterChatActivity.this, GxServiceCustomerInfoActivity.class);
                        // Forwards the same serialized customer under the same key, which
                        // GxServiceCustomerInfoActivity requires in order to fill its views.
                        intent.putExtra("customerInfo", getIntent().getSerializableExtra("customerInfo"));
                        startActivity(intent);
                    }
                });
            } else {
                imgMenu.setVisibility(View.VISIBLE);
                imgMenu.setImageResource(R.drawable.app_icon_small);
                imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ContactUsActivity opens only when FileUtils.isStorageCardRd returns
                        // true; otherwise the tap does nothing.
                        if (FileUtils.isStorageCardRd(ServiceCenterChatActivity.this)) {
                            startActivity(new Intent(ServiceCenterChatActivity.this, ContactUsActivity.class));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // List order sets grid order: photo, camera, file.
        ArrayList<ItemInfo> mDate = new ArrayList<ItemInfo>();
        mDate.add(new ItemInfo(com.eltetec.chat.ChatTypeEnum.type_photo, R.drawable.expand_chat_ways_photo));// 照片
        mDate.add(new ItemInfo(ChatTypeEnum.type_camera, R.drawable.expand_chat_ways_camera));// 相机
        mDate.add(new ItemInfo(ChatTypeEnum.type_file, R.drawable.expand_chat_ways_file));// 本地文件
        // itemClickL is an instance field initializer, so it is already assigned by the time
        // onCreate calls this.
        gridView.setClick(ServiceCenterChatActivity.this, itemClickL, mDate);
    }

    ExpandChatWays.ItemClickL itemClickL = new ExpandChatWays.ItemClickL() {

        @Override
        public void onItemClickL(ChatTypeEnum chatTypeEnum, int position) {
            // A null enum is ignored, and enum values with no case here fall through the switch
            // without any action.
            if (chatTypeEnum != null) {
                try {
                    switch (chatTypeEnum) {
                    case type_file:
                        Intent intent = new Intent(ServiceCenterChatActivity.this, FileListActivity.class);
                        // OPEN_FILE and GET_IMG must match what the base activity's result
                        // handling expects.
                        startActivityForResult(intent, OPEN_FILE);
                        break;
                    case type_photo:
                        if (FileUtils.isStorageCardRd(ServiceCenterChatActivity.this)) {
                            Intent intentImg = new Intent(ServiceCenterChatActivity.this,
                            		PhotoSelectActivity.class);
                            // Sends 6 under the maxCount extra to PhotoSelectActivity.
                            intentImg.putExtra("maxCount", 6);
                            startActivityForResult(intentImg, GET_IMG);
                        }
                        break;
                    case type_camera:
                        // Photo and camera both require the same storage check; the file picker
                        // starts without it.
                        if (FileUtils.isStorageCardRd(ServiceCenterChatActivity.this)) {
                            startSystemCameraActivity();
                        }
                        break;
                    }
                } catch (Exception e) {
                    // A failure to start the picker or camera is only printed, so the user sees no
                    // error.
                    e.printStackTrace();
                }
            }
        }
    };
}
