/*
 * Shows the contact list screen: a title bar with an add-friend menu, a list whose header holds a
 * search box and a grid of shortcut entries, a footer with the contact count, and a side letter
 * bar that jumps to the first contact under each head letter. Data comes from the contact service
 * and the entity manager, and is loaded into mRosterItemList, the adapter and alphaIndexer, which
 * searchFriends and loadDataFromDb both rebuild. The fragment registers with the contact, icon and
 * new-friend services so that it can reload the list, redraw icons or refresh the unread badge
 * when they call back. Pull-to-refresh fetches a roster command, applies it on a background
 * thread, then reports the result on the UI thread.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.groupchat.GroupListActivity;
import com.eltetec.chat.publicaccount.PublicAccountListActivity;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactListActivity;
import com.eltetec.functions.crm.crmpersonalcontact.PersonalContactListGroupActivity;
import com.eltetec.functions.newfriend.AddContactActivity;
import com.eltetec.functions.newfriend.NewContactActivity;
import com.eltetec.functions.newfriend.NewFriendListener;
import com.eltetec.icon.IconChangeListener;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.contact.ContactListener;
import com.eltetec.services.contact.ContactService;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.LazyFragment;
import com.bradatro.oa.mycolleague.MyLetterListView;
import com.eltetec.widgets.codescan.CodeScanActivity;
import com.eltetec.widgets.viewadapter.ContactFragmentAdapter;
import com.eltetec.widgets.viewadapter.MessageUnreadGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactFragment extends LazyFragment implements ContactListener, SwipeRefreshLayout.OnRefreshListener, IconChangeListener,NewFriendListener {

	private ListView mListView;
	/**
	 * Rows shown in the list, in the same order as the adapter; searchFriends may swap in a new
	 * list object, so always read this field, not a cached copy.
	 */
	private ArrayList<Contact> mRosterItemList;
	private ContactFragmentAdapter mContactFragmentAdapter;
	private MyLetterListView letterListView; // A到Z侧边栏
	private Handler handler; // 展示首字母的handler
	private TextView overlay; // 首字母弹出提示框
	private OverlayThread overlayThread; // 首字母弹出框线程
	/**
	 * Maps each head letter to the list index of its first contact; the letter bar looks positions
	 * up here.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private Activity mActivity;
	private EditText mEditTextSearch;
	private EltetecApplication application;
	private SwipeRefreshLayout mSwipeLayout;
	private ImageView mImgSearch;
	private View mainView;
	private TextView totalView;
	/**
	 * Header view holding the search box and the shortcut grid; initTopViews reads the grid from
	 * it, so it must be inflated first.
	 */
	private View topView = null;
	/**
	 * Outcome of the last background refresh, written by the worker thread and read by the UI
	 * runnable that follows it; null means success.
	 */
	Exception exception = null;
	 private ContactService contactService;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building intents, dialogs and the overlay window, which also run from callbacks
		// after attachment.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The casts need the host activity to run under EltetecApplication. The listeners
		// registered here are removed in onDestroy, so both lists must change together.
		application = (EltetecApplication) getActivity().getApplication();
        contactService = application.getContactService();
		application.getContactService().addContactListener(this);
		application.getIconService().addIconListener(this);
		application.getNewFriendService().addNewFriendtListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		application.getContactService().removeContactListener(this);
		application.getIconService().removeIconListener(this);
		application.getNewFriendService().removeNewFriendListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached and reused, so the setup below runs only once per fragment
		// instance, even when the view is recreated.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.contact_fragment, null);
			initTop();
			mListView = (ListView) mainView.findViewById(R.id.activity_roster_expandableListView);
			letterListView = (MyLetterListView) mainView.findViewById(R.id.activity_roster_LetterView);
			mSwipeLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.id_swipe_ly);
			mSwipeLayout.setOnRefreshListener(this);
			mSwipeLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
			// Inflated with no parent because it is added to the list as a header, not placed in a
			// container.
			topView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_roster_topview, null);
			mEditTextSearch = (EditText) topView.findViewById(R.id.syrenia_search_box_input);
			mEditTextSearch.setHint("人名/部门名称");
			mImgSearch = (ImageView) topView.findViewById(R.id.syrenia_search_box_img);
			mImgSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchFriends();
				}
			});

			mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// Search runs on the keyboard's send action or on an Enter key event;
					// returning true consumes that event so the editor does not act on it again.
					if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						searchFriends();
						handled = true;
					}
					return handled;
				}
			});

			topView.findViewById(R.id.top_search_view).setVisibility(View.VISIBLE);
			// The header goes in before initView calls setAdapter; on older platform versions, a
			// header added after setAdapter is rejected. Passing false keeps the header from being
			// selectable.
			mListView.addHeaderView(topView, null, false);
			// initView creates the list, adapter and alphaIndexer that loadDataFromDb fills, so it
			// must run before any data load.
			initView();
			super.bindData();
		}
		return mainView;
	}

	/**
	 * 初始化标题栏(T)
	 * */
	private void initTop() {
		TextView txtTitle = (TextView) mainView.findViewById(R.id.topbar_title);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(getString(R.string.gx_colleague) + "&" + getString(R.string.gx_good_friends));
		ImageView topBar = (ImageView) mainView.findViewById(R.id.topbar_menu);
		topBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addFriendDialog();
			}
		});
		mainView.findViewById(R.id.topbar_back).setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is detached from its old parent, so that the next onCreateView can
		// return it to a new container without it already having a parent.
		if (mainView != null) {
			((ViewGroup) mainView.getParent()).removeView(mainView);
		}
	}

	@Override
	protected void initData() {
		// The header grid is rebuilt before the list, so the unread badge and the contacts refresh
		// together when the contact service reports a change.
		initTopViews();
		loadDataFromDb();
	}

	/**
	 * 从数据库中加载数据
	 * */
	public void loadDataFromDb() {
		// Reloads every available contact into the same list object the adapter holds, then points
		// the list at the current adapter, because searchFriends may have swapped in a new one.
		List<Contact> contactList = application.getContactService().findAvailableContact();
		if (mRosterItemList != null) {
			mRosterItemList.clear();
		}
		mRosterItemList.addAll(contactList);
		mListView.setAdapter(mContactFragmentAdapter);
		setFootView();
		// The count footer is added only once and only when there are contacts;
		// getFooterViewsCount keeps repeated loads from stacking footers.
		if (mRosterItemList.size() > 0 && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(totalView, null, false);
		}
		mContactFragmentAdapter.notifyDataSetChanged();
		// Each row whose head letter differs from the row before it is recorded. The first row
		// compares against a single space, so it always counts. Example: letters A, A, B, C, C
		// give A to 0, B to 2, C to 3.
		for (int i = 0; i < mRosterItemList.size(); i++) {
			String currentStr = mRosterItemList.get(i).getHeadLetter();
			String previewStr = (i - 1) >= 0 ? mRosterItemList.get(i - 1).getHeadLetter() : " ";
			if (!previewStr.equals(currentStr)) {
				String name = mRosterItemList.get(i).getHeadLetter();
				alphaIndexer.put(name, i);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initTopViews();
	}

	private void setFootView() {
		// The footer is built once, so its text holds the count from the first non-empty load;
		// later loads reuse it unchanged.
		if (totalView == null && mRosterItemList.size() > 0) {
			totalView = new TextView(getActivity());
			totalView.setHeight(100);
			totalView.setWidth(ListView.LayoutParams.MATCH_PARENT);
			totalView.setGravity(Gravity.CENTER);
			totalView.setTextSize(14);
			totalView.setBackgroundColor(Color.WHITE);
			totalView.setTextColor(getActivity().getResources().getColor(R.color.gray));
			totalView.setText(mRosterItemList.size() + "位联系人");
		}
	}

	public void initTopViews() {
		// Rebuilds the four shortcut entries each time it is called: onStart, initData and
		// new-friend callbacks all refresh the badge through here.
		GroupMemberGridView gridView = (GroupMemberGridView) topView.findViewById(R.id.send_gridView);
		List<MessageUnreadGridAdapter.UnreadItem> mDatas = new ArrayList<>();

		mDatas.add(new MessageUnreadGridAdapter.UnreadItem(0, getResources().getString(R.string.depart_group), R.drawable.group_department,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(mActivity, OrgActivity.class));
					}
				}));
		mDatas.add(new MessageUnreadGridAdapter.UnreadItem(0, getResources().getString(R.string.my_group), R.drawable.rost_top_item_group,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(mActivity, GroupListActivity.class));
					}
				}));

		mDatas.add(new MessageUnreadGridAdapter.UnreadItem(0, getResources().getString(R.string.public_account), R.drawable.public_account_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(mActivity, PublicAccountListActivity.class));
					}
				}));

		int unRead = 0;
		try {
			// Counts new-friend rows whose UN_READ column equals 1; if the query throws, the count
			// stays 0 and the badge shows none.
			unRead = application.getEntityManager().count(ImNewFriend.class, QueryWhereUtil.toWhereClause("UN_READ"), new Object[] { 1 });
		} catch (PersistException e) {
			e.printStackTrace();
		}
		mDatas.add(new MessageUnreadGridAdapter.UnreadItem(unRead, getResources().getString(R.string.new_contact), R.drawable.rost_top_item_newfriend,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(mActivity, NewContactActivity.class));
					}
				}));
		gridView.setAdapter(new MessageUnreadGridAdapter(mActivity, mDatas));

	}

	/**
	 * 下拉刷新
	 * */
	@Override
	public void onRefresh() {
		// The first call only fetches the roster command; the success callback then applies it on
		// a separate thread, so the UI thread is not blocked by the apply step.
		contactService.refreshContactAndGroup(new SuccessCallback<Command>() {
			@Override
			public void onResult(final Command result) {
				Thread t = new Thread() {
					@Override
					public void run() {
						// Reset so that a failure from an earlier refresh does not decide this
						// run's toast.
						exception = null;
						try {
							contactService.refreshContactAndGroup(result);
						} catch (Exception e) {
							exception = e;
							Logger.e(e.getMessage(), e);
						} finally {
							// Runs after success or failure. If the fragment has been detached,
							// getActivity returns null and the spinner and toast are skipped.
							final Activity activity = getActivity();
							if (activity == null) {
								return;
							}
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mSwipeLayout != null) {
										mSwipeLayout.setRefreshing(false);
									}
									if (exception == null) {
										ToastUtil.showToast(activity, activity.getResources().getString(R.string.success_load_roster));
									} else {
										ToastUtil.showToast(activity, activity.getResources().getString(R.string.fail_load_roster));
									}
								}
							});
						}
					}
				};
				// Daemon, so a refresh still in progress does not keep the process's JVM from
				// exiting.
				t.setDaemon(true);
				t.start();
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable e) {
				Logger.e(e.getMessage(), e);
				// The fetch itself failed: the spinner is stopped and a failure toast is shown,
				// with nothing applied to the roster.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (mSwipeLayout != null) {
							mSwipeLayout.setRefreshing(false);
						}
						ToastUtil.showToast(getActivity(), getResources().getString(R.string.fail_load_roster));
					}
				});
			}
		});
	}

	@Override
	public void onFriendsChanged(ContactService service) {
		// Contact-service callback: reloads both the header grid and the list.
		initData();
	}

	@Override
	public void onIconChanged() {
		// Only avatars changed, so the adapter redraws its rows without reloading data.
		mContactFragmentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFriendsChanged() {
		// New-friend callback: only the unread badge in the header grid needs refreshing.
		initTopViews();
	}

	/**
	 * 创建泡泡
	 */
	private void initOverlay() {
		try {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			// Starts hidden; the letter bar listener shows it while a letter is being touched.
			overlay = (TextView) inflater.inflate(R.layout.overlay, null);
			overlay.setVisibility(View.INVISIBLE);
			// Not focusable and not touchable, so the floating letter window never takes input
			// from the list beneath it. If adding the window throws, the overlay is left
			// unattached.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击搜索框
	 */
	protected void searchFriends() {
		if (mRosterItemList != null) {
			String input = mEditTextSearch.getText().toString();
			// Empty input restores the full list. No matches shows a toast and also restores the
			// full list. Matches replace the rows, the adapter and the letter index.
			if (TextUtils.isEmpty(input)) {
				loadDataFromDb();
			} else {
				List<Contact> contactList = getLoadData(input);
				if (contactList != null && contactList.size() > 0) {
					mRosterItemList.clear();
					// The query runs a second time, and the field is replaced with a new list and
					// adapter. The letter index is rebuilt for it, each letter to its first row.
					mRosterItemList = getLoadData(input);
					alphaIndexer.clear();
					for (int i = 0; i < mRosterItemList.size(); i++) {
						String name = mRosterItemList.get(i).getHeadLetter();
						if (!alphaIndexer.containsKey(name)) {
							alphaIndexer.put(name, i);
						}
					}
					mContactFragmentAdapter = new ContactFragmentAdapter(mActivity, mRosterItemList);
					// The count footer describes the full roster, so it is removed while search
					// results are shown; loadDataFromDb adds it back.
					if (mListView.getFooterViewsCount() > 0 && totalView != null) {
						mListView.removeFooterView(totalView);
					}
					mListView.setAdapter(mContactFragmentAdapter);
					mContactFragmentAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(mActivity, "没有找到相关好友");
					loadDataFromDb();
				}
			}
		}
	}

	/**
	 * 模糊查询，获取数据源
	 * */
	private ArrayList<Contact> getLoadData(String input) {
		// Starts as an empty list, so a failed query returns no rows rather than null.
		ArrayList<Contact> searchs = new ArrayList<Contact>();
		try {
			String where = "VALID = ? and (NAME like ? or NICK_NAME like ? or DEPT_NAME like ? or HEADLETTER like ? )";
			// The same term is matched anywhere within name, nickname, department and head letter,
			// only for rows with VALID = 1, sorted by head letter. Example: input "li" binds
			// "%li%" four times.
			Object[] value = new Object[] { 1, "%" + input + "%", "%" + input + "%", "%" + input + "%", "%" + input + "%" };
			searchs = (ArrayList<Contact>) application.getEntityManager().query(Contact.class, where, value, "HEADLETTER ASC ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchs;
	}

	/**
	 * 初始化列表和右边的字母索引控件
	 * */
	private void initView() {
		mRosterItemList = new ArrayList<Contact>();
		mContactFragmentAdapter = new ContactFragmentAdapter(mActivity, mRosterItemList);
		mListView.setAdapter(mContactFragmentAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes position 0, so row n maps to index n - 1. Example: position 1
				// is index 0. The footer, at size + 1, fails the check.
				if (position <= mRosterItemList.size()) {
					Contact contact = mRosterItemList.get(position - 1);
					if (contact != null && !TextUtils.isEmpty(contact.getImNumber())) {
						Intent intent;
						// Tapping one's own entry opens the personal info page; any other contact
						// opens the details page keyed by its IM number.
						if (contact.getImNumber().equals(application.getUserPreference().getUserId())) {
							intent = new Intent(mActivity, PersonalInfoActivity.class);// 跳转到个人信息
						} else {
							intent = new Intent(mActivity, ContactDetailsActivity.class);// 跳转到好友信息详情页面
							intent.putExtra("imNumber", contact.getImNumber());
						}
						startActivity(intent);
					}
				}
			}
		});

		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// The handler is created here on the UI thread, so the hide runnable posted through it
		// runs on that thread.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
	}

	/**
	 * 右上角点击弹出框(添加朋友)
	 * */
	protected void addFriendDialog() {
		List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(getString(R.string.search_friends), R.drawable.check_personalk, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(mActivity, AddContactActivity.class));// 添加朋友
			}
		}));

		items.add(new ImageTextBaseDialog.Item(getString(R.string.scran_code), R.drawable.saoyisao_o, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(mActivity, CodeScanActivity.class));// 扫一扫
			}
		}));

		items.add(new ImageTextBaseDialog.Item(getString(R.string.system_recommend), R.drawable.system_recommendation, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(mActivity, NewContactActivity.class));// 系统推荐
			}
		}));
		// Each entry opens its screen directly from the tap handler.
		ImageTextBaseDialog imgAddFriendDialog = new ImageTextBaseDialog(mActivity, 3);
		imgAddFriendDialog.createItems(items).showN();
	}
	
	/**
	 * 更多菜单弹出框(个人通讯录分组、个人通讯录、新的好友)
	 * */
	private void topMoreDialog() {
		int unRead = 0;
		try {
			// Same unread query as initTopViews; the count is passed to the new-contact menu entry
			// as its badge.
			unRead = application.getEntityManager().count(ImNewFriend.class, QueryWhereUtil.toWhereClause("UN_READ"), new Object[] { 1 });
		} catch (PersistException e) {
			e.printStackTrace();
		}

		List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();
		items.add(new ImageTextBaseDialog.Item(getString(R.string.personal_contact_group), R.drawable.group_top_menu, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(mActivity, PersonalContactListGroupActivity.class));
			}
		}));

		items.add(new ImageTextBaseDialog.Item(getString(R.string.personal_contact1), R.drawable.rost_top_item_company, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(mActivity, PersonalContactListActivity.class));
			}
		}));
		items.add(new ImageTextBaseDialog.Item(getString(R.string.new_contact), R.drawable.rost_top_item_newfriend, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(mActivity, NewContactActivity.class));// 新的好友
			}
		}, unRead));
		ImageTextBaseDialog imgDialog = new ImageTextBaseDialog(mActivity, 3);
		imgDialog.createItems(items).showN();
	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no contact are ignored, so touching them leaves the list and overlay as
			// they are.
			if (alphaIndexer.get(s) != null) {
				try {
					int position = alphaIndexer.get(s);
					mListView.setSelection(position);
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					// Any pending hide is cancelled before a new one is scheduled, so the overlay
					// stays visible until 1500 ms after the last letter change.
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 1500);
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 设置overlay不可见
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// Runs on the handler's thread 1500 ms after the last letter change, and hides the
			// overlay.
			overlay.setVisibility(View.GONE);
		}
	}

}
