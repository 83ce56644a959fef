/*
 * Hosts three tabs (customers, contact names and follow-up records) under a top bar whose menu
 * icon opens a dialog for adding a contact by scanning a card, by picking an album image, or by
 * typing it in. Each choice launches another screen with startActivityForResult. A successful
 * return under 1002 or 2001 asks every tab fragment that implements FragmentUpdate to refresh. A
 * return under 2003 passes the single picked image on to card recognition, which reports back
 * under 2001. The refresh does nothing until supplyTabs has stored the tab list, and the activity
 * stored by initTopView is the context for every intent and for the dialog.
 */
package com.eltetec.functions.crm;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.entity.CrmContact;
import com.eltetec.functions.FragmentUpdate;
import com.eltetec.functions.crm.crmcontact.ContactAddAActivity;
import com.eltetec.functions.crm.crmcontact.CusContactListImActivity;
import com.eltetec.functions.crm.crmfollowup.HisFollowActivity;
import com.eltetec.functions.crm.crmpersonalcontact.CardScanStartActivityType;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactAddCardScanActivity;
import com.eltetec.functions.crm.customer.CustomerActivity;
import com.eltetec.res.R;
import com.eltetec.services.businesscard.BusCardScanActivity;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.activitys.BaseFragmentActivity;
import com.eltetec.widgets.activitys.TabInfo;
import com.eltetec.widgets.crm.ui.BeanBindObject;

import java.util.ArrayList;
import java.util.List;

public class MyCustomerMainFragment extends BaseFragmentActivity {
	/**
	 * The same list object given to supplyTabs, not a copy, so the refresh loop sees whatever
	 * fragment each TabInfo holds when a result arrives; null until supplyTabs runs.
	 */
	private List<TabInfo> tabs;
	/**
	 * Activity received in initTopView(BaseFragmentActivity); used as the context for each
	 * launched intent and for the add-contact dialog.
	 */
	private BaseFragmentActivity mActivity;

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Tabs are registered in display order with ids 0, 1 and 2.
		tabs.add(new TabInfo(0, getString(R.string.customer), CustomerActivity.class));
		tabs.add(new TabInfo(1, getString(R.string.followup_contactname), CusContactListImActivity.class));
		tabs.add(new TabInfo(2, getString(R.string.followup_record), HisFollowActivity.class));
		this.tabs = tabs;
		return 0;
	}
	
	@Override
	protected void initTopView(BaseFragmentActivity activity) {
		// The layout must be set before initTopView() runs, because findViewById only searches the
		// current content view and would find no top-bar views otherwise.
		setContentView(R.layout.activity_default_fragment_to_imgtop);
		this.mActivity = activity;
		initTopView();
	}
	
    /**
     * Sets a fixed title, wires the menu icon to addContactDialog() and the back icon to finish().
     */
    private void initTopView() {
    	TextView txtTitle = (TextView)findViewById(R.id.topbar_title);
    	txtTitle.setVisibility(View.VISIBLE);
    	txtTitle.setText("我的客户");
    	ImageView topBar = (ImageView)findViewById(R.id.topbar_menu);
    	topBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addContactDialog();
			}
		});
		findViewById(R.id.topbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Cancelled returns are ignored for every request code.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1002:
			case 2001:{
				// 有增加、修改客户信息 请求方法执行更新动作
				try {
					if (tabs == null) {
						return;
					}
					
					for (TabInfo info : tabs) {
						// A null fragment or one that does not implement FragmentUpdate fails the
						// instanceof test and is skipped. An exception thrown by one refresh is
						// swallowed by the surrounding try and ends the loop, so later tabs are
						// not refreshed.
						if((info == null && info.fragment != null) || !(info.fragment instanceof FragmentUpdate))
							continue;
						
						FragmentUpdate fragmentNotfi = (FragmentUpdate)info.fragment;
						fragmentNotfi.viewUpdate();
						
					}
				} catch (Exception e) {
				}
				break;
			}
			case 2003: {
				// 从相册选取了一张名片图片，进行识别
				try {
					if (data != null) {
						if (data.getStringArrayListExtra("img_select") != null) {
							ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
							// Only a selection of exactly one image goes on to recognition; an
							// empty or multi-image selection is dropped without notice.
							if (imgList != null && imgList.size() == 1) {
								startCodeScan2BCR(imgList.get(0));
							}
						}
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Offers three entries in the order card scan, album image, manual entry. Card scan and manual
	 * entry report back under 2001. The album entry reports under 2003 and then, through
	 * startCodeScan2BCR, under 2001 as well, so every path ends in the same tab refresh.
	 */
	protected void addContactDialog() {
		List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(getResources().getString(R.string.card_scan), R.drawable.card_scan_new,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//拍名片
						Intent intent = new Intent(mActivity, BusCardScanActivity.class);
						// Sends the MyCustomerContact name as a string extra, the same value
						// startCodeScan2BCR sends, so both recognition paths launch with identical
						// type information.
						intent.putExtra("startActivityType", CardScanStartActivityType.MyCustomerContact.name());
						startActivityForResult(intent, 2001);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(getString(R.string.local_card), R.drawable.picture_recognition,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//本地相册
						Intent intent = new Intent(mActivity, PhotoSelectActivity.class);
						// Limits the picker to one image, matching the single-image check in
						// onActivityResult.
						intent.putExtra("maxCount", 1);
						startActivityForResult(intent, 2003);
					}
				}));
		items.add(new ImageTextBaseDialog.Item(getString(R.string.cus_add_contact_input), R.drawable.add_on_handle,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//手动输入
						try {
							// A new, blank CrmContact wrapped in BeanBindObject is passed under
							// binding_object_extra, so the entry screen starts from an empty
							// contact.
							CrmContact customer = new CrmContact();
							BeanBindObject bo = new BeanBindObject(customer);
							Intent it = new Intent(mActivity, ContactAddAActivity.class);
							it.putExtra("binding_object_extra", bo);
							startActivityForResult(it, 2001);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
		
		new ImageTextBaseDialog(mActivity, 3).createItems(items).showN();
	}
	
	/**
	 * 识别个人通讯录名片
	 *
	 * @param cardScanImgPath
	 */
	private void startCodeScan2BCR(String cardScanImgPath) {
		// A null path launches nothing and no result will arrive.
		if (cardScanImgPath != null) {
			Intent it = new Intent(mActivity, PersonalContactAddCardScanActivity.class);
			it.putExtra("cardPath", cardScanImgPath);
			it.putExtra("startActivityType", CardScanStartActivityType.MyCustomerContact.name());
			startActivityForResult(it, 2001);
		}
	}
}
