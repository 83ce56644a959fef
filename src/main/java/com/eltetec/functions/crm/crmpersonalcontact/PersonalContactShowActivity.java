/*
 * Shows one stored personal contact as a two-column table of label and value rows, and lets the
 * user edit or delete it. onCreate checks for the contact id extra, then initContact loads the
 * entity from the application's entity manager and turns it into a label-to-value map through
 * PersonalContactService. It then sets the layout and header and builds the rows; showContact adds
 * one row per non-empty value and ends with a delete button. addValueLink gives the phone, email,
 * remark, address and employer rows click actions, and any value can be copied with a long press.
 * Editing comes back through onActivityResult, which rebuilds the whole screen, while deleting
 * asks for confirmation, calls the server and removes the local entity only when the reply carries
 * a success flag.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.chat.zone.ListDialog;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.PersonalContactMembers;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.res.R;
import com.eltetec.utils.EmailUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.OpenUrlUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.bradatro.andriodddit.utils.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联系人信息页面
 *
 */
public class PersonalContactShowActivity extends BaseActivity {
	/**
	 * Loaded in initContact and read later by the edit button, the address click and
	 * removeContact, which sends its id.
	 */
	private CrmPersonalContact personalContact;
	private List<PersonalContactMembers> members;
	/**
	 * Looked up again on every showContact call, because each reload sets a fresh content view.
	 */
	private TableLayout showTabLayout;
	/**
	 * Request code for the edit screen; onActivityResult matches it to reload the contact.
	 */
	public final static int UPDATE_CONTACT_VIEW = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Without the id extra, a failure toast is shown and the activity is finished.
			if(!getIntent().hasExtra("PersonalContactId")){
				ToastUtil.showToast(PersonalContactShowActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			initContact();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 初始化联系人信息
	 */
	private void initContact() {
		try {
			PersonalContactService service = PersonalContactService
					.newInstance(PersonalContactShowActivity.this);
			// getLongExtra falls back to 0 when the extra is absent.
			personalContact = application.getEntityManager().get(
					CrmPersonalContact.class,getIntent().getLongExtra("PersonalContactId", 0));
			JSONObject jsonObject = service.entity2Json(personalContact);
			LinkedHashMap<String, String> ContactMap = service
					.getPersonalContactShowWithTitle(jsonObject);
			// setContentView is called here rather than in onCreate, so a reload after editing
			// replaces the whole view tree instead of appending duplicate rows; a null map leaves
			// the screen as it was.
			if (ContactMap != null) {
				setContentView(R.layout.contact_show_tablayout);
				initTopView();
				showContact(ContactMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 初始化头部
     * **/
    private void initTopView(){
    	initTopView(getResources().getString(R.string.contact_detial), getResources().getString(R.string.updated),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The group is cleared on the in-memory contact before it is wrapped, so the
					// edit screen receives it without a group.
					personalContact.setContactGroup(null);
					BeanBindObject bo = new BeanBindObject(personalContact);
					Intent it = new Intent(PersonalContactShowActivity.this,
							PersonalContactUpdateActivity.class);
					it.putExtra("binding_object_extra", bo);
					// The edit screen's result arrives in onActivityResult under
					// UPDATE_CONTACT_VIEW.
					startActivityForResult(it, UPDATE_CONTACT_VIEW);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK triggers a reload, which re-reads the entity by id, so the screen shows
    	// whatever the entity manager now holds.
    	if (resultCode == RESULT_OK) {
    		switch(requestCode){
    		case UPDATE_CONTACT_VIEW:
    			initContact();
    			break;
    		default:
    			break;
    		}
    	}
    };
	/**
	 * 显示联系人
	 *
	 * @param showMap
	 */
	private void showContact(LinkedHashMap<String, String> showMap) {
		showTabLayout = (TableLayout) findViewById(R.id.contactshow_tablayout);
		// The LinkedHashMap keeps the service's insertion order, so rows appear in that order;
		// entries whose value is null or empty get no row.
		Iterator<Map.Entry<String, String>> it = showMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (!TextUtils.isEmpty(value)) {
				addView(key, value);
			}
		}
		// The delete button is added after all value rows, so it is always the last row.
		addBottonBtnView();
	}
	public void addView(String name, String title) {
		// The value column is set to 70% of the screen width, rounded: for example, 1080 px gives
		// Math.rint(756.0) = 756 px.
		int tabWith = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度，用于计算值的宽度
		TableRow tr = new TableRow(PersonalContactShowActivity.this);

		// 显示标题
		final TextView textView = new TextView(PersonalContactShowActivity.this);
		// 设置文本颜色
		textView.setTextColor(Color.parseColor(getResources().getString(
				R.string.txt_color)));
		textView.setPadding(0, Utils.dip2px(this, 13),
				0, Utils.dip2px(this, 13));
		textView.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		// 设置文本字段 layout属性
		TableRow.LayoutParams lp1 = new TableRow.LayoutParams();
		lp1.leftMargin = Utils.dip2px(PersonalContactShowActivity.this, 10);
		// The label column has a fixed width of 70dp and a 10dp left margin, so long labels wrap
		// inside it.
		lp1.width = Utils.dip2px(this, 70);
		lp1.height = LayoutParams.WRAP_CONTENT;
		textView.setLayoutParams(lp1);// 设置文本字段
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(name);// 显示item
		tr.addView(textView);// 为行应用view

		// 显示值
		final TextView textView2 = new TextView(PersonalContactShowActivity.this);
		textView2.setTextSize(getResources().getInteger(R.integer.edit_text_size));
		textView2.setPadding(Utils.dip2px(this, 10),
				Utils.dip2px(this, 13), Utils
				.dip2px(this, 10), Utils.dip2px(this, 13));
		textView2.setWidth((int) Math.rint(tabWith * 0.7));
		textView2.setHeight(LayoutParams.WRAP_CONTENT);
		textView2.setSingleLine(false);
		textView2.setGravity(Gravity.CENTER_VERTICAL);
		textView2.setText(title);
		// The tag holds the raw value so the long-press handler can tell whether there is anything
		// to copy.
		textView2.setTag(title);
		textView2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// With an empty tag the long press is not consumed and no dialog opens;
				// showContact never passes empty values, but addView is public.
				if (TextUtils.isEmpty((String) v.getTag())) {
					return false;
				} else {
					final ListDialog listDialog = new ListDialog(
							PersonalContactShowActivity.this);
					listDialog.init(new String[] { "复制" },
							new ListDialog.ListDialogItemOnclick() {
								@Override
								public void onClick(View v) {
									if ("复制".equals(((TextView) v).getText())) {
										ClipboardManager cmb = (ClipboardManager) PersonalContactShowActivity.this
												.getSystemService(Context.CLIPBOARD_SERVICE);
										// Copies the view's current text, which is the value set
										// just above.
										cmb.setText(textView2.getText()
												.toString());
										ToastUtil.showToast(PersonalContactShowActivity.this, 2, "复制成功");
									}
									listDialog.dismiss();
								}
							});
					listDialog.show();
				}
				return true;
			}
		});
		tr.addView(textView2);
		//点击效果
		addValueLink(textView2, name, title);
		// 把这个表单的字段值插入这个表单
		showTabLayout.addView(tr);
		// 设置分割线
		View v2 = new View(PersonalContactShowActivity.this);// 生成一个View
		// The separator is 3 px tall, and its margins of 10 and 100 are raw pixels, not converted
		// from dp.
		TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
		lp3.width = LayoutParams.FILL_PARENT;
		lp3.height = 3;
		lp3.leftMargin = 10;
		lp3.rightMargin = 100;
		v2.setLayoutParams(lp3);
		v2.setBackgroundResource(R.drawable.nr_line);
		showTabLayout.addView(v2);
	}
	private void addValueLink(TextView view, String name, final String title){
		// A null label gets no special handling and the row stays plain text.
		if (name == null) {
			return;
		}
		// Matching is by the exact label text produced by the service, so only these six labels
		// get links. Their text size of 17 overrides the resource size set in addView.
		if ("固话".equals(name) || "手机".equals(name) || "邮箱".equals(name) || "备注".equals(name)||"地址".equals(name)||"工作单位".equals(name)){
			view.setTextSize(17);
			// Both phone labels get underlined blue text, and a tap opens CallPhoneDialog with the
			// value as the number. setFlags replaces all of the paint's flags with the underline
			// flag.
			if ("固话".equals(name) || "手机".equals(name)) {
				//设置文字下滑线
				view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				// 设置文字颜色
				view.setTextColor(getResources().getColor(R.color.syrenia_blue));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new CallPhoneDialog(PersonalContactShowActivity.this,title, "").showD();
					}
				});
			} else if ("邮箱".equals(name)) {
				//设置文字下滑线
				view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				// 设置文字颜色
				view.setTextColor(getResources().getColor(R.color.syrenia_blue));
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The value itself is passed as the address to EmailUtil.
						EmailUtil.sendEmail(PersonalContactShowActivity.this, title);
					}
				});
			} else if ("备注".equals(name)) {
				final OpenUrlUtil openUrlUtil = new OpenUrlUtil(PersonalContactShowActivity.this,
						title);
				// A remark becomes a link only when OpenUrlUtil accepts its text; otherwise it
				// stays plain with no click action.
				if (openUrlUtil.accept(title)) {
					//设置文字下滑线
					view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					// 设置文字颜色
					view.setTextColor(PersonalContactShowActivity.this.getResources()
							.getColor(R.color.syrenia_blue));
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlUtil.open();
						}
					});
				}
			} else if ("地址".equals(name)) {
				Drawable img = PersonalContactShowActivity.this.getResources()
						.getDrawable(R.drawable.drawble_mark_sngle);
				// setCompoundDrawables draws using the bounds already set on the drawable, so a
				// 20x33dp box is set before the marker is placed on the right.
				img.setBounds(0, 0, PxUtil.dip2px(PersonalContactShowActivity.this, 20),
						PxUtil.dip2px(PersonalContactShowActivity.this, 33) );
				view.setCompoundDrawables(null, null, img, null);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//启动地址页面，传入地址和公司名称
						Intent intent = new Intent(
								PersonalContactShowActivity.this, PerCompAddressActivity.class);
						intent.putExtra("address", title);
						// The company is read from the loaded contact when the address is tapped,
						// not from any row.
						intent.putExtra("compName", personalContact.getCompany());
						startActivity(intent);
					}
				});
			}else if("工作单位".equals(name)){
				Drawable img = PersonalContactShowActivity.this.getResources()
						.getDrawable(R.drawable.syrenia_more);
				// An 8x15dp arrow on the right marks the employer row as tappable.
				img.setBounds(0, 0, PxUtil.dip2px(PersonalContactShowActivity.this, 8),
						PxUtil.dip2px(PersonalContactShowActivity.this, 15) );
				view.setCompoundDrawables(null, null, img, null);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PersonalContactShowActivity.this, BusManageActivity.class);
						// The employer value is passed as compName to the business screen.
						intent.putExtra("compName", title);
						startActivity(intent);
					}
				});
			}
		}
	}
	/**
	 * 添加底部按钮
	 */
	public void addBottonBtnView() {

		TableRow row = new TableRow(PersonalContactShowActivity.this);
		final Button buttonUpd = new Button(PersonalContactShowActivity.this);
		// These plain params are replaced by the TableRow params set further down.
		ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonUpd.setLayoutParams(vp);
		buttonUpd.setGravity(Gravity.RIGHT);
		// 设置文本颜色

		buttonUpd.setTextColor(getResources().getColor(R.color.dialog_bt));
		buttonUpd.setTextSize(16);
		buttonUpd.setBackgroundResource(R.drawable.geb_click_view);// 背景

		buttonUpd.setText(getResources().getString(R.string.remove_personal_contact));
		TableRow.LayoutParams lpbuton = new TableRow.LayoutParams();
		lpbuton.width = LayoutParams.WRAP_CONTENT;
		lpbuton.height = LayoutParams.WRAP_CONTENT;
		// Column 0 with span 2 lets the button stretch across both the label and the value
		// columns.
		lpbuton.column = 0;
		lpbuton.span = 2;
		lpbuton.bottomMargin = Utils.dip2px(PersonalContactShowActivity.this,
				3);
		lpbuton.topMargin = Utils.dip2px(this, 5);
		lpbuton.rightMargin = Utils.dip2px(PersonalContactShowActivity.this,
				2);
		lpbuton.leftMargin = Utils.dip2px(PersonalContactShowActivity.this, 3);
		buttonUpd.setLayoutParams(lpbuton);
		row.addView(buttonUpd);
		// 把按钮所在行插入表格
		showTabLayout.addView(row);

		// 删除联系人按钮
		buttonUpd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeContactDialog();
			}
		});
	}
	private void removeContactDialog() {
		final CustomDialog dialogView = new CustomDialog(this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		dialogView.getTextTitle().setText("是否删除联系人信息?");
		dialogView.setCancelable(false);
		dialogView.showD();
		// Listeners are attached after showD, which works because the buttons are only used on
		// later taps.
		dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes as soon as the request is sent; the outcome is reported later
				// by toasts from the callbacks.
				removeContact();
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
			}
		});
		dialogView.getBtnCancel().setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialogView != null && dialogView.isShowing()) {
							dialogView.dismiss();
						}
					}
				});
	}
	/**删除联系人*/
	private void removeContact(){
		try {
			JSONObject jsonObject = new JSONObject();
			// The delete request carries only the contact id.
			jsonObject.put("id", personalContact.getId());
			Invoke invoke = new Invoke(PersonalContactShowActivity.this);
			invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnDeletePersonalContact, jsonObject,
					new SuccessCallback<JSONObject>() {
						@Override
						public void onResult(JSONObject ret) {
							try {
								// getBoolean throws if "success" is missing; the exception is only
								// logged, so no toast is shown and the screen stays open.
								boolean success = ret.getBoolean("success");
								if (success) {
									Toast.makeText(PersonalContactShowActivity.this,
											getResources().getString(
													R.string.remove_personal_contact_success),
													Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK, getIntent());
									// The local entity is deleted only after the server confirms,
									// and then RESULT_OK is returned so the caller can refresh its
									// list.
									application.getEntityManager().delete(CrmPersonalContact.class, personalContact.getId());
									setResult(RESULT_OK, getIntent());
 									finish();
								} else {
									Toast.makeText(PersonalContactShowActivity.this,
											getResources().getString(
													R.string.toast_hand_fail),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Logger.e(e.getMessage(),e);
							}
						}
					}, new FailureCallback() {
						@Override
						public void onFailure(Throwable e) {
							// On transport failure the same failure toast as a false flag is
							// shown, and the local entity is left untouched.
							Toast.makeText(PersonalContactShowActivity.this,
									getResources().getString(
											R.string.toast_hand_fail),
											Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
