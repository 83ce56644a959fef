/*
 * Login screen: it restores the saved user name and password from the "savepass" preferences.
 * login() checks the name and the network, then runs an InvokeLoginTask with success and failure
 * callbacks. On success it refreshes the roster, starts the trace service, opens the main IM
 * screen and finishes itself. On failure it turns the error into a toast, a version check or the
 * first-verification screen. Registration, password reset, first verification and version choice
 * are started for a result, and onActivityResult links them back to login() through request codes
 * 1, 2, 3 and 11.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.utils.MyLog;
import com.bradatro.oa.im.imactivity.FirstVerifyActivity;
import com.bradatro.oa.im.imactivity.ImFragmentActivity;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imlocationmanage.TraceService;
import com.bradatro.oa.im.versioncheck.ForegroundVersionCheck;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.ConfigUtil;
import com.bradatro.oa.util.OaUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.InvokeLoginTask;
import com.bradatro.platform.service.SuccessCallback;
import com.syrenia.im.client.IncompatibleProtocolException;
import com.syrenia.im.client.LoginFailedException;
import com.syrenia.im.extension.packet.AccountNotActivateExtension;
import com.syrenia.im.protocol.packet.AuthenticateFailed;
import com.syrenia.im.protocol.packet.Command;

import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements IOaInterface {
	private EditText edtName, edtPwd;
	private Button btLogin;
	private OaApplication mApp;
	public static final String LOGTAG="ImTestLog";
	public static final int REGISTER_RESULT_CODE = 1008;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syrenia_login2);
		initView();
		mApp = (OaApplication) getApplication();
		// initView must run before these reads because edtName and edtPwd are assigned there; both
		// fields are filled from stored keys, with empty defaults.
		check_prefeser = getSharedPreferences("savepass", Context.MODE_PRIVATE);
		editor = check_prefeser.edit();
		edtPwd.setText(check_prefeser.getString("pwd",""));
		edtName.setText(check_prefeser.getString("loginnname", ""));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	} 
	

	private SharedPreferences check_prefeser;
	private SharedPreferences.Editor editor;

	private void initView() {
		edtName = (EditText) findViewById(R.id.syrenia_login_uid);
		edtPwd = (EditText) findViewById(R.id.syrenia_login_pwd);
		btLogin = (Button) findViewById(R.id.syrenia_login_dologin);
		btLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				login();
			}
		});

		TextView mTxtResePassWord = (TextView) findViewById(R.id.reset_password);
		mTxtResePassWord.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		mTxtResePassWord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, EnterNameActivity.class);
				// Request code 3: a RESULT_OK return clears the password field.
				startActivityForResult(intent, 3);
			}
		});

		TextView mTxtRegister = (TextView) findViewById(R.id.register);
		mTxtRegister.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		mTxtRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Request code 11: the result carries either registerUserId or verify_imnumber.
				startActivityForResult(intent, 11);
			}
		});

		TextView mTxtVersion = (TextView) findViewById(R.id.version);
		mTxtVersion.setText("V " + ConfigUtil.getVerName(this));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, and super.onActivityResult is not
		// called for them.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Code 1, from FirstVerifyActivity: the returned number and password are filled in
				// and login() runs at once; a null Intent returns before the super call.
				case 1:// 首次验证
					if (null != data) {
						try {
							edtName.setText(data.getStringExtra("userNumber"));
							edtPwd.setText(data.getStringExtra("pwd"));
							login();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						return;
					}
					break;
				// Code 11, from RegisterActivity: a new account fills the fields and opens
				// VersionChoiceActiity with code 2, which logs in when it returns OK; an
				// unverified account opens FirstVerifyActivity with code 1 and an empty user name.
				case 11:
					if (null != data) {
						try {
							if (data.hasExtra("registerUserId")) {
								edtName.setText(data.getStringExtra("loginName"));
								edtPwd.setText(data.getStringExtra("loginNamePwd"));
								String registerUserId = data.getStringExtra("registerUserId");
								String codeId = data.getStringExtra("codeId");
								String nickName = data.getStringExtra("nickName");
								Intent intent = new Intent(LoginActivity.this, VersionChoiceActiity.class);
								intent.putExtra("registerUserId", registerUserId);
								intent.putExtra("codeId", codeId);
								intent.putExtra("nickName", nickName);
								startActivityForResult(intent, 2);
							} else if (data.hasExtra("verify_imnumber")) {
								Intent intent = new Intent(LoginActivity.this, FirstVerifyActivity.class);
								intent.putExtra("userId", data.getStringExtra("verify_imnumber"));
								intent.putExtra("userName", "");
								intent.putExtra("userNumber", data.getStringExtra("verify_phoneNumber"));
								startActivityForResult(intent, 1);// 首次验证
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						return;
					}
					break;
				case 3:// 忘记密码
					edtPwd.setText("");
					break;
				case 2:// 选择完版本返回登录
					login();
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * 用户登陆
	 */
	private void login() {
		try {
			// Only the name is required; an empty password is still sent.
			String mUname = edtName.getText().toString();
			String mPwd = edtPwd.getText().toString();
			if (TextUtils.isEmpty(mUname)) {
				Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!OaUtil.isNetworkAvailable(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
				return;
			}
			// Exceptions inside the callbacks are caught within each callback, not by this try,
			// which covers only building and starting the task.
			InvokeLoginTask invokeLoginTask=new InvokeLoginTask(LoginActivity.this, mUname, mPwd, new SuccessCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject obj) {
					try {
						MyLog.print(LoginActivity.this, "登陆成功 开始打开行程记录  ");
						// 联系人与群组更新: messages from senders not in the roster are dropped (MsgProcessService)
						final RosterService roster = RosterService.newInstance(getApplicationContext());
						// The first callback passes the returned Command to the
						// refreshContactAndGroup(Command) overload; the failure callback only
						// prints the error.
						roster.refreshContactAndGroup(new CommandCallback() {
							@Override
							public void onResult(Command result) {
								try {
									roster.refreshContactAndGroup(result);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new FailureCallback() {
							@Override
							public void onFailure(Throwable ex) {
								ex.printStackTrace();
							}
						});
						TraceService.startTraceService(LoginActivity.this);
						Intent intent = new Intent(LoginActivity.this, ImFragmentActivity.class);
						startActivity(intent);
						// Finishing removes the login screen from the back stack.
						LoginActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			},new FailureCallback() {
				@Override
				public void onFailure(Throwable throwable) {
					try {
						// The LoginFailedException is taken from the throwable itself or from its
						// direct cause. An IncompatibleProtocolException instead starts a
						// foreground version check and then falls through to the message toast
						// below.
						LoginFailedException loginFailedException = null;
						if (throwable instanceof LoginFailedException) {
							loginFailedException = (LoginFailedException) throwable;
						} else if (throwable.getCause() instanceof LoginFailedException) {
							loginFailedException = (LoginFailedException) throwable.getCause();
						} else if (throwable instanceof IncompatibleProtocolException) {
							new ForegroundVersionCheck(LoginActivity.this).check();
						}
						if (loginFailedException != null) {
							AuthenticateFailed authenticateFailed = (AuthenticateFailed) loginFailedException.getFailurePacket();
							if (authenticateFailed != null) {
								// Reasons 5 and 6 get fixed toasts (app version too old, system
								// under maintenance) and stop the handling here.
								if (authenticateFailed.getReason() == 5) {
									ToastUtil.showToast(LoginActivity.this, 0, "App版本过低");
									return;
								} else if (authenticateFailed.getReason() == 6) {
									ToastUtil.showToast(LoginActivity.this, 0, "系统正在维护");
									return;
								}
							}
							// Extension type 3 is cast to AccountNotActivateExtension. Its
							// account-info JSON must contain userId and userName, or getString
							// throws and the outer catch prints the error.
							@SuppressWarnings("deprecation")
							AccountNotActivateExtension accountNotActivateExtension = authenticateFailed != null
									? (AccountNotActivateExtension) (authenticateFailed).getPacketExtensions().getExtension(3)
									: null;
							if (accountNotActivateExtension != null) {
								JSONObject accountNotActivateObj = new JSONObject(accountNotActivateExtension.getAccountInfo());
								String userId = accountNotActivateObj.getString("userId");
								String userName = accountNotActivateObj.getString("userName");
								Intent intent = new Intent(LoginActivity.this, FirstVerifyActivity.class);
								intent.putExtra("userId", userId);
								intent.putExtra("userName", userName);
								intent.putExtra("userNumber", edtName.getText().toString());
								// An empty userId opens nothing and shows no toast.
								if (!TextUtils.isEmpty(userId)) {
									startActivityForResult(intent, 1);// 首次验证
								}
							} else if (!TextUtils.isEmpty(throwable.getMessage())) {
								Toast.makeText(LoginActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
							}
						} else if (!TextUtils.isEmpty(throwable.getMessage())) {
							Toast.makeText(LoginActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			invokeLoginTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
