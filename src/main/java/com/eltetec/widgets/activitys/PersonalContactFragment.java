/*
 * Shows the user's personal contacts in a paged, searchable list, with a grid of shortcut tiles
 * and a search box in the list header, and offers four ways to add contacts. onCreateView inflates
 * the layout once, wires the list and pull-to-refresh, and adds the header. initData builds the
 * tiles and calls load, which creates the adapter over mData. The adapter is fed by a handler that
 * reads the local database and turns JSON pages into entities. Add flows come back through
 * onActivityResult by request code. Importing several phone contacts sends one server call each
 * and counts the answers in addUser until the batch is done.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.groupchat.GroupListActivity;
import com.eltetec.chat.publicaccount.PublicAccountListActivity;
import com.eltetec.db.PersistException;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.entity.SexEnum;
import com.eltetec.functions.crm.PersonalContactService;
import com.eltetec.functions.crm.crmpersonalcontact.CardScanStartActivityType;
import com.eltetec.functions.crm.crmpersonalcontact.ContactsListActivity;
import com.bradatro.oa.model.MyDialogContact;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactAddActivity;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactAddCardScanActivity;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactBaseDetailsActivity;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactListAdapter;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactListGroupActivity;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.PersonalContactSPUtil;
import com.eltetec.functions.newfriend.NewContactActivity;
import com.eltetec.res.R;
import com.eltetec.services.businesscard.BusCardScanActivity;
import com.eltetec.services.businesscard.HWCloudBack;
import com.eltetec.services.businesscard.HWCloudResultInfo;
import com.eltetec.services.businesscard.HWCloudService;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.contact.ContactListener;
import com.eltetec.services.contact.ContactService;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.album.photoselect.PhotoSelectActivity;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.ImProgressDialog;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.LazyFragment;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.MessageUnreadGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalContactFragment extends LazyFragment implements ContactListener,SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Stored in onAttach and used as the context for intents, adapters and dialogs; the detail
	 * screen is started on it rather than on the fragment.
	 */
	private Activity mActivity;
	private View mainView;
	private ListView mListView;
	private EditText mEditTextSearch;
	private ImageView mImgSearch;
	/**
	 * Row data shared with the adapter. load replaces it with a new list, doSearch clears it in
	 * place, and synchronizeObject appends each page. Index i shows at list position i+1 because
	 * of the header.
	 */
	private ArrayList<CrmPersonalContact> mData;
	private PersonalContactListAdapter personalContactListAdapter;
	/**
	 * Per-batch tallies for the bulk import. loadPersonalContacts resets them, and addUser
	 * compares their sum with the batch size.
	 */
	private int contactAddSuccCount;
	private int contactAddFailCount;
	/**
	 * One dialog per import batch. It is closed by addUser when every request has answered, or by
	 * the catch in loadPersonalContacts.
	 */
	private ImProgressDialog imProgressDialog;
	private EltetecApplication application;
	private SwipeRefreshLayout mSwipeLayout;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity=activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (EltetecApplication) getActivity().getApplication();
		// Registered here and removed in onDestroy, so onFriendsChanged can rebuild the shortcut
		// grid for as long as the fragment exists.
		application.getContactService().addContactListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		application.getContactService().removeContactListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached. On later calls the same view is returned without inflating
		// again, so the header is added to the list only once.
		if(mainView==null){
			mainView = inflater.inflate(R.layout.activity_customer_im_2_main, null);
			// Must run before the header is added, because it assigns mListView.
			initView();
			//添加搜索
	        topView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_roster_topview, null);
		    mEditTextSearch = (EditText) topView.findViewById(R.id.syrenia_search_box_input);
		    mEditTextSearch.setHint(getResources().getString(R.string.search_contact));
		    mImgSearch = (ImageView) topView.findViewById(R.id.syrenia_search_box_img);
			mImgSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doSearch();
				}
			});
			// The header is added as not selectable before load sets the adapter, which shifts
			// every contact row down by one position.
			mListView.addHeaderView(topView, null, false);//在listview添加头
		    super.bindData();
		}
		return mainView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mainView != null) {
			((ViewGroup) mainView.getParent()).removeView(mainView);
		}
	}
	
	@Override
	protected void initData() {
		// Builds the tiles first, then load, which reads mEditTextSearch; both depend on
		// onCreateView having created topView and the search box.
		initTopViews();
		load();//获取联系人并添加到listview
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilt on every start so the new-contact badge reflects rows read elsewhere while this
		// screen was hidden.
		initTopViews();
	}
	private View topView = null;
	/**
	 * Builds five tiles, each opening another screen. Only the last one carries a count, the
	 * number of unread new-friend rows. A fresh adapter is set on each call, so repeated calls
	 * replace rather than append tiles.
	 */
	public void initTopViews(){
		GroupMemberGridView gridView = (GroupMemberGridView)topView.findViewById(R.id.send_gridView);
		gridView.setNumColumns(5);
		List<MessageUnreadGridAdapter.UnreadItem> mDatas = new ArrayList<MessageUnreadGridAdapter.UnreadItem>();
		mDatas.add(new MessageUnreadGridAdapter.UnreadItem(0, getResources().getString(R.string.my_group), R.drawable.rost_top_item_group, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, GroupListActivity.class);
                startActivity(intent);
            }
        }));
		mDatas.add(new MessageUnreadGridAdapter.UnreadItem(0,getResources().getString(R.string.personal_contact_group),R.drawable.group_top_menu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, PersonalContactListGroupActivity.class);
                startActivity(intent);
            }
        }));
		mDatas.add(new MessageUnreadGridAdapter.UnreadItem(0, getResources().getString(R.string.gx_good_friends), R.drawable.rost_top_item_company, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ContactActivity.class);
                startActivity(intent);
            }
        }));
		mDatas.add(new MessageUnreadGridAdapter.UnreadItem(0, getResources().getString(R.string.public_account), R.drawable.public_account_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, PublicAccountListActivity.class);
                startActivity(intent);
            }
        }));
		int unRead = 0;
		try {
			// Counts ImNewFriend rows whose UN_READ column matches 1. If the query throws
			// PersistException, the badge stays at 0.
			unRead = application.getEntityManager().count(ImNewFriend.class, QueryWhereUtil.toWhereClause("UN_READ"), new Object[] { 1 });
		} catch (PersistException e) {
			e.printStackTrace();
		}
		mDatas.add(new MessageUnreadGridAdapter.UnreadItem(unRead, getResources().getString(R.string.new_contact), R.drawable.rost_top_item_newfriend, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, NewContactActivity.class);
                startActivity(intent);
            }
        }));
		gridView.setAdapter(new MessageUnreadGridAdapter(mActivity,mDatas));
	}
	@Override
	public void onRefresh() {
		// Downloads every personal contact from the server. On success it records completion
		// through PersonalContactSPUtil, shows a toast and reruns the offline search with the
		// current text. Both success and failure stop the refresh spinner, so it never stays
		// spinning after a reply.
		PersonalContactService.newInstance(getActivity()).downloadAllPersonalContacts(new SuccessCallback<String>() {
			@Override
			public void onResult(String ret) {
				new PersonalContactSPUtil(getActivity()).finishSaveContact("手动同步联系人成功");
				ToastUtil.showToast(getActivity(), getResources().getString(R.string.refresh_succeed));
				// Rebuilds the visible rows from the freshly downloaded data, keeping whatever
				// text is in the search box.
				doSearch();
				if (mSwipeLayout != null) {
					mSwipeLayout.setRefreshing(false);
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				ToastUtil.showToast(getActivity(), getResources().getString(R.string.refresh_fail),e);
				if (mSwipeLayout != null) {
					mSwipeLayout.setRefreshing(false);
				}
			}
		}, getResources().getString(R.string.download_all_contact));
	}
	
	@Override
	public void onFriendsChanged(ContactService service) {
		initTopViews();
	}

	private void initView() {
		initTop();
		mListView = (ListView) mainView.findViewById(R.id.customer_im_listView);
		mSwipeLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.id_swipe_ly);
		// The fragment itself handles the pull gesture through onRefresh.
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
	}

	private void initTop() {
		TextView txtTitle = (TextView) mainView.findViewById(R.id.topbar_title);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(getString(R.string.personal_contact1));
		
		ImageView topBar= ((ImageView)mainView.findViewById(R.id.topbar_menu));
		topBar.setVisibility(View.VISIBLE);
		topBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top-bar menu icon opens the four add options.
				addFriendDialog();
			}
		});
		mainView.findViewById(R.id.topbar_back).setVisibility(View.GONE);
	}
	/**
	 * Creates a new mData list, a handler and a new adapter on every call, discarding the previous
	 * ones. It runs on first show, after a single add (1002) and when a bulk import ends.
	 */
	private void load(){
		JSONObject params = new JSONObject();
		// The text is trimmed here; doSearch passes the box's text as typed.
		JsonUtil.setString(params, "search",mEditTextSearch.getText().toString().trim());
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {

			@Override
			public void synchronizeObject(JSONArray data) {
				PersonalContactService personalContactSubscriber = PersonalContactService.newInstance(mActivity);
				ArrayList<CrmPersonalContact> list = personalContactSubscriber.getPersonalContactList(data);
				if (list != null) {
					mData.addAll(list);
				}
				if (personalContactListAdapter.isOnLineSearch()) {
					personalContactSubscriber.savePersonalContactList(list);//存储个人联系人
				}

			}
			
			@Override
            public JSONArray getLocalData(Activity context, JSONObject parms, int offset, int size){
                JSONArray arr = new JSONArray();
                List<CrmPersonalContact> list = null;
                try {
                    String where = null;
                    Object[] value = null;
                    if (parms != null) {
                        if (parms.has("name")) {
                            where = "NAME like ? ";
                            value = new Object[] { "%"+parms.getString("name")+"%"};
                        }
                    }
                    list = (List<CrmPersonalContact>) application.getEntityManager().query(CrmPersonalContact.class, where, value,"CREATE_TIME DESC ",offset,size);
                    arr = PersonalContactService.newInstance(mActivity).getPersoanalContactJsonArr(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return arr;
            }
		};
		
		mData = new ArrayList<CrmPersonalContact>();
		personalContactListAdapter = new PersonalContactListAdapter(mActivity, mData, mListView, handler, CmdUrl.psnGetPersonalContacts, params);
		personalContactListAdapter.setOnLineSearch(false);
		personalContactListAdapter.setWork(false);
		mListView.setAdapter(personalContactListAdapter);
		mListView.setOnScrollListener(personalContactListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The list has a non-clickable search header at position 0, so list position 1
				// maps to mData index 0; drop the header and this offset must go too. A row past
				// the end of mData is ignored.
				if (position < 1 || mData.size() < position) {
					return;
				}
				CrmPersonalContact item = mData.get(position-1);//位置根据有头部搜索框发生改变
				Intent intent = new Intent(mActivity,PersonalContactBaseDetailsActivity.class);
				if (item != null) {
					intent.putExtra("id", item.getId());
					// Started on the host activity rather than the fragment, so the result first
					// reaches the activity's onActivityResult. The 3004 case below also covers the
					// add screen opened by startCodeScan.
					mActivity.startActivityForResult(intent, 3004);
				}
			}
		});
	}
	/**
	 * mData is cleared first so the new search does not append to old rows. It needs load to have
	 * run, since mData and the adapter are created there.
	 */
	protected void doSearch() {
		mData.clear();//清除之前的数据
		String input = mEditTextSearch.getText().toString();
		personalContactListAdapter.searchOffLine(input);
	}

	/**
	 * Each option starts a screen for a result with its own request code: 11 card camera scan,
	 * 2003 album photo, 1002 manual entry, 1001 phone contacts picker. onActivityResult dispatches
	 * on these codes.
	 */
	protected void addFriendDialog() {
		List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(getResources().getString(
				R.string.card_scan), R.drawable.card_scan_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						BusCardScanActivity.class);
				intent.putExtra("startActivityType",
						CardScanStartActivityType.MyContact.name());
				startActivityForResult(intent, 11);
			}
		}));
    	
		//本地相册选图
		items.add(new ImageTextBaseDialog.Item(getString(R.string.local_card),R.drawable.picture_recognition,new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		 Intent intent = new Intent(mActivity, PhotoSelectActivity.class);
                 // Limits the album pick to one image; the 2003 branch acts only on a list of
                 // exactly one path.
                 intent.putExtra("maxCount", 1);//单选
                 startActivityForResult(intent, 2003);
        	}
		}));
		items.add(new ImageTextBaseDialog.Item(getString(R.string.cus_add_contact_input), R.drawable.add_on_handle,
		        new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
				// An empty contact is bound so the add screen starts with blank fields; its 1002
				// result triggers load.
				BeanBindObject bo = new BeanBindObject(new CrmPersonalContact());
				Intent it = new Intent(mActivity, PersonalContactAddActivity.class);
				it.putExtra("binding_object_extra", bo);
				startActivityForResult(it, 1002);
		    }
		}));
		items.add(new ImageTextBaseDialog.Item(getString(R.string.cus_add_contact_box), R.drawable.add_by_phone,
			        new View.OnClickListener() {
			    @Override
				public void onClick(View v) {
			            try {
			            	Intent intent = new Intent(mActivity, ContactsListActivity.class);
			            	Bundle bundle = new Bundle();
			            	// Passes an empty selection so the picker opens with nothing
			            	// preselected.
			            	bundle.putSerializable( "selectList",new ArrayList<Object>());
			            	intent.putExtras(bundle);
			            	startActivityForResult(intent, 1001);
						} catch (Exception e) {
							e.printStackTrace();
						}
			    }
		}));
		new ImageTextBaseDialog(mActivity,4).createItems(items).showN();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out, is ignored for every
		// request code.
		if (resultCode == Activity.RESULT_OK) {
			CrmPersonalContact personalContact=null;
			switch (requestCode) {
			// With exactly one picked contact, a prefilled contact (the number in both mobile and
			// phone, sex Male) opens the add screen as 1002 so the user can edit it before saving.
			// With two or more, for example 3, all are sent to the server at once by
			// loadPersonalContacts. A null or empty list does nothing, and a null data intent
			// throws into the catch.
			case 1001:
				try {
					ArrayList<MyDialogContact> tempList = (ArrayList<MyDialogContact>) data.getSerializableExtra("selectList");
					if (tempList != null && tempList.size() == 1) {
						MyDialogContact item =tempList.get(0);
						personalContact = new CrmPersonalContact();
						personalContact.setName(item.getcName());
						personalContact.setMobile(item.getMobileNum());
						personalContact.setPhone(item.getMobileNum());
						personalContact.setSex(SexEnum.Male);
						BeanBindObject bo = new BeanBindObject(personalContact);
						Intent it = new Intent(getActivity(), PersonalContactAddActivity.class);
						it.putExtra("binding_object_extra", bo);
						startActivityForResult(it, 1002);
					} else if(tempList != null && !tempList.isEmpty()){
						loadPersonalContacts(tempList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1002:
				// A new contact was saved, so the list is rebuilt from scratch.
				load();
				break;
			case 11:
				doSearch();
				break;
			case 2003:
				// A single picked image opens the card-recognition add screen, whose 1002 result
				// in turn reloads the list.
				if (data != null && data.getStringArrayListExtra("img_select") != null) {
					ArrayList<String> imgList = data.getStringArrayListExtra("img_select");
					if(imgList!=null&&imgList.size()==1){
						startCodeScan2BCR(imgList.get(0));
					}
				}
				break;
			case 3004:
				doSearch();
				break;
			}
		}
	}
	
	/**
	 * Hands the image path to the card-recognition add screen, tagged as started from My Contacts.
	 * A null path starts nothing.
	 */
	private void startCodeScan2BCR(String strFilePath){
		if(strFilePath!=null){
			Intent it = new Intent(mActivity, PersonalContactAddCardScanActivity.class);
			it.putExtra("cardPath", strFilePath);
			it.putExtra("startActivityType",CardScanStartActivityType.MyContact.name());
			startActivityForResult(it, 1002);
		}
	}
	/**
	 * Proceeds only for a non-empty path to an existing file of nonzero length; otherwise it shows
	 * the missing-image toast, and a null path does nothing at all. A decoded card becomes a
	 * prefilled contact opened in the add screen as 3004. A null conversion result opens nothing,
	 * and a decode failure shows the error.
	 */
	private void startCodeScan(String path) {//华为第三方
		if (path != null) {
			if (!TextUtils.isEmpty(path) && new File(path).exists()
					&& new File(path).length() > 0) {
				new HWCloudService(getActivity()).cardDecode(path,
						new HWCloudBack() {
							@Override
							public void success(HWCloudResultInfo hwCloudResultInfo) {
								CrmPersonalContact crmPersonalContact = PersonalContactService.newInstance(getActivity()).getPersonalContactFromCardScan(hwCloudResultInfo);
								if (crmPersonalContact != null) {
									BeanBindObject bo = new BeanBindObject(crmPersonalContact);
									Intent it = new Intent(
											getActivity(),
											PersonalContactAddActivity.class);
									it.putExtra(
											"binding_object_extra",
											bo);
									it.putExtra("cardPath", path);
									startActivityForResult(
											it,	3004);
								}
							}

							@Override
							public void fail(Throwable t) {
								ToastUtil.showToast(getActivity(),t);
							}
						});
			} else {
				ToastUtil.showToast(getActivity(), getResources().getString(R.string.card_img_notexit));
			}
		}
	}
	
	/**
	 * Shows a progress dialog, then sends one asynchronous add request per picked contact. Each
	 * contact is built with the same defaults as the single-contact path. Every reply or failure
	 * reports to addUser with the batch size, which ends the batch.
	 */
	private void loadPersonalContacts(ArrayList<MyDialogContact> tempList){
		CrmPersonalContact crmPersonalContact = null;
		JSONObject parms = null;
	
		imProgressDialog = new ImProgressDialog(getActivity(), getResources().getString(R.string.loading));
		imProgressDialog.setCancelable(false);
		// The back key is consumed and the dialog cannot be cancelled, so only addUser or the
		// catch below can close it.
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
		// Reset before any request is sent, so answers from an earlier batch cannot count toward
		// this one.
		contactAddSuccCount = 0;
		contactAddFailCount = 0;
		try {
			for (MyDialogContact item : tempList) {
				crmPersonalContact = new CrmPersonalContact();
				crmPersonalContact.setName(item.getcName());
				crmPersonalContact.setMobile(item.getMobileNum());
				crmPersonalContact.setPhone(item.getMobileNum());
				crmPersonalContact.setSex(SexEnum.Male);
				parms = PersonalContactService.newInstance(getActivity()).entity2Json(crmPersonalContact);
				Invoke invoke = new Invoke(getActivity());
				invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContact, parms, new SuccessCallback<JSONObject>() {
	
					@Override
					public void onResult(JSONObject ret) {
						// Marks that this reply was already counted. If persist throws after
						// addUser(true), the catch does not add a failure as well, and the sum
						// still reaches the batch size exactly.
						boolean counted = false;
						try {
							boolean success = ret.getBoolean("success");
							// A reply counts as success only when success is true and messages
							// contains an id. The returned object is then stored locally, so the
							// local row carries the server's id.
							if (success) {
								JSONObject messages = ret.getJSONObject("messages");
								if (messages.has("id")) {
									addUser(success, tempList.size());
									counted = true;
									JSONObject data = ret.getJSONObject("messages");
									CrmPersonalContact crmPersonalContact = PersonalContactService.newInstance(getActivity()).json2Entity(data);
									application.getEntityManager().persist(crmPersonalContact);// 更改entity的id
								} else {
									addUser(false, tempList.size());
								}
							} else {
								addUser(false, tempList.size());
							}
						} catch (Exception e) {
							Logger.e(e.getMessage(), e);
							if (!counted) {
								addUser(false, tempList.size());
							}
						}
					}
				}, new FailureCallback() {
	
					@Override
					public void onFailure(Throwable e) {
						addUser(false, tempList.size());
					}
				});
			}
		} catch (Exception e) {
			// If building or sending a request throws, the dialog is closed here, because the
			// tallies might never reach the batch size.
			imProgressDialog.dismissD();
		}
	}
	
	private void addUser(boolean success,int size){
		try {
			if(success){
				contactAddSuccCount++;
			}else{
				contactAddFailCount++;
			}
			// The progress dialog closes only once every request has reported back; with 3
			// contacts, 2 successes and 1 failure make 3 and end the batch. A response that throws
			// before addUser is reached is counted as a failure.
			if(contactAddSuccCount+contactAddFailCount==size){
				imProgressDialog.dismissD();
				// When every request succeeded, a success toast is shown. Otherwise a dialog shows
				// the failure count, for example 1 failure out of 3 gives the count 1 before the
				// message. Both paths call load so the newly added rows appear.
				if(contactAddFailCount==0){
					ToastUtil.showToast(getActivity(), 1, getResources().getString(R.string.add_contact_success));
					load();
				}else{
					initDialogView(contactAddFailCount+"个联系人新增失败");
					load();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows msg in a custom dialog with its cancel button hidden. The sure button dismisses it if
	 * it is still showing.
	 */
	public void initDialogView(String msg) {
		final CustomDialog dialogView = new CustomDialog(getActivity(),R.layout.dialog_view,R.style.Transparent);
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
}
