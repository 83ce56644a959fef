/*
 * Builds the settings screen: onCreate sets a frame layout and the top bar, then initView inflates
 * the settings content into lin_sorr and wires each row's click. Rows open other activities or
 * dialogs, or flip a stored preference. The sign-trace toggle and the new-version badge read
 * SharedPreferencesUtil stores, and the company block depends on the application's company account
 * manager. onStart reloads the avatar each time the screen becomes visible. A successful result
 * from the company register screen clears the content and rebuilds it through initView.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconInvoke;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.bradatro.oa.im.versioncheck.ForegroundVersionCheck;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.ConfigUtil;
import com.bradatro.oa.util.ShareService;
import com.bradatro.oa.widget.ChatLongClickDialog;
import com.bradatro.oa.widget.DialogLoadBaseData;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class ActivitySetting extends BaseActivity implements  IOaInterface{

	public static final String SETTING_CALL = "setting_call";
	public static final String BOOLEAN_NEED = "boolean_need";
	/**
	 * Application object cast in onCreate; initView reads the company account manager through it
	 * and exitImp exits through it.
	 */
	private OaApplication mApp;
	/**
	 * Settings content inflated by initView; every row lookup after onCreate goes through it, so
	 * onStart and setSignOutView depend on initView having run first.
	 */
	private View rootView =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syrenia_sorrview);
		// Must come before initView, whose company branch dereferences mApp.
		mApp=(OaApplication) getApplication();
		initTopView();
		initView();
	}
	
	/**
	 * Configures the top bar: the back image finishes the activity, the OK text is hidden, and the
	 * title comes from a string resource.
	 */
	private void initTopView(){
		((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);		
		((TextView)findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.use_eltetec));
	}
	 /**
	  * Holds the dialog most recently built by checkBaseDataLoad; each click replaces it with a
	  * new one.
	  */
	 DialogLoadBaseData dialogLoadBaseData;
	/**
	 * Inflates with a null parent and then adds to lin_sorr, reassigning rootView; a second call,
	 * as from onActivityResult, adds a fresh copy, so the container has to be emptied first.
	 */
	private void initView(){
		rootView = getLayoutInflater().inflate(R.layout.aciticty_sett, null);
		((LinearLayout)findViewById(R.id.lin_sorr)).addView(rootView);		
		// rows only the new client serves
		for (int id : new int[]{R.id.system_setting, R.id.setting_gx_service, R.id.version_tv, R.id.company_code_scan}) rootView.findViewById(id).setVisibility(View.GONE);
		((ImageView)rootView.findViewById(R.id.setting_icon)).setOnClickListener(
				new OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent i = new Intent(ActivitySetting.this,ShowImgActivity.class);
						// The viewer learns whose image to show from the imNumber extra.
						i.putExtra("imNumber", RosterService.newInstance(ActivitySetting.this).getMyImNumber());
						startActivity(i);
					}
				});
		((ImageView)rootView.findViewById(R.id.setting_code_scren)).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				PersonalInfoActivity.createCodeAcren(ActivitySetting.this);
			}
		});
		((LinearLayout)rootView.findViewById(R.id.setting_icon_lin)).setOnClickListener(
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(ActivitySetting.this, PersonalInfoActivity.class));
			}
		});
		((TextView)rootView.findViewById(R.id.setting_name)).setText(RosterService.newInstance(this).getMyName());
		((TextView)rootView.findViewById(R.id.setting_im_number)).setText("管信号: "+RosterService.newInstance(this).getMyImNumberForShow());
		// Exactly one of two branches wires a click: with a company account the base-data entry
		// gets a listener and the register entry is hidden; without one the base-data entry is
		// hidden and only the register entry is clickable.
		if(mApp.getCompanyAccountMgr().isEnableCompanyAccount()==true ){
			((LinearLayout)rootView.findViewById(R.id.setting_company_lin)).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.setting_enter_into_business)).setVisibility(View.GONE);
			((TextView)rootView.findViewById(R.id.setting_company_name)).setText(mApp.getCompanyAccountMgr().getCompanyName());
			((TextView)rootView.findViewById(R.id.setting_company_id)).setText("公司管信号: "+mApp.getCompanyAccountMgr().getCompanyAccountId());
			((TextView)rootView.findViewById(R.id.setting_base_date)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkBaseDataLoad();
				}
			});
					
		}else{
			rootView.findViewById(R.id.setting_base_date).setVisibility(View.GONE);
			((TextView)rootView.findViewById(R.id.setting_enter_into_business)).setOnClickListener(
					new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent(ActivitySetting.this,RegisterCompanyActivity.class);
					// The register screen gets a blank code id plus this user's IM number and
					// nickname; request code 0 is what onActivityResult matches.
					i.putExtra("codeId", " ");
					i.putExtra("registerUserId", RosterService.newInstance(ActivitySetting.this).getMyImNumber().toString());
					i.putExtra("nickName", RosterService.newInstance(ActivitySetting.this).getMyNickName().toString());
					startActivityForResult(i, 0);
				}
			});
		}
		// The server code is read from the version_check store.
		SharedPreferencesUtil snew = new SharedPreferencesUtil(this, "version_check");
		// A stored server code above the installed version code shows the badge. For example,
		// installed 12 against stored 13 shows it, and the -1 default used when nothing is stored
		// keeps it hidden.
		if ( ConfigUtil.getVerCode(this) < snew.getInt("serviceCode",  -1)) {
			((TextView)rootView.findViewById(R.id.new_version)).setVisibility(View.VISIBLE);
		}
		TextView checkVersion=(TextView) rootView.findViewById(R.id.setting_version);
		checkVersion.setText(getResources().getString(R.string.version_code)+"("+ConfigUtil.getVerName(this)+")");
		checkVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new foreground version check.
				new ForegroundVersionCheck(ActivitySetting.this).check(true);			
			}
		});
		
		((TextView)rootView.findViewById(R.id.setting_share_friend)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		((TextView)rootView.findViewById(R.id.setting_share_hatetheqrcode)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalInfoActivity.shareCodeAcren(ActivitySetting.this);
			}
		});
		
		((Button)rootView.findViewById(R.id.setting_exit)).setOnClickListener(new exitImp());
		
		((TextView)rootView.findViewById(R.id.voice_set)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i =new Intent(ActivitySetting.this,VoiceSetActivity.class);
				startActivity(i);
			}
		});
		
		// The toggle's state lives only in the sign_trace store under open_sign_trace, defaulting
		// to off.
		boolean isOpen = new SharedPreferencesUtil(this,"sign_trace").getBoolean("open_sign_trace", false);
		setSignOutView(isOpen);
		
		((RelativeLayout)rootView.findViewById(R.id.setting_box_signinout)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the stored flag rather than the checkbox, so the view and the
				// preference are flipped from the same value; the view is updated before the
				// negated value is written back.
				boolean isOpen = new SharedPreferencesUtil(ActivitySetting.this,"sign_trace").getBoolean("open_sign_trace", false);
				setSignOutView(!isOpen);
				new SharedPreferencesUtil(ActivitySetting.this,"sign_trace").initBoolean("open_sign_trace", !isOpen);
			}
		});
		
		
	}
	
	/**
	 * Keeps the label and checkbox in step: true shows the open string and checks the box, false
	 * shows the close string and unchecks it.
	 */
	private void setSignOutView(boolean flag){
		if(flag){
			((TextView)rootView.findViewById(R.id.setting_switch_signinout)).setText(getResources().getString(R.string.default_signinout_open));
		}else{
			((TextView)rootView.findViewById(R.id.setting_switch_signinout)).setText(getResources().getString(R.string.default_signinout_close));
		}

		((CheckBox)rootView.findViewById(R.id.box_signinout)).setChecked(flag);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so an avatar changed in the profile screen shows on return; relies
		// on rootView set during onCreate.
		ImageView imgIcon=(ImageView) rootView.findViewById(R.id.setting_icon);
		IconLoader.getInstace(this).RequestIcon(ActivitySetting.this,  RosterService.newInstance(ActivitySetting.this).getMyImNumber(),imgIcon);
	}
	
	/**
	 * Asks the application to exit, then finishes this activity; an exception from either call is
	 * printed and the screen stays open.
	 */
	private class exitImp implements OnClickListener{
		@Override
		public void onClick(View v) {
			try{
				mApp=(OaApplication) getApplication();
				mApp.exit();
				finish();
			}catch(Exception err){
				err.printStackTrace();
			}
		}
	}
	
	private void share(){
		// The client is created and registered with the same app id resource every time the share
		// dialog opens.
		final IWXAPI  wx= WXAPIFactory.createWXAPI(getApplicationContext(), getResources().getString(R.string.shareToWXAppid),true);
		wx.registerApp( getResources().getString(R.string.shareToWXAppid));
		
		final ChatLongClickDialog dialogView =new ChatLongClickDialog(this,R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle( getResources().getString(R.string.share_gx));
		
		// The dialog is shown first, and its three rows get their labels and handlers afterwards.
		dialogView.showD();
		dialogView.lin1Click(getResources().getString(R.string.shareToWX), new OnClickListener() {
			public void onClick(View v) {
				try {
					if(dialogView != null && dialogView.isShowing()){
						dialogView.dismiss();
					}
					Resources r = getResources();
					// The small app icon is decoded and converted to bytes to serve as the link
					// thumbnail.
					Bitmap d = BitmapFactory.decodeResource(r, R.drawable.app_icon_small);
					ShareService.newShareService(ActivitySetting.this).shareUrl2WX(
							getUrl("weixin"), 
							getResources().getString(R.string.share_gx_title), 
							getResources().getString(R.string.share_gx_coutent), 
							FileUtils.bmpToByteArray(d, true)
							);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		dialogView.lin2Click(getResources().getString(R.string.shareToQQ), new OnClickListener() {
			public void onClick(View v) {
				try {
					if(dialogView != null && dialogView.isShowing()){
						dialogView.dismiss();
					}

					// This channel takes an icon file path rather than bytes: a cached non-empty
					// file is reused, otherwise the bitmap is saved and the path returned by
					// saveIconBitmap is used.
					File fileIcon = FileUtils.creatImPhotoIcon("app_icon_small.jpg");
					String icon = "";
					if (fileIcon.exists() && fileIcon.length() > 0) {
						icon = fileIcon.getAbsolutePath();
					} else {
						Bitmap b=BitmapFactory.decodeResource(ActivitySetting.this.getResources(), R.drawable.app_icon_small);
						icon = IconInvoke.saveIconBitmap("app_icon_small", FileUtils.bmpToByteArray(b, true));
					}
					
					ShareService.newShareService(ActivitySetting.this).shareUrl2QQ(
							getUrl("qq"),
							getResources().getString(R.string.share_gx_title), 
							getResources().getString(R.string.share_gx_coutent), 
							icon
					);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		dialogView.lin3Click(getResources().getString(R.string.shareToContact), new OnClickListener() {
			public void onClick(View v) {
				if(dialogView != null && dialogView.isShowing()){
					dialogView.dismiss();
				}
				// The third row leaves the dialog for an in-app contact screen.
				Intent i = new Intent(ActivitySetting.this,ShareFriendsActivity.class);
				startActivity(i);
			}
		});
		
	}
	
	/**
	 * Appends the user's IM number and the channel to the base URL resource; for example, number
	 * 1001 and source qq give base + "/?sid=1001-fx-qq".
	 */
	private String getUrl(String source){
		StringBuffer url=new StringBuffer();
		url.append(getResources().getString(R.string.share_gx_url))
		.append("/?sid=").append(RosterService.newInstance(this).getMyImNumber()).append("-fx-").append(source);
		return url.toString();
	}

	/**
	 * 检测补录基础数据
	 */
	public  void checkBaseDataLoad() {

		// 提示用户等待
		DialogLoadBaseData.OnFinish onFinish = new DialogLoadBaseData.OnFinish() {
			@Override
			public void finish() {
				
			}
		};
		// Each call builds a new dialog with an empty finish callback, so nothing happens here
		// when loading ends.
		dialogLoadBaseData= new DialogLoadBaseData(this,onFinish);
		dialogLoadBaseData.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLoadBaseData.show();
		// 对话框宽度设为屏幕宽度
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// After show(), the window width is overwritten with the display width and the height
		// keeps its current value.
		WindowManager.LayoutParams p = dialogLoadBaseData.getWindow()
				.getAttributes();
		p.width = d.getWidth();
		dialogLoadBaseData.getWindow().setAttributes(p);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0, sent from the "enter business" click, is handled.
		// The settings content is cleared and rebuilt so the company block
		// re-reads the account state and shows the company section instead of the register entry.
		if(requestCode==0&&resultCode==RESULT_OK){
			Log.e("result---  ", requestCode+"-----"+resultCode);
			((LinearLayout)findViewById(R.id.lin_sorr)).removeAllViews();
			initView();
		}
		
	}

}
