/*
 * Shows the signed-in user's profile: avatar, name, nickname, IM number and, when present, mobile,
 * all read from RosterService and the "savepass" preferences. Tapping the nickname opens an input
 * dialog that sends the new name through RosterService. Only a result of command type 1 stores it
 * in preferences and updates the label. Tapping the avatar starts SetIconActivity with request
 * code 1000, and onActivityResult previews and uploads the cropped file it returns. The two static
 * QR methods share one routine: encode text with ZXing, turn the bit matrix into an opaque
 * black-and-white bitmap, and show it in a CodeScrenDialog.
 */
package com.bradatro.oa;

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

import com.bradatro.oa.im.imactivity.SetIconActivity;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconInvoke;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.imutil.SharePUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.PxUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CodeScrenDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 个人信息界面
 * */
public class PersonalInfoActivity extends BaseActivity implements IOaInterface{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTopView();
		initView();
    }
    
    /**
     * The back image closes the screen, and the top-bar confirm button is hidden because this
     * screen has nothing to submit.
     */
    private void initTopView(){
    	((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
    	((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.personal_info));
    }
    
    /**
     * Fills each row once at creation; the nickname label is later changed only by
     * updateNickName's success path.
     */
    private void initView(){
    	//头像
    	//设置头像
    	IconLoader
		.getInstace(PersonalInfoActivity.this)
		.RequestIcon(
				PersonalInfoActivity.this,
				RosterService
						.newInstance(
								PersonalInfoActivity.this)
						.getMyImNumber(),
				(ImageView) findViewById(R.id.personal_icon));
    	((LinearLayout) findViewById(R.id.personal_icon_lin)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 修改头像
				setSelfIcon();
			}
		});
    	
    	((TextView) findViewById(R.id.personal_company_name)).setText(RosterService.newInstance(this).getMyName());
    	((TextView) findViewById(R.id.personal_nick_name)).setText(new SharePUtil(this, "savepass").getNickName("userName"));
    	((LinearLayout) findViewById(R.id.personal_nick_name_lin)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//修改我的昵称
				updateNickName();
			}
		});
    	
    	//二维码
		((LinearLayout) findViewById(R.id.personal_scren_code_lin)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				createCodeAcren(PersonalInfoActivity.this);
			}
		});
		//IM号码
    	((TextView) findViewById(R.id.personal_im_code)).setText(RosterService.newInstance(this).getMyImNumberForShow());
    	
		//手机
    	if(!TextUtils.isEmpty(RosterService.newInstance(this).getMyMobilePhone())){
    		((LinearLayout) findViewById(R.id.personal_mobile_lin)).setVisibility(View.VISIBLE);
    		((TextView) findViewById(R.id.personal_mobile)).setText(RosterService.newInstance(this).getMyMobilePhone());
    	}else{
    		((LinearLayout) findViewById(R.id.personal_mobile_lin)).setVisibility(View.GONE);
    	}
    	//个性签名: this client does not keep one
    	findViewById(R.id.personal_signature_lin).setVisibility(View.GONE);
    }
    

    /**
     * 修改我的昵称
     * */
    private void updateNickName(){
    	// The current nickname comes from "savepass"/"userName", with "" as the default; this is
    	// also the value the new name is compared against.
    	final String oldName=this.getSharedPreferences("savepass",MODE_PRIVATE).getString("userName", "");
    	final EditInputDialog dialogView = new EditInputDialog(this,
            R.style.Transparent);
	    dialogView.setCanceledOnTouchOutside(true);
	    dialogView.showD();
	    dialogView.setTitle("修改我的昵称");
	    dialogView.getEditCount()
		.setText(oldName);
	    dialogView.getEditCount().setSelection(dialogView.getEditCount().getText().length());
	    dialogView
		.getBtnSure().setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			// The dialog is dismissed before its text is read; the input is still read from the
			// dismissed dialog's field.
			if (dialogView != null
				&& dialogView.isShowing()) {
			    dialogView.dismiss();
			}
			final String name = dialogView.getEditCount()
				.getText().toString();
			// A request is sent only for a non-empty name that differs from the old one. An empty
			// or unchanged name just closes the dialog silently.
			if (!TextUtils.isEmpty(name) && !oldName.equals(name)) {
			    RosterService.newInstance(PersonalInfoActivity.this)
				    .updateMyNickName(name,
					    new CommandCallback() {

						@Override
						public void onResult(Command result) {
						    // Only command type 1 counts as success. Any other type, like a
						    // transport failure, leaves the preference and label unchanged and
						    // shows the failure toast.
						    if (result
							    .getCommandType() == 1) {
								PersonalInfoActivity.this
							    .getSharedPreferences("savepass",MODE_PRIVATE)
							    .edit()
							    .putString("userName", name).commit();
							((TextView) findViewById(R.id.personal_nick_name)).setText(name);
							ToastUtil
								.showToast(
									PersonalInfoActivity.this,
									0,
									getResources()
										.getString(
											R.string.success_submit));
						    } else {
							ToastUtil
								.showToast(
									PersonalInfoActivity.this,
									0,
									getResources()
										.getString(
											R.string.toast_hand_fail));
						    }
						}

					    }, new FailureCallback() {

						@Override
						public void onFailure(
							Throwable e) {
						    ToastUtil
							    .showToast(
								    PersonalInfoActivity.this,
								    0,
								    getResources()
									    .getString(
										    R.string.toast_hand_fail));
						}
					    });
			}

		    }
		});
    }
    
    /**
     * 生成二维码
     */
    public static void createCodeAcren(Activity context){
    	//生成二维码
		int QR_WIDTH=PxUtil.dip2px(context, 230);
		// The side length is 230 dp converted to pixels, so the bitmap keeps the same on-screen
		// size across densities.
		int QR_HEIGHT=PxUtil.dip2px(context, 230);
		try {

		    Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//编码
		    QRCodeWriter writer = new QRCodeWriter();
		    // The encoded text is the package name, ".addcontact_" and the user's IM number.
		    BitMatrix m = writer.encode(context.getPackageName()+".addcontact_"+RosterService.newInstance(context)
			    .getMyImNumber(), BarcodeFormat.QR_CODE,
			    QR_WIDTH, QR_HEIGHT, hints);
		    int[] pixels = new int[QR_WIDTH
			    * QR_HEIGHT];
		    // Pixels are stored row by row at index y*QR_WIDTH+x. For example, with a width of
		    // 460, module (3,2) goes to index 2*460+3 = 923. Set modules become opaque black,
		    // others opaque white.
		    for (int y = 0; y < QR_HEIGHT; y++) {
			for (int x = 0; x < QR_WIDTH; x++) {
			    if (m.get(x, y)) {
				pixels[y * QR_WIDTH + x] = 0xff000000;
			    } else {
				pixels[y * QR_WIDTH + x] = 0xffffffff;
			    }

			}
		    }

		    // ARGB_8888 matches the 32-bit ARGB ints in the pixel array that setPixels copies in.
		    Bitmap bitmap = Bitmap.createBitmap(
			    QR_WIDTH, QR_HEIGHT,
			    Bitmap.Config.ARGB_8888);

		    bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0,
			    QR_WIDTH, QR_HEIGHT);

		    	final CodeScrenDialog dialogView = new CodeScrenDialog(
		    			context);
		    	dialogView.setCanceledOnTouchOutside(true);
		    	dialogView.setView(bitmap);
		    	dialogView.showD();
		    
		} catch (Exception e) {
		    // Any encoding or dialog error is only logged, so no dialog appears.
		    LogUtil.print(e);
		}
    }
    
    /**
     * 分享二维码
     */
    public static void shareCodeAcren(Activity context){
    	
    	// Same bitmap routine as createCodeAcren, but it encodes a web address with the IM number
    	// as its sid parameter and sets two caption strings on the dialog.
    	int QR_WIDTH=PxUtil.dip2px(context, 230);
		int QR_HEIGHT=PxUtil.dip2px(context, 230);
		try {

		    Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//编码
		    QRCodeWriter writer = new QRCodeWriter();
		    BitMatrix m = writer.encode("http://m.app.example/?sid="+RosterService.newInstance(context)
			    .getMyImNumber(), BarcodeFormat.QR_CODE,
			    QR_WIDTH, QR_HEIGHT, hints);
		    int[] pixels = new int[QR_WIDTH
			    * QR_HEIGHT];
		    for (int y = 0; y < QR_HEIGHT; y++) {
			for (int x = 0; x < QR_WIDTH; x++) {
			    if (m.get(x, y)) {
				pixels[y * QR_WIDTH + x] = 0xff000000;
			    } else {
				pixels[y * QR_WIDTH + x] = 0xffffffff;
			    }

			}
		    }

		    Bitmap bitmap = Bitmap.createBitmap(
			    QR_WIDTH, QR_HEIGHT,
			    Bitmap.Config.ARGB_8888);

		    bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0,
			    QR_WIDTH, QR_HEIGHT);

		    	final CodeScrenDialog dialogView = new CodeScrenDialog(
		    			context);
		    	dialogView.setCanceledOnTouchOutside(true);
		    	dialogView.setView(bitmap);
		    	// The captions are set before showD, so the dialog opens with them in place.
		    	dialogView.setImNumberText(context.getResources().getString(R.string.share_hatetheqrcoded));
		    	dialogView.setNameText(context.getResources().getString(R.string.share_eltetec_info));
		    	dialogView.showD();
		    
		} catch (Exception e) {
		    LogUtil.print(e);
		}
    }
    
    /**
     * 跳转到设置头像界面
     * */
    protected void setSelfIcon() {
	// Request code 1000 is the value onActivityResult matches to handle the cropped avatar.
	Intent intent = new Intent(PersonalInfoActivity.this,
		SetIconActivity.class);
	startActivityForResult(intent, 1000);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
    	// Results other than RESULT_OK are ignored, and super.onActivityResult runs only for
    	// RESULT_OK.
    	switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1000:

				// The crop screen must return a "cropUrl" extra. Without it, a failure toast is
				// shown and the method returns before super is called.
				if (data == null || !data.hasExtra("cropUrl")){
					ToastUtil
					.showToast(PersonalInfoActivity.this,
							0, getResources().getString(R.string.toast_hand_fail));
					return;
				}
				try {
					String url = data.getStringExtra("cropUrl");
					if(!TextUtils.isEmpty(url)){
						
						// The local preview is skipped if decoding returns null, but the upload is
						// still started with the same file path.
						Bitmap bit = BitmapFactory.decodeFile(url);
						if (bit != null)
							((ImageView) findViewById(R.id.personal_icon)).setImageBitmap(bit);
						IconInvoke
							.uploadIcon(PersonalInfoActivity.this,
									url);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			break;
		}
	}
}
