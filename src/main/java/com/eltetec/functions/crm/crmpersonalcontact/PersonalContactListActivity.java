/*
 * Shows the user's personal contacts in a list and lets them add new ones by card scan, by picking
 * a card photo, by manual entry or by choosing from the phone's contacts. onCreate runs initView
 * before load, because load reads the search box and list view that initView looks up. load builds
 * a new list and adapter each time, and the adapter reads pages of contacts from the local entity
 * store through a DbSynchronizeHandler. Each child screen is started for a result;
 * onActivityResult then either reruns the offline search or rebuilds the adapter through load.
 * Picking several phone contacts sends one add request per contact, and addUser tallies the
 * replies in shared counters until the batch is done. Pull-to-refresh downloads all contacts from
 * the server and then reruns the search.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import com.bradatro.oa.model.MyDialogContact;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.PersonalContactSPUtil;
import com.eltetec.res.R;
import com.eltetec.services.businesscard.BusCardScanActivity;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人名片夹列表界面
 */
public class PersonalContactListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Request code for the manual and card-photo add screens; a RESULT_OK under this code rebuilds
     * the whole list through load.
     */
    public static final int ADD_PERSONAL_CONTACT_SUCCESS = 1002;
    
    /**
     * Request code the adapter uses when it opens a contact's details; a RESULT_OK under it reruns
     * the current search, the same as a finished card scan (request code 11).
     */
    public static final int REF_VIEW = 3004;
	/**
	 * 下拉刷新
	 */
	private SwipeRefreshLayout swipeRefreshLayout;

    /** 列表视图对象 */
    private ListView mListView;

    /** 数据集 */
    private ArrayList<CrmPersonalContact> mData;

    /** EditText控件 */
    private EditText mEditTextSearch;

    /** ImageView控件 */
    private ImageView mImgSearch;

    /**
     * Created anew for each batch add, then closed by addUser once every reply is counted, or in
     * loadPersonalContacts if sending the batch throws.
     */
    private ImProgressDialog imProgressDialog;
    
    /**
     * Reset to zero at the start of each batch; addUser compares their sum with the batch size to
     * know when every reply has arrived.
     */
    private int contactAddSuccCount;
    private int contactAddFailCount;
    /** 个人联系人的适配器 */
    private PersonalContactListAdapter personalContactListAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_im);
        // Must follow initView, since load reads mEditTextSearch and attaches the adapter to
        // mListView.
        initView();
        load(); //加载个人名片夹列表
    }

    /**
     * 添加联系人的提示框
     */
    protected void addFriendDialog() {
        // Each menu item starts a child screen for a result, with a request code that
        // onActivityResult handles: 11 for scan, 2003 for photo, ADD_PERSONAL_CONTACT_SUCCESS for
        // manual entry and 1001 for phone contacts.
        List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();
        items.add(new ImageTextBaseDialog.Item(getResources().getString(R.string.card_scan), R.drawable.card_scan_new, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PersonalContactListActivity.this, BusCardScanActivity.class);
                intent.putExtra("startActivityType", CardScanStartActivityType.MyContact.name());
                startActivityForResult(intent, 11);
            }
        }));
        //从相册里添加
        items.add(new ImageTextBaseDialog.Item(getString(R.string.local_card), R.drawable.picture_recognition, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PersonalContactListActivity.this, PhotoSelectActivity.class);
                // Only one photo may be picked; the result handler acts only when exactly one path
                // comes back.
                intent.putExtra("maxCount", 1);
                startActivityForResult(intent, 2003);
            }
        }));

        items.add(new ImageTextBaseDialog.Item(getString(R.string.cus_add_contact_input), R.drawable.add_on_handle, new View.OnClickListener() {
            public void onClick(View v) {
            	// An empty contact is wrapped so that the add screen opens with a blank form.
            	BeanBindObject bo = new BeanBindObject(new CrmPersonalContact());
            	Intent it = new Intent(PersonalContactListActivity.this, PersonalContactAddActivity.class);
    			it.putExtra("binding_object_extra", bo);
    			startActivityForResult(it, ADD_PERSONAL_CONTACT_SUCCESS);
            }
        }));
        
        items.add(new ImageTextBaseDialog.Item(getString(R.string.cus_add_contact_box), R.drawable.add_by_phone, new View.OnClickListener() {
            public void onClick(View v) {
            	try {
					Intent intent = new Intent(PersonalContactListActivity.this, ContactsListActivity.class);
				    Bundle bundle = new Bundle();
				    // An empty selection is passed so that the picker opens with nothing checked.
				    ArrayList<MyDialogContact> userCheckedList = new ArrayList<MyDialogContact>();
				    bundle.putSerializable("selectList", userCheckedList);
				    intent.putExtras(bundle);
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }));
        ImageTextBaseDialog picSchooseMenu = new ImageTextBaseDialog(PersonalContactListActivity.this, 4);
        picSchooseMenu.createItems(items).showN();
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            /** 扫描名片成功 */
            case 11:
            // A scan result (11) falls through to here, so both it and a details result rerun the
            // search without building a new adapter.
            case REF_VIEW:
            	doSearch();
            	break;
            case ADD_PERSONAL_CONTACT_SUCCESS:
            	load();
            	break;
            case 2003:
            	if (data != null && data.getStringArrayListExtra("img_select") != null) {
	            	ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
	                if (imgList != null && imgList.size() == 1) {
	                	// The chosen photo path goes to the card-scan add screen, whose result
	                	// comes back as ADD_PERSONAL_CONTACT_SUCCESS.
	                	startCodeScan2BCR(imgList.get(0));
	                }
            	}
            	break;
            case 1001:
        		try {
                	ArrayList<MyDialogContact> tempList = (ArrayList<MyDialogContact>) data.getSerializableExtra("selectList");
                	// One picked contact opens the add screen prefilled so the user can edit it
                	// before saving, while two or more are posted straight to the server by
                	// loadPersonalContacts; an empty list does nothing.
                	if (tempList != null && tempList.size() == 1) {
                		MyDialogContact item = tempList.get(0);
                		CrmPersonalContact personalContact = new  CrmPersonalContact();
        				personalContact.setName(item.getcName());
        				personalContact.setMobile(item.getMobileNum());
        				// The picked number fills both mobile and phone, and sex defaults to male;
        				// loadPersonalContacts fills the same fields the same way.
        				personalContact.setPhone(item.getMobileNum());
        				personalContact.setSex(SexEnum.Male);
        				BeanBindObject bo = new BeanBindObject(personalContact);
        				Intent it = new Intent(PersonalContactListActivity.this, PersonalContactAddActivity.class);
        				it.putExtra("binding_object_extra", bo);
        				startActivityForResult(it, ADD_PERSONAL_CONTACT_SUCCESS);
                		break;
                	} else if (tempList != null && tempList.size() > 1){
                		loadPersonalContacts(tempList);
                	}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		break;
            default:
                break;
            }
        }
    }
    
    /**
     * 打开名片识别的新增界面
     * @param cardScanImgPath 名片图片路径
     */
    private void startCodeScan2BCR(String cardScanImgPath) {
    	// A null path starts nothing.
    	if (cardScanImgPath != null) {
    		
    		Intent it = new Intent(PersonalContactListActivity.this, PersonalContactAddCardScanActivity.class);
    		it.putExtra("cardPath", cardScanImgPath);
    		it.putExtra("startActivityType", CardScanStartActivityType.MyContact.name());
			startActivityForResult(it, ADD_PERSONAL_CONTACT_SUCCESS);
    	}
    }

    private void loadPersonalContacts(final ArrayList<MyDialogContact> tempList) {
    	imProgressDialog = new ImProgressDialog(this, getResources().getString(R.string.loading));
    	// The dialog cannot be cancelled and the back key is consumed, so it stays up until
    	// addUser has counted every reply.
    	imProgressDialog.setCancelable(false);
    	imProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
    	imProgressDialog.show();
    	// The counters are cleared before any request goes out, so callbacks from this batch start
    	// from zero.
    	contactAddSuccCount = 0;
    	contactAddFailCount = 0;
    	try {
    		// Requests go out without waiting for one another, so replies can arrive in any order;
    		// each callback reports to addUser with the full batch size.
    		for (MyDialogContact item : tempList) {
        		CrmPersonalContact personalContact = new  CrmPersonalContact();
        		personalContact.setName(item.getcName());
        		personalContact.setMobile(item.getMobileNum());
        		personalContact.setPhone(item.getMobileNum());
        		personalContact.setSex(SexEnum.Male);
        		
        		JSONObject parms = PersonalContactService.newInstance(this).entity2Json(personalContact);
        		Invoke invoke = new Invoke(this);
        		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContact, parms, new SuccessCallback<JSONObject>() {
    				public void onResult(JSONObject ret) {
    					try {
    						boolean success = ret.getBoolean("success");
    						// A reply counts as a success only if it says success and its messages
    						// object has an id; only then is the returned contact stored locally.
    						if (success && ret.getJSONObject("messages").has("id")) {
        						JSONObject data = ret.getJSONObject("messages");
        						CrmPersonalContact c = PersonalContactService.newInstance(PersonalContactListActivity.this).json2Entity(data);
        						application.getEntityManager().persist(c);
    							addUser(success, tempList.size());
    						} else {
    							addUser(false, tempList.size());
    						}
    					} catch (Exception e) {
    						Logger.e(e.getMessage(), e);
    						addUser(false, tempList.size());
    					}
    				}
    			}, new FailureCallback() {
	    			public void onFailure(Throwable e) {
	    				addUser(false, tempList.size());
	    			}
    			});
        	}
    	} catch (Exception exception) {
			// If building or sending the requests throws, the dialog is closed here rather than
			// through addUser.
			imProgressDialog.dismissD();
		}
	}
    
    /**
     * For example, with a batch of 3 where two replies succeed and one fails, the third call sees
     * 2 + 1 == 3, closes the progress dialog, shows the failure count in a notice and reloads the
     * list.
     */
    private void addUser(boolean success, int size) {
    	try {
			if (success) {
				contactAddSuccCount++;
			} else {
				contactAddFailCount++;
			}
			// The check is for equality, so the batch finishes only on the reply that brings the
			// count exactly to size.
			if ((contactAddSuccCount + contactAddFailCount) == size) {
				imProgressDialog.dismissD();
				if (contactAddFailCount == 0) {
					ToastUtil.showToast(PersonalContactListActivity.this, 1,  getResources().getString(R.string.add_contact_success));
					load();
				} else {
					initDialogView(contactAddFailCount + "个联系人新增失败");
					load();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Shows msg in a notice that has only a confirm button, which dismisses it.
     */
    public void initDialogView(String msg) {
    	final CustomDialog dialogView = new CustomDialog(this, R.layout.dialog_view, R.style.Transparent);
    	dialogView.setCanceledOnTouchOutside(true);
    	dialogView.setTitle("提示");
    	dialogView.getTextTitle().setText(msg);
    	dialogView.setCancelable(false);
    	dialogView.showD();
    	dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (dialogView != null && dialogView.isShowing()) {
    				dialogView.dismiss();
    			}
    		}
    	});
    	dialogView.getBtnCancel().setVisibility(View.GONE);
    }

    /**
     * 加载数据
     */
    private void load() {
    	JSONObject params = new JSONObject();
		// The trimmed search-box text is sent to the adapter as the "search" parameter.
		JsonUtil.setString(params, "search", mEditTextSearch.getText().toString().trim());
    	// synchronizeObject turns server JSON into contacts, appends them to mData and stores them
    	// locally only while online search is on; getLocalData reads one page of local contacts
    	// for the adapter.
    	DbSynchronizeHandler handler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				PersonalContactService service = PersonalContactService.newInstance(PersonalContactListActivity.this);
				ArrayList<CrmPersonalContact> list = service.getPersonalContactList(jsonArray);
				if (list != null) {
					// mData is the same list instance the adapter was given, so rows added here
					// are what the adapter finds by position.
					mData.addAll(list);
				}
				if (personalContactListAdapter.isOnLineSearch()) {
					service.savePersonalContactList(list);
				}
			}
			@Override
			public JSONArray getLocalData(Activity activity, JSONObject parms, int start, int limit) {
				JSONArray locArr = new JSONArray();
				String where = null;
				Object[] value = null;
				try {
					// Without a "name" key there is no filter, so every local contact is returned.
					if (parms != null && parms.has("name")) {
						where = "NAME like ? ";
						value = new Object[] { "%" + parms.getString("name") + "%"};
					}
					// Contacts come newest first and are paged by start and limit.
					List<CrmPersonalContact> list = application.getEntityManager().query(
							CrmPersonalContact.class, where, value, "CREATE_TIME DESC ", start, limit);
					locArr = PersonalContactService.newInstance(PersonalContactListActivity.this).getPersoanalContactJsonArr(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the query or conversion throws, locArr is still the empty array it started
				// as, so that page shows no rows.
				return locArr;
			}
		};
		
        // A new list and a new adapter replace the old ones, so earlier rows are dropped and
        // loading starts again from the first page.
        mData = new ArrayList<CrmPersonalContact>();

        personalContactListAdapter = new PersonalContactListAdapter(PersonalContactListActivity.this, mData, mListView, handler, CmdUrl.psnGetPersonalContacts, params);
        personalContactListAdapter.setOnLineSearch(false); //关闭在线搜索
        personalContactListAdapter.setWork(false);
        mListView.setAdapter(personalContactListAdapter);
        // The adapter also serves as the scroll listener, which drives its lazy loading, and as
        // the row-click listener.
        mListView.setOnScrollListener(personalContactListAdapter);
        mListView.setOnItemClickListener(personalContactListAdapter);

    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView textTitle = (TextView) findViewById(R.id.syrenia_topview_title);
        textTitle.setText(getResources().getString(R.string.personal_contact));
        TextView textBtnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        textBtnOk.setText("新增");
        // This looks up the same view as textBtnOk, so the "新增" button is the one that opens the
        // add menu.
        TextView btnTopViewCreate = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		// Pulling down calls onRefresh on this activity.
		swipeRefreshLayout.setOnRefreshListener(this);
		// 设置下拉刷新的样式
		swipeRefreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
        btnTopViewCreate.setVisibility(View.VISIBLE);
        btnTopViewCreate.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
                addFriendDialog();
            }
        });
        mEditTextSearch = (EditText) findViewById(R.id.syrenia_search_box_input);
        mEditTextSearch.setHint(getResources().getString(R.string.search_contact));
        mImgSearch = (ImageView) findViewById(R.id.syrenia_search_box_img);
        mImgSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	doSearch();
            }
        });
        mListView = (ListView) findViewById(R.id.customer_im_listView);
    }

    //查询方法
    protected void doSearch() {
    	// The shared list is cleared first so that search results replace the old rows instead of
    	// being appended to them; this needs load to have already set mData and the adapter.
    	mData.clear();
		String input = mEditTextSearch.getText().toString();
		// The raw text is passed here without the trim that load applies.
		personalContactListAdapter.searchOffLine(input);
    }

	@Override
	public void onRefresh() {
		// On success the sync is recorded through PersonalContactSPUtil, the spinner stops and the
		// search reruns; on failure a toast is shown and the spinner stops without reloading.
		PersonalContactService.newInstance(this).downloadAllPersonalContacts(new SuccessCallback<String>() {

			@Override
			public void onResult(String ret) {
				PersonalContactSPUtil spUtil = new PersonalContactSPUtil(PersonalContactListActivity.this);
				spUtil.finishSaveContact("手动同步联系人成功");
				ToastUtil.showToast(PersonalContactListActivity.this, getResources().getString(R.string.refresh_succeed));
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
				doSearch();
			}
			
		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable t) {
				ToastUtil.showToast(PersonalContactListActivity.this, getResources().getString(R.string.refresh_fail), t);
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
			
		}, getResources().getString(R.string.download_all_contact));

	}

}
