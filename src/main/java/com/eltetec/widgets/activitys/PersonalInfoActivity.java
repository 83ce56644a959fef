/*
 * Shows the signed-in user's profile screen and lets the user change the avatar, nickname and
 * signature, or display a QR code. onCreate sets the layout, then wires the title bar and the
 * profile rows; the rows are filled and made clickable only when stored user info exists. The
 * signature is fetched asynchronously from ZoneService into the shared personalSignature view,
 * which the edit dialog also reads as the old value. Nickname edits go through an Invoke command,
 * avatar changes come back through onActivityResult, and the two static methods render a QR bitmap
 * that any Activity can show in a CodeScrenDialog.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.eltetec.chat.zone.ZoneService;
import com.eltetec.client.UserInfo;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CodeScrenDialog;
import com.bradatro.oa.widget.EditInputDialog;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

//完善信息
public class PersonalInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTopView and initView, because both look up views by id
        // and would get null otherwise.
        setContentView(R.layout.activity_setting);
        initTopView();
        initView();
    }

    /**
     * TopView.初始化标题栏
     */
    private void initTopView() {
        // The back arrow only finishes this Activity; no result is set for the caller.
        findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.personal_info));
    }

    private void initView(){
        UserInfo userInfo = application.getUserPreference().getUserInfo();
        // With no stored user info, no field is filled and no row gets a click listener, so the
        // screen stays as the layout defines it.
        if (userInfo != null) {
            // The avatar is requested by the current user's id and loaded into personal_icon by
            // the icon loader.
            application.getIconService().getIconLoader().requestIcon(application.getUserPreference().getUserId(), (ImageView) findViewById(R.id.personal_icon));
            findViewById(R.id.personal_icon_lin).setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    setSelfIcon();
                }
            });
            ((TextView) findViewById(R.id.personal_company_name)).setText(application.getContactService().getMyName());
            ((TextView) findViewById(R.id.personal_nick_name)).setText(application.getContactService().getMyNickName());
            findViewById(R.id.personal_nick_name_lin).setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    updateNickName();
                }
            });
            findViewById(R.id.personal_scren_code_lin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    createCodeAcren(PersonalInfoActivity.this);
                }
            });

            ((TextView) findViewById(R.id.personal_im_code)).setText(application.getContactService().getMyImNumberForShow());

            // The mobile row is shown only when a non-empty number is stored; a null or empty
            // number hides it.
            if (!TextUtils.isEmpty(userInfo.getMobile())) {
                findViewById(R.id.personal_mobile_lin).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.personal_mobile)).setText(userInfo.getMobile());
            } else {
                findViewById(R.id.personal_mobile_lin).setVisibility(View.GONE);
            }

            // The view must be assigned before getSignature, since its callback writes the fetched
            // text into it.
            personalSignature = (TextView) findViewById(R.id.personal_signature);
            getSignature();
            findViewById(R.id.personal_signature_lin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    updateSignature();
                }
            });
        }
    }

    /**
     * Set in initView; read as the old value in updateSignature and written by both the load and
     * update callbacks.
     */
    private TextView personalSignature;

    /**
     * Asks ZoneService for the current user's signature, keyed by the IM number, and shows it when
     * the call returns.
     */
    private void getSignature(){
        JSONObject parms = new JSONObject();
        JsonUtil.setString(parms, "userId", application.getContactService().getMyImNumber());
        ZoneService.getInstance(this).loadSignature2Zone(this, parms, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try{
                    // The response is read as {success: boolean, messages: string}; a missing key
                    // raises JSONException and ends in the same failure toast as success == false.
                    if(ret.getBoolean("success")){
                        String signature = ret.getString("messages");
                        // An empty signature leaves whatever text the label already shows.
                        if(!TextUtils.isEmpty(signature)){
                            personalSignature.setText(signature);
                        }
                    }else{
                        ToastUtil.showToast(getApplicationContext(), 2, "获取失败");
                    }
                }catch(JSONException e){
                    ToastUtil.showToast(getApplicationContext(), 2, "获取失败");
                    e.printStackTrace();
                }
            }
        }, new FailureCallback(){
            @Override
            public void onFailure(Throwable e) {
                // A transport failure gets a separate network-error message, distinct from a
                // server-side failure.
                ToastUtil.showToast(getApplicationContext(), 2, "网络错误");
            }
        });
    }

    /**
     * Opens an input dialog prefilled with the current signature and, on confirm, sends the new
     * text to ZoneService.
     */
    private void updateSignature(){
        // Captured before the dialog opens and compared with the edited text so that an unchanged
        // value sends no request.
        final String oldSignature = personalSignature.getText().toString();
        final EditInputDialog dialogView = new EditInputDialog(this, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.showD();
        dialogView.setTitle("修改我的个性签名");
        dialogView.getEditCount().setText(oldSignature);
        // Places the cursor after the prefilled text, e.g. at index 5 for a five-character
        // signature.
        dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialogView != null && dialogView.isShowing()) {
                    // The dialog is dismissed first, but its EditText still holds the typed text,
                    // so reading it afterwards works.
                    dialogView.dismiss();
                }

                final String signature = dialogView.getEditCount().getText().toString();
                // Empty input and unchanged input both close the dialog without a request, so the
                // signature cannot be set to empty from this dialog.
                if(TextUtils.isEmpty(signature)){
                    return;
                }
                if(oldSignature.equals(signature)){
                    return;
                }
                
                JSONObject parms = new JSONObject();
                JsonUtil.setString(parms, "userId", application.getContactService().getMyImNumber());
                JsonUtil.setString(parms, "signature", signature);
                // signature is final so the callback can use it; the label changes only after the
                // server reports success.
                ZoneService.getInstance(PersonalInfoActivity.this).updateSignature2Zone(PersonalInfoActivity.this, parms, new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try{
                            if(ret.getBoolean("success")){
                                ToastUtil.showToast(getApplicationContext(), 2, "修改成功");
                                personalSignature.setText(signature);
                            }else{
                                ToastUtil.showToast(getApplicationContext(), 2, "修改失败");
                            }
                        }catch(Exception e){

                        }
                    }
                }, new FailureCallback(){
                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.showToast(getApplicationContext(), 2, "网络错误");
                    }
                });
            }
        });
    }

    /** 修改昵称操作. */
    private void updateNickName() {
        // Same dialog flow as updateSignature, but the old value comes from the contact service
        // and the change is sent as a command rather than a ZoneService call.
        final String oldName = application.getContactService().getMyNickName();
        final EditInputDialog dialogView = new EditInputDialog(this, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.showD();
        dialogView.setTitle("修改我的昵称");
        dialogView.getEditCount().setText(oldName);
        dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }

                final String name = dialogView.getEditCount().getText().toString();
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                if (oldName.equals(name)) {
                    return;
                }
                Invoke invoke = new Invoke(PersonalInfoActivity.this);
                // The new name goes into string attribute 1 of the update_Nick_Name command.
                invoke.getDefaultCommandCall().commandInvoke(CmdId.update_Nick_Name, new AttributeInit() {
                    @Override
                    public void init(Command cmd) {
                        cmd.setStringAttribute(1, name);
                    }
                }, new SuccessCallback<Command>() {
                    @Override
                    public void onResult(Command result) {
                        // A result command type of 1 counts as success; any other type shows the
                        // same failure toast as a transport failure.
                        if (result.getCommandType() == 1) {
                            // Updates the cached user preference as well as the on-screen label.
                            application.getUserPreference().updateNickName(name);
                            ((TextView) findViewById(R.id.personal_nick_name)).setText(name);
                            ToastUtil.showToast(PersonalInfoActivity.this, 0, getResources().getString(R.string.success_submit));
                        } else {
                            ToastUtil.showToast(PersonalInfoActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.showToast(PersonalInfoActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                    }
                });
            }
        });
    }

    /**
     * Builds a QR code of the contact-add scan URL for the current user's IM number and shows it
     * in a CodeScrenDialog; being static, it needs only the passed Activity for resources, the
     * application and the dialog's context.
     */
    public static void createCodeAcren(Activity activity) {
        // 230 dp converted to pixels for the current display, e.g. 460 px at a density of 2,
        // giving a square code.
        int QR_WIDTH = PxUtil.dip2px(activity, 230);
        int QR_HEIGHT = PxUtil.dip2px(activity, 230);
        try {
            EltetecApplication app = (EltetecApplication) activity.getApplication();
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint lets the encoder handle non-ASCII characters in the encoded text.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(ImUtils.getContactAddCodeScanUrl(activity, app.getContactService().getMyImNumber()), BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Row-major ARGB buffer: pixel (x, y) sits at y * width + x, so with width 460 the
            // point (3, 2) is index 923.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black and unset ones opaque white; the alpha
                        // byte is ff in both.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // Copies the buffer into the bitmap with stride QR_WIDTH, matching the row layout
            // filled above.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            CodeScrenDialog dialogView = new CodeScrenDialog(activity);
            dialogView.setCanceledOnTouchOutside(true);
            dialogView.setView(bitmap);
            // Any exception from encoding or bitmap creation lands in the catch below, in which
            // case no dialog appears.
            dialogView.showD();
        } catch (Exception e) {
        }
    }

    /**
     * Same rendering as createCodeAcren, but the encoded text is the sid_url string resource
     * followed by the IM number, and the dialog's two text lines are replaced with share captions.
     */
    public static void shareCodeAcren(Activity activity) {
        int QR_WIDTH = PxUtil.dip2px(activity, 230);
        int QR_HEIGHT = PxUtil.dip2px(activity, 230);
        try {
            EltetecApplication app = (EltetecApplication) activity.getApplication();
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(activity.getResources().getString(R.string.sid_url) + app.getContactService().getMyImNumber(), BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            CodeScrenDialog dialogView = new CodeScrenDialog(activity);
            dialogView.setCanceledOnTouchOutside(true);
            dialogView.setView(bitmap);
            dialogView.setImNumberText(activity.getResources().getString(R.string.share_hatetheqrcoded));
            dialogView.setNameText(activity.getResources().getString(R.string.share_eltetec_info));
            dialogView.showD();
        } catch (Exception e) {
        }
    }

    /** 设置自己的头像. */
    protected void setSelfIcon() {
        // Request code SET_ICON must match the case in onActivityResult.
        Intent intent = new Intent(this, SetIconActivity.class);
        startActivityForResult(intent, SetIconActivity.SET_ICON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; other result codes do nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SetIconActivity.SET_ICON:
                    // SetIconActivity is expected to return the cropped image path in the cropUrl
                    // extra; without it a failure toast is shown and the method returns before the
                    // super call.
                    if (data != null && data.hasExtra("cropUrl")) {
                        try {
                            String cropUrl = data.getStringExtra("cropUrl");
                            if (!TextUtils.isEmpty(cropUrl)) {
                                // decodeFile returns null for an unreadable file, in which case
                                // the old avatar stays visible while cropUrl is still passed to
                                // outogoingIcon.
                                Bitmap bitmap = BitmapFactory.decodeFile(cropUrl);
                                if (bitmap != null) {
                                    ((ImageView) findViewById(R.id.personal_icon)).setImageBitmap(bitmap);
                                }
                                application.getIconService().outogoingIcon(this, cropUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
                        return;
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
