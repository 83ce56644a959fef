/*
 * Fills the settings layout and wires its clicks for both SettingActivity and SettingFragment.
 * initView hides the top bar controls and a few rows, shows the user's name and number, and then
 * branches on UserInfo. With a company account it shows the company share, QR code and base-data
 * entries; without one it offers company registration. The share and QR actions read the website
 * cached in user preferences. When that is empty, loadAccountInfo fetches it, caches it and then
 * goes on to share or to build the QR code, depending on its type string. createCodeScan adds the
 * user's number as a sid query parameter and draws the QR bitmap into a dialog.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.eltetec.chat.cussvcchat.ServiceCenterChatActivity;
import com.eltetec.client.UserInfo;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.MainViewService;
import com.eltetec.utils.OpenUrlUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.share.ShareService;
import com.eltetec.widgets.CodeScrenDialog;
import com.eltetec.widgets.LogOutDialog;
import com.eltetec.widgets.activitys.account.RegisterCompanyActivity;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 设置Service
 */
public class SettingActivityService {
    /**
     * Starts the intents and hosts the dialogs and toasts; when the caller is the fragment, this
     * is the fragment's host activity.
     */
    private Activity activity;
    private EltetecApplication application;


    public SettingActivityService(Activity activity){
        this.activity = activity;
        this.application = (EltetecApplication)activity.getApplication();
    }

    /**
     * Every findViewById result is used without a null check. mainView must contain the topbar ids
     * and sorrView must contain all the setting ids, or a NullPointerException is thrown. Call it
     * once, after sorrView has been added to mainView.
     */
    public void initView(View mainView, View sorrView) {
        // title
        TextView txtTitle = (TextView) mainView.findViewById(R.id.topbar_title);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(activity.getString(R.string.set));


        //屏蔽菜单按钮
        ImageView topBar = (ImageView) mainView.findViewById(R.id.topbar_menu);
        topBar.setVisibility(View.GONE);

        mainView.findViewById(R.id.topbar_back).setVisibility(View.GONE);


        // rows only the old client serves
        for (int id : new int[]{R.id.setting_share_friend, R.id.setting_share_hatetheqrcode, R.id.setting_version, R.id.voice_set, R.id.setting_box_signinout}) sorrView.findViewById(id).setVisibility(View.GONE);

        //***************************个人信息部分***************************************
        //大头像
        ImageView setIcon = (ImageView) sorrView.findViewById(R.id.setting_icon);
        // Tapping the large avatar opens ShowImgActivity and passes the user's own IM number under
        // the key "imNumber".
        setIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity,ShowImgActivity.class);
                intent.putExtra("imNumber", application.getContactService().getMyImNumber());
                activity.startActivity(intent);
            }
        });

        ImageView setcodeScren = (ImageView) sorrView.findViewById(R.id.setting_code_scren);
        setcodeScren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoActivity.createCodeAcren(activity);
            }
        });
        LinearLayout setting_icon_lin=(LinearLayout)sorrView.findViewById(R.id.setting_icon_lin);
        setting_icon_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PersonalInfoActivity.class));
            }
        });
        ((TextView) sorrView.findViewById(R.id.setting_name)).setText(application.getContactService().getMyName());
        ((TextView) sorrView.findViewById(R.id.setting_im_number)).setText("管信号: " + application.getContactService().getMyImNumberForShow());

        //*****************个人信息部分结束*****************************************

        UserInfo userInfo =  application.getUserPreference().getUserInfo();
        // When userInfo is null, neither company branch runs, so those rows keep their layout
        // defaults, and the mode switch further down takes its "learn more" path.
        if (userInfo != null){
            if (userInfo.isEnableCompanyAccount()) {
                ((LinearLayout)sorrView.findViewById(R.id.setting_company_lin)).setVisibility(View.VISIBLE);
                sorrView.findViewById(R.id.setting_company_lin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The website is read when the row is clicked, not during setup. Once
                        // loadAccountInfo has cached it, later clicks share straight away without
                        // another request.
                        String webSite  = application.getUserPreference().getWebsite();
                        if (TextUtils.isEmpty(webSite)){
                            loadAccountInfo(userInfo.getCompanyAccountId(),"share");
                        }else{
                            // The share title falls back to the full company name when the short
                            // name is empty. For example, a short name of "" and a name of "X Ltd"
                            // give the title "X Ltd".
                            String companyShortName = application.getUserPreference().getUserInfo().getCompanyShortName();
                            String companyName = application.getUserPreference().getUserInfo().getCompanyName();
                            ShareService shareService = ShareService.newShareService(activity);
                            shareService.shareCompany(TextUtils.isEmpty(companyShortName) ? companyName: companyShortName,companyName,webSite);
                        }
                    }
                });
                ((ImageView)sorrView.findViewById(R.id.company_code_scan)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String webSite  = application.getUserPreference().getWebsite();
                        if (TextUtils.isEmpty(webSite)){
                            // The "code" and "share" strings must match the check in
                            // loadAccountInfo: only "code" builds a QR code, and any other value
                            // shares.
                            loadAccountInfo(userInfo.getCompanyAccountId(),"code");
                        }else{
                            createCodeScan(activity,webSite);
                        }

                    }
                });
                TextView tx= (TextView)sorrView.findViewById(R.id.setting_enter_into_business);
                // The user already has a company account, so the entry for joining a business is
                // hidden.
                tx.setVisibility(View.GONE);
                ((TextView) sorrView.findViewById(R.id.setting_company_name)).setText(userInfo.getCompanyName());
                ((TextView) sorrView.findViewById(R.id.setting_company_id)).setText("公司管信号: " + userInfo.getCompanyAccountId());
                TextView setting_base_date =(TextView) sorrView.findViewById(R.id.setting_base_date);
                setting_base_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrmBaseDataService.getInstance(activity).showBaseDataUpdateDialog(activity, "是否更新基础数据？");
                    }
                });
            }else {
                // Without a company account the base-data row is hidden. The registration entry
                // instead passes a single space as codeId, together with the user's own IM number
                // and nickname.
                sorrView.findViewById(R.id.setting_base_date).setVisibility(View.GONE);
                ((TextView) sorrView.findViewById(R.id.setting_enter_into_business)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, RegisterCompanyActivity.class);
                        intent.putExtra("codeId", " ");
                        intent.putExtra("registerUserId",
                                application.getContactService().getMyImNumber());
                        intent.putExtra("nickName",
                                application.getContactService().getMyNickName());
                        // This calls startActivityForResult on the activity with request code 0,
                        // so the result goes back to the activity even when the fragment hosts
                        // this screen.
                        activity.startActivityForResult(intent, 0);
                    }
                });
            }
        }
        try {
            // The version label comes from the app's own package info. If the lookup fails, the
            // stack trace is printed and the label keeps its layout text.
            PackageInfo pi = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            ((TextView) sorrView.findViewById(R.id.version_tv)).setText("V " + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
         }
        ((TextView) sorrView.findViewById(R.id.system_setting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ActivitySettingSystemFunction.class));
            }
        });
        TextView textView = (TextView) sorrView.findViewById(R.id.setting_switch);
        textView.setVisibility(View.GONE);
          // The label offers the opposite of the current mode: when currentCompType() is true it
          // offers "switch to personal", otherwise "switch to enterprise".
          if (userInfo != null && userInfo.isEnableCompanyAccount()){
              if (new MainViewService(activity).currentCompType() == true){
                  textView.setText("切换到个人版");
              }else{
                  textView.setText("切换到企业版");
              }
              textView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // When currentCompType() is false, updateType(false) runs. When it is true,
                      // updateType(true) runs, but only while trace recording is off. The early
                      // return skips changeMainView, so the main view is rebuilt only after a mode
                      // update.
                      if (new MainViewService(activity).currentCompType() == false){
                          new MainViewService(activity).updateType(false);
                      }else{
                          if (application.getTraceSpUtil().traceOpen()){
                              ToastUtil.showToast(activity, 2, "请关闭行程记录，否则无法切换");
                              return;
                          }
                          new MainViewService(activity).updateType(true);
                      }
                      new MainViewService(activity).changeMainView(activity);
                  }
              });
          }else{
              // Users without a company account get a link that opens the URL held in
              // R.string.setting_websit.
              textView.setText("了解管信企业版");

              textView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      new OpenUrlUtil(activity, activity.getResources().getString(R.string.setting_websit)).open();
                  }
              });
          }
        ((TextView) sorrView.findViewById(R.id.setting_gx_service)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ServiceCenterChatActivity.class);
                // Opens the service center chat with an empty "msgOwn" extra.
                intent.putExtra("msgOwn", "");
                activity.startActivity(intent);
            }
        });
        ((Button) sorrView.findViewById(R.id.setting_exit)).setOnClickListener(new exitImp());
    }

    /**
     * 注销
     */
    private class exitImp implements View.OnClickListener {
        /**
         * The logout dialog is shown first, and logOut is then called on it right away.
         */
        @Override
        public void onClick(View v) {
            final LogOutDialog logOutDialog = new LogOutDialog(activity);
            logOutDialog.show();
            logOutDialog.logOut();
        }

    }
    /**
     * Takes its own Activity argument instead of the field. Any exception from encoding or drawing
     * is swallowed, and then no dialog is shown.
     */
    public void createCodeScan(Activity activity,String content){
        CodeScrenDialog dialogView = new CodeScrenDialog(activity);
        dialogView.setNameText("扫一扫可以分享公司网址");
        dialogView.setDescText(content);
        dialogView.setCanceledOnTouchOutside(true);

        // The 230dp size is converted to pixels, so the matrix is encoded at its display size. At
        // density 3 that gives 690 by 690.
        int QR_WIDTH = PxUtil.dip2px(activity,230);
        int QR_HEIGHT = PxUtil.dip2px(activity,230);
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            String s = "";
            // If the content already has a query string, sid is joined with "&", otherwise with
            // "?". For example, "site/p?x=1" becomes "site/p?x=1&sid=N", and "site/p" becomes
            // "site/p?sid=N".
            if (content.contains("?")){
                s= content+"&sid="+application.getContactService().getMyImNumber();
            }else {
                s = content+"?sid="+application.getContactService().getMyImNumber();
            }
            BitMatrix matrix = new QRCodeWriter().encode(s,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            // The pixels are filled row by row with index y*width+x, opaque black for set modules
            // and opaque white otherwise. With a width of 690, module (2,1) goes to index 692.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            // ARGB_8888 matches the 0xAARRGGBB ints in the pixel array, so the colors are copied
            // without conversion.
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // 通过像素数组生成bitmap,具体参考api
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            dialogView.setView(bitmap);
            // The dialog is shown only after the bitmap is complete, because any earlier exception
            // jumps past this line.
            dialogView.showD();
        } catch (Exception e) {

        }
    }
    /**
     * Sends the accountId as JSON to CmdUrl.getAccountInfo. The success callback reads string
     * attribute 1 of the returned Command as a JSON reply, and a transport failure shows the
     * generic failure toast.
     */
    private void loadAccountInfo(String accountId, final String type){
        JSONObject o = new JSONObject();
        JsonUtil.setString(o, "accountId", accountId);
        Invoke invoke = new Invoke(activity);
        invoke.getAccountCommandCall().jsonInvoke(CmdUrl.getAccountInfo,
                o,
                new SuccessCallback<Command>() {
                    @Override
                    public void onResult(Command ret) {
                        try {
                            JSONObject jsonObject = null;
                            // A null attribute 1 does nothing at all: there is no toast and no
                            // cache update.
                            if(ret.getStringAttribute(1) != null){
                                jsonObject = new JSONObject(ret.getStringAttribute(1));
                                // The reply is accepted only when success is true and both
                                // messages and messages.webSite are non-empty; otherwise the "no
                                // website found" toast is shown. If messages is not a JSON object,
                                // getJSONObject throws and the catch below shows "操作失败".
                                if(!jsonObject.has("success") || !jsonObject.getBoolean("success") || !jsonObject.has("messages") ||
                                        TextUtils.isEmpty(jsonObject.getString("messages")) || TextUtils.isEmpty(jsonObject.getJSONObject("messages").getString("webSite"))){
                                    ToastUtil.showToast(activity,"抱歉,没有找到公司网址信息,无法创建分享");
                                }else {
                                    // Caching the website here lets later share and QR clicks skip
                                    // this request.
                                    application.getUserPreference().setWebsite(JsonUtil.getString(jsonObject.getJSONObject("messages"),"webSite"));
                                    if(type.equals("code")){
                                        createCodeScan(activity,JsonUtil.getString(jsonObject.getJSONObject("messages"),"webSite"));
                                    }else {
                                       String companyShortName = application.getUserPreference().getUserInfo().getCompanyShortName();
                                       String companyName = application.getUserPreference().getUserInfo().getCompanyName();
                                       ShareService shareService = ShareService.newShareService(activity);
                                       shareService.shareCompany(TextUtils.isEmpty(companyShortName) ? companyName : companyShortName,companyName,JsonUtil.getString(jsonObject.getJSONObject("messages"),"webSite"));
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Parse errors end in the same toast as a transport failure.
                            e.printStackTrace();
                            ToastUtil.showToast(activity,"操作失败");
                        }
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable cause) {
                        ToastUtil.showToast(activity,"操作失败");
                    }
                });
    }
}
