/*
 * Shows one enterprise's registration details, partners, employees, change and abnormal records,
 * branches and contact details, and opens the related list screens. onCreate reads an id or
 * identify number from the intent and busDetails sends two requests through BusManageService: the
 * detail request and the contact request. The detail callback parses the result into the
 * enterprise field and calls initView, which fills each section. The contact callback fills the
 * contact section separately. The investment, dishonesty and lawsuit handlers reuse entID for
 * their own requests and open a list screen only when the reported total is non-zero.
 */
package com.eltetec.functions.crm.businessmanagement;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltetec.chat.publicaccount.AuthenticationTextView;
import com.eltetec.functions.crm.businessmanagement.pojo.ContactInfoBus;
import com.eltetec.functions.crm.businessmanagement.pojo.Employees;
import com.eltetec.functions.crm.businessmanagement.pojo.Enterprise;
import com.eltetec.functions.crm.businessmanagement.pojo.Partners;
import com.eltetec.functions.crm.crmpersonalcontact.PerCompAddressActivity;
import com.eltetec.res.R;
import com.eltetec.utils.OpenUrlUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 企业信息查询详情
 */
public class BusinessDetailsActivity extends BaseActivity {

	private LinearLayout layoutBaseInfo;// 基本信息
	private LinearLayout layoutPartners;// 合作伙伴
	private LinearLayout layoutEmployees;// 企业员工
	private LinearLayout layoutContactInfo;// 联系方式
	private LinearLayout layoutBranches;// 分支机构
	private TextView changerecordsTv;// 变更信息
	private TextView abnormalTv;// 异常信息

	private TextView investCompany;// 对外投资
	private TextView executionList;// 失信信息
	private TextView lawsuitInfo;// 法院判决信息

	/**
	 * Null until the detail request returns a non-null result; the click handlers for records,
	 * dishonesty and lawsuits read it, so they depend on that request having succeeded.
	 */
	private Enterprise enterprise;
	/**
	 * Holds whichever identifier started the screen, either the "entID" id or the "IdentifyNo"
	 * keyword, and is passed unchanged to the investment, dishonesty and lawsuit searches.
	 */
	private String entID;
	/**
	 * 奇信宝跳转
	 */
	private LinearLayout layoutQixinbao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_per_comp_details);
		// An "entID" extra wins over "IdentifyNo"; with neither extra no request is sent and the
		// sections stay as the layout defines them.
		if (getIntent().hasExtra("entID")) {
			entID = getIntent().getStringExtra("entID");
			// The requests start before the section views are looked up below, so their callbacks
			// rely on those fields being assigned by the time they run.
			busDetails(entID, BusUrl.DETAILBYID, BusUrl.CONTACTINFOBYID);
		} else if (getIntent().hasExtra("IdentifyNo")) {
			entID = getIntent().getStringExtra("IdentifyNo");
			busDetails(entID, BusUrl.DETAILBYNAME, BusUrl.CONTACTINFOBYNAME);
		}
		initTopView("企业详情");
		layoutBaseInfo = (LinearLayout) findViewById(R.id.per_comp_content_base);
		abnormalTv = (TextView) findViewById(R.id.per_comp_content_abnormal_tv);
		layoutBranches = (LinearLayout) findViewById(R.id.per_comp_content_branches);
		changerecordsTv = (TextView) findViewById(R.id.per_comp_content_changerecords_tv);
		layoutEmployees = (LinearLayout) findViewById(R.id.per_comp_content_employees);
		layoutPartners = (LinearLayout) findViewById(R.id.per_comp_content_partners);
		layoutContactInfo = (LinearLayout) findViewById(R.id.per_comp_content_contact_info);

		layoutQixinbao = (LinearLayout) findViewById(R.id.qixinbao);
		layoutQixinbao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OpenUrlUtil(BusinessDetailsActivity.this, "http://www.qixin007.com").openBrowser();
			}
		});

		investCompany = (TextView) findViewById(R.id.invest_company);
		executionList = (TextView) findViewById(R.id.execution_list);
		lawsuitInfo = (TextView) findViewById(R.id.lawsuit_info);
		// A single drawable instance is shared by the three text views, so all three arrows use
		// the same bounds set on the next line.
		Drawable imgDrawableMore = getResources().getDrawable(R.drawable.syrenia_more);
		// setCompoundDrawables draws with the bounds already set on the drawable, so the 8×15 dp
		// arrow size is converted to pixels here; without bounds the arrow would not show at the
		// intended size.
		imgDrawableMore.setBounds(0, 0, PxUtil.dip2px(this, 8), PxUtil.dip2px(this, 15));// 设置边界
		investCompany.setCompoundDrawables(null, null, imgDrawableMore, null);
		executionList.setCompoundDrawables(null, null, imgDrawableMore, null);
		lawsuitInfo.setCompoundDrawables(null, null, imgDrawableMore, null);

		investCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInvest();
			}
		});
		executionList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchException();
			}
		});
		lawsuitInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLawsuit();
			}
		});
	}

	/**
	 * Replaces the provisional title with the enterprise name, then rebuilds every section from
	 * the parsed enterprise; contact details are not touched here because they arrive from their
	 * own request.
	 */
	private void initView() {
		initTopView(enterprise.getName().toString());
		initBaseInfo();
		initPartners();
		initEmployees();
		initChangeRecords();
		initAbnormal();
		initBranches();
	}

	/**
	 * 分支机构
	 */
	private void initBranches() {
		// Clearing first keeps a repeated initView from duplicating rows; rows are numbered from
		// 1, so the third branch shows as "3. ".
		layoutBranches.removeAllViews();
		for (int i = 0; i < enterprise.getBranches().size(); i++) {
			layoutBranches.addView(new AuthenticationTextView(this, (i + 1) + ". ", enterprise.getBranches().get(i)
					.getName()));
		}
	}

	/**
	 * 异常信息
	 */
	private void initAbnormal() {
		// The count goes into the label, e.g. three abnormal items give "异常信息(3)", and the same
		// text is reused as the next screen's title.
		abnormalTv.setText("异常信息(" + enterprise.getAbnormal_items().size() + ")");
		Drawable imgDrawableMore = getResources().getDrawable(R.drawable.syrenia_more);
		imgDrawableMore.setBounds(0, 0, PxUtil.dip2px(this, 8), PxUtil.dip2px(this, 15));// 设置边界
		abnormalTv.setCompoundDrawables(null, null, imgDrawableMore, null);

		abnormalTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list makes the click do nothing, so no detail screen opens just to show
				// zero rows.
				if (enterprise.getAbnormal_items() != null && enterprise.getAbnormal_items().size() == 0) {
					return;
				}
				Intent intent = new Intent(BusinessDetailsActivity.this, BusinessAbnormalDetailsActivity.class);
				intent.putExtra("title", "异常信息(" + enterprise.getAbnormal_items().size() + ")");
				intent.putExtra("type", "abnormal");
				// The list is passed as a Serializable extra together with a "type" value that
				// tells the detail screen which kind of record it receives.
				intent.putExtra("enterprise", (Serializable) enterprise.getAbnormal_items());
				startActivity(intent);
			}
		});
	}

	/**
	 * 变更信息
	 */
	private void initChangeRecords() {
		changerecordsTv.setText("变更信息(" + enterprise.getChangerecords().size() + ")");
		Drawable imgDrawableMore = getResources().getDrawable(R.drawable.syrenia_more);
		imgDrawableMore.setBounds(0, 0, PxUtil.dip2px(this, 8), PxUtil.dip2px(this, 15));// 设置边界
		changerecordsTv.setCompoundDrawables(null, null, imgDrawableMore, null);

		changerecordsTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the abnormal records: an empty change list ignores the click;
				// otherwise the list goes out with type "changeRecords".
				if (enterprise.getChangerecords() != null && enterprise.getChangerecords().size() == 0) {
					return;
				}
				Intent intent = new Intent(BusinessDetailsActivity.this, BusinessAbnormalDetailsActivity.class);
				intent.putExtra("title", "变更信息(" + enterprise.getChangerecords().size() + ")");
				intent.putExtra("type", "changeRecords");
				intent.putExtra("enterprise", (Serializable) enterprise.getChangerecords());
				startActivity(intent);
			}
		});
	}

	/**
	 * 企业员工
	 */
	private void initEmployees() {
		// Each employee becomes one inflated client_item row with the name on top and the job
		// title beneath it.
		layoutEmployees.removeAllViews();
		for (Employees c : enterprise.getEmployees()) {
			View child = getLayoutInflater().inflate(R.layout.client_item, null);
			TextView fullname = (TextView) child.findViewById(R.id.client_fullname);
			TextView conatctname = (TextView) child.findViewById(R.id.client_conatctname);
			fullname.setText(c.getName());
			conatctname.setText(c.getJob_title());
			layoutEmployees.addView(child);
		}
	}

	/**
	 * 合作伙伴
	 */
	private void initPartners() {
		layoutPartners.removeAllViews();
		for (Partners c : enterprise.getPartners()) {
			View child = getLayoutInflater().inflate(R.layout.client_item, null);
			TextView fullname = (TextView) child.findViewById(R.id.client_fullname);
			TextView conatctname = (TextView) child.findViewById(R.id.client_conatctname);
			fullname.setText(c.getName());
			// The stock type fills the second line and also decides below whether the row is
			// clickable.
			conatctname.setText(c.getStock_type());
			// A partner links to its own details unless it is a natural person or an institutional
			// legal person. It also needs a usable identify number (not empty, "&nbsp;" or "-") or
			// one of the types enterprise legal person, subsidiary or parent company.
			if (!"自然人".equals(c.getStock_type())
					&& !"事业法人".equals(c.getStock_type())
					&& (!(TextUtils.isEmpty(c.getIdentify_no()) || c.getIdentify_no().equals("&nbsp;") || c
							.getIdentify_no().trim().equals("-")) || "企业法人".equals(c.getStock_type())
							|| "子公司".equals(c.getStock_type()) || "母公司".equals(c.getStock_type()))) {
				Drawable imgDrawableMore = getResources().getDrawable(R.drawable.syrenia_more);
				imgDrawableMore.setBounds(0, 0, PxUtil.dip2px(this, 8), PxUtil.dip2px(this, 15));// 设置边界
				fullname.setCompoundDrawables(null, null, imgDrawableMore, null);

				// Legal-entity partner types are looked up again by name and other linked partners
				// by identify number. For example, a subsidiary whose identify number is "-" still
				// links, and its tag is its name.
				if ("企业法人".equals(c.getStock_type()) || "子公司".equals(c.getStock_type())
						|| "母公司".equals(c.getStock_type())) {
					fullname.setTag(c.getName());
				} else {
					fullname.setTag(c.getIdentify_no());
				}

				fullname.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens another instance of this screen with the tag as "IdentifyNo", so
						// the partner is loaded through the by-name URLs with a "keyword"
						// parameter.
						Intent intent = new Intent(BusinessDetailsActivity.this, BusinessDetailsActivity.class);
						intent.putExtra("IdentifyNo", (String) v.getTag());
						startActivity(intent);
					}
				});
			}
			layoutPartners.addView(child);
		}
	}

	/**
	 * 基本信息
	 */
	private void initBaseInfo() {
		// Each call rebuilds the whole block; the address row is the only clickable one and opens
		// the address screen with the address and company name.
		layoutBaseInfo.removeAllViews();
		layoutBaseInfo.addView(new AuthenticationTextView(this, "企业名称：", enterprise.getName()));
		layoutBaseInfo.addView(new AuthenticationTextView(this, "公司类型：", enterprise.getEcon_kind()));
		layoutBaseInfo.addView(new AuthenticationTextView(this, "成立日期：", enterprise.getStart_date()));
		layoutBaseInfo.addView(new AuthenticationTextView(this, "注册资金：", enterprise.getRegist_capi()));
		layoutBaseInfo.addView(new AuthenticationTextView(this, "注  册  号：", enterprise.getReg_no()));
		AuthenticationTextView addATV = new AuthenticationTextView(this, "注册地址：", enterprise.getAddress());
		Drawable imgDrawableMore = getResources().getDrawable(R.drawable.syrenia_more);
		imgDrawableMore.setBounds(0, 0, PxUtil.dip2px(this, 8), PxUtil.dip2px(this, 15));// 设置边界
		addATV.getContentTextView().setCompoundDrawables(null, null, imgDrawableMore, null);
		addATV.getContentTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusinessDetailsActivity.this, PerCompAddressActivity.class);
				intent.putExtra("address", enterprise.getAddress());
				intent.putExtra("compName", enterprise.getName());
				startActivity(intent);
			}
		});
		layoutBaseInfo.addView(addATV);
		layoutBaseInfo.addView(new AuthenticationTextView(this, "核准机构：", enterprise.getBelong_org()));
		layoutBaseInfo.addView(new AuthenticationTextView(this, "登记状态：", enterprise.getStatus()));
		layoutBaseInfo.addView(new AuthenticationTextView(this, "法人代表：", enterprise.getOper_name()));
		// The validity period is the start and end joined by " - ", so either value is printed
		// as-is even when it is missing.
		layoutBaseInfo.addView(new AuthenticationTextView(this, "有效期限：", enterprise.getTerm_start() + " - "
				+ enterprise.getTerm_end()));
		layoutBaseInfo.addView(new AuthenticationTextView(this, "经营范围：", enterprise.getScope()));
	}

	private void busDetails(final String id, String compUrl, final String contactInfoUrl) {
		Map<String, String> params = new HashMap<String, String>();
		// The parameter key follows the URL: the by-id detail URL takes "id", and any other URL
		// takes "keyword".
		if (compUrl.equals(BusUrl.DETAILBYID)) {
			params.put("id", id);
		} else {
			params.put("keyword", id);
		}
		params.put("appkey", getString(R.string.nativeQueryKey));
		// The detail and contact requests are sent independently, so either callback may run first
		// and a failure in one does not stop the other.
		BusManageService.getInstance(this).httpDataRequest2Bus(compUrl, params, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject ret) {
				try {
					if (ret == null) {
						// 此处当id和name都没有查到的时候，给出没有查询到的提示
						ToastUtil.showToast(BusinessDetailsActivity.this, 2, "没有找到该企业数据");
						//在查询的过程中，没有找到企业，log记录
						String queryName = enterprise != null ? enterprise.getName() : id;
						BusManageService.getInstance(BusinessDetailsActivity.this).logBuInfoQuery(queryName + "-c", 0L);
						// Closing the screen on a null result means the user never sees an empty
						// details page.
						finish();
					} else {
						Gson gson = new Gson();
						// Parse failures here are caught below and only printed, leaving
						// enterprise unchanged and the sections unfilled.
						enterprise = gson.fromJson(ret.toString(), Enterprise.class);
						
						//这里加入了log功能，在查询过程，查询到了企业详情，返回正确
						BusManageService.getInstance(BusinessDetailsActivity.this).logBuInfoQuery(enterprise.getName() + "-c", 1L);
						
						initView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Map<String, String> params2 = new HashMap<String, String>();// 联系方式请求
		// Repeats the same id-or-keyword choice for the contact request, keyed off the detail URL
		// rather than the contact URL.
		if (compUrl.equals(BusUrl.DETAILBYID)) {
			params2.put("id", id);
		} else {
			params2.put("keyword", id);
		}
		params2.put("appkey", getString(R.string.nativeQueryKey));
		BusManageService.getInstance(this).httpDataRequest2Bus2(contactInfoUrl, params2,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						// A null contact result is ignored, so the contact section keeps whatever
						// it showed before.
						if (ret != null) {
							try {
								Gson gson = new Gson();
								ContactInfoBus contactInfo2Bus = gson.fromJson(ret.toString(), ContactInfoBus.class);
								initContactView(contactInfo2Bus);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 联系方式初始化
	 * 
	 * @param contactInfo2Bus
	 */
	private void initContactView(ContactInfoBus contactInfo2Bus) {
		// Replaces any earlier contact rows with exactly two rows, telephone then email.
		layoutContactInfo.removeAllViews();
		layoutContactInfo.addView(new AuthenticationTextView(this, "电话：", contactInfo2Bus.getTelephone()));
		layoutContactInfo.addView(new AuthenticationTextView(this, "邮箱：", contactInfo2Bus.getEmail()));
	}

	/**
	 * 对外投资列表
	 */
	private void searchInvest() {
		// The second argument "0" is passed to every search in this screen; only the "total" field
		// of the reply is read here.
		BusManageService.getInstance(this).searchInvestListCompany(entID, String.valueOf(0),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							// A missing "total" or a null reply throws inside the try block, and
							// the empty catch leaves the screen unchanged with no message.
							int total = ret.getInt("total");
							if (total == 0) {
								ToastUtil.showToast(BusinessDetailsActivity.this, 2, "没有找到该企业对外投资数据");
							} else {
								Intent intent = new Intent(BusinessDetailsActivity.this, InvestListActivity.class);
								intent.putExtra("keyId", entID);
								// The investment title carries the count, e.g. a total of 4 gives
								// "对外投资(4)", while the list screen itself fetches its rows from
								// keyId.
								intent.putExtra("title", "对外投资(" + total + ")");
								startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 失信信息
	 */
	private void searchException() {
		BusManageService.getInstance(this).searchExceptionListCompany(entID, String.valueOf(0),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							int total = ret.getInt("total");
							if (total == 0) {
								ToastUtil.showToast(BusinessDetailsActivity.this, 2, "没有找到该企业失信信息数据");
							} else {
								Intent intent = new Intent(BusinessDetailsActivity.this,
										BusExceptionListActivity.class);
								intent.putExtra("keyId", entID);
								// Unlike the investment title, this one uses the enterprise name,
								// so it needs the detail request to have succeeded; otherwise the
								// exception is swallowed and no screen opens.
								intent.putExtra("title", "" + enterprise.getName());
								startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 法院判决信息
	 */
	private void searchLawsuit() {
		BusManageService.getInstance(this).searchLawsuitListCompany(entID, String.valueOf(0),
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							int total = ret.getInt("total");
							if (total == 0) {
								// A zero total shows a toast instead of opening an empty lawsuit
								// list.
								ToastUtil.showToast(BusinessDetailsActivity.this, 2, "没有找到该企业法院判决信息");
							} else {
								Intent intent = new Intent(BusinessDetailsActivity.this, LawsuitListActivity.class);
								intent.putExtra("keyId", entID);
								// The lawsuit list also gets the enterprise name as its title and
								// the same entID used to start this screen.
								intent.putExtra("title", "" + enterprise.getName());
								startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});
	}
}
