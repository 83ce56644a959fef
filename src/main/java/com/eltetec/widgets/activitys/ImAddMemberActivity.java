/*
 * Shows a checkable contact list from which the user picks people to add, then hands the picked
 * contacts back to the calling screen. The roster comes from the contact service, either all
 * available contacts or only workmates, and drops anyone whose IM number is in the "currentIds"
 * extra. A keyword search replaces it with a local database query on name or department. The
 * activity and its adapter share one contact list and one choice mode; each contact's check flag
 * is the selection state. A letter index maps each head letter to its first row, so the side
 * letter bar can jump there and flash the letter in a floating overlay.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.Contact;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.bradatro.oa.mycolleague.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 有选中状态的好友列表
 */
public class ImAddMemberActivity extends BaseActivity {

	private ListView mListView;// 列表
	/**
	 * Filled and cleared in place by the roster and search code; the adapter keeps this same list
	 * object, so changes here show up after notifyDataSetChanged.
	 */
	private ArrayList<Contact> mRosterItemList;
	private RosterAddAdapter mRosterAdapter;
	private EditText searchET;
	private ImageView searchImg;
	private TextView allChoiceTV;
	private TextView mBtnOk;
	public static final int CHATTASKACTIVITY_ADDMEM = 100;

	/**
	 * Keys of the optional intent extras that set the title, the confirm button text, the choice
	 * mode name and whether the full roster is loaded instead of only workmates.
	 */
	public static final String TITLE = "title";
	public static final String MENUTEXT = "menutext";
	public static final String CHOICE_MODEL = "choice_model";
	public static final String ALL_ROSTER = "all_roster";
	public ChoiceModel default_ChoiceModel = ChoiceModel.multiple;
	/**
	 * IM numbers to leave out of both the roster and search results, for example people already in
	 * the group.
	 */
	private ArrayList<String> currentIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group_members);
		if (getIntent().hasExtra("currentIds")) {
			currentIds = getIntent().getStringArrayListExtra("currentIds");
		}
		if (getIntent().hasExtra(CHOICE_MODEL)) {
			// The extra must be exactly "multiple" or "single"; Enum.valueOf throws
			// IllegalArgumentException for any other string.
			default_ChoiceModel = ChoiceModel.valueOf(getIntent()
					.getStringExtra(CHOICE_MODEL));
		}
		initView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Row taps, and checkbox taps forwarded through performItemClick, both toggle or
				// select through the adapter.
				mRosterAdapter.selectItem(mRosterItemList.get(position));
				// The select-all label flips to "全不选" only when every row is checked, so that its
				// next click clears them all.
				if (mRosterAdapter.getSelectList().size() == mRosterItemList
						.size()) {
					allChoiceTV.setText("全不选");
				} else {
					allChoiceTV.setText("全选");
				}
			}
		});
		letterListView = (MyLetterListView) findViewById(R.id.activity_add_group_member_LetterView);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		// Runs after initView because it fills the adapter and wires allChoiceTV, both created
		// there.
		loadRostersAsy();
	}

	private TextView overlay;
	private MyLetterListView letterListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private Handler handler;
	private OverlayThread overlayThread;

	/**
	 * The letter overlay is its own window, so it shows above the activity without taking touches
	 * or focus; it starts invisible until a letter is touched.
	 */
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		// Windows added through WindowManager stay attached until removed, so the overlay is
		// removed here before the activity goes away.
		if (overlay != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
		}
		super.onDestroy();
	}

	private void initView() {

		// Created before the adapter so that both hold the same list object.
		mRosterItemList = new ArrayList<Contact>();
		allChoiceTV = (TextView) this.findViewById(R.id.all_choice);
		allChoiceTV.setText("全选");

		// Single choice has no select-all, since only one row can be checked at a time.
		if (default_ChoiceModel.equals(ChoiceModel.single)) {
			allChoiceTV.setVisibility(View.GONE);
		}

		mListView = (ListView) findViewById(R.id.activity_add_group_member_listView1);
		mRosterAdapter = new RosterAddAdapter(this, mRosterItemList);
		mListView.setAdapter(mRosterAdapter);

		String title = null;
		if (getIntent().hasExtra(TITLE)) {
			title = getIntent().getStringExtra(TITLE);
		} else
			title = this.getResources().getString(R.string.add_member);

		String menutext = null;
		if (getIntent().hasExtra(MENUTEXT)) {
			menutext = getIntent().getStringExtra(MENUTEXT);
		} else
			menutext = this.getResources().getString(R.string.sure);

		initTopView(title, menutext, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<Contact> list = mRosterAdapter.getSelectList();
				// With nothing checked the confirm button does nothing and the screen stays open.
				if (list == null || list.size() == 0) {
					return;
				}
				// The result is put back into the launching intent, so its original extras go back
				// to the caller together with the "list" bundle entry.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", list);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		searchET = (EditText) findViewById(R.id.syrenia_search_box_input);
		searchImg = (ImageView) findViewById(R.id.syrenia_search_box_img);
		searchET.setHint("人名/部门名称");
		searchImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchFriends();
			}
		});

		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The send action from the soft keyboard or a hardware Enter key both start a
				// search; returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchFriends();
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * 搜索联系人
	 */
	protected void searchFriends() {
		if (mRosterItemList != null) {
			String input = searchET.getText().toString();
			allChoiceTV.setText("全选");
			// An empty box reloads the full roster instead of querying the database.
			if (TextUtils.isEmpty(input)) {
				loadRostersAsy();
			} else {
				ArrayList<Contact> contactList = getLoadData(input);
				// With no match the toast is shown and the list on screen is left as it was.
				if (contactList != null && contactList.size() > 0) {
					mRosterItemList.clear();
					for (Contact item : contactList) {
						if (item != null
								&& !currentIds.contains(item.getImNumber())) {
							mRosterItemList.add(item);
						}
					}
					// The letter index is rebuilt for the results, each letter to its first row.
					alphaIndexer.clear();
					for (int i = 0; i < mRosterItemList.size(); i++) {
						String name = mRosterItemList.get(i).getHeadLetter();
						if (!alphaIndexer.containsKey(name)) {
							alphaIndexer.put(name, i);
						}
					}
					// A new adapter is built over the same list and set on the ListView.
					mRosterAdapter = new RosterAddAdapter(this, mRosterItemList);
					mListView.setAdapter(mRosterAdapter);
					mRosterAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(this, "没有找到相关人员");
				}
			}

		}
	}

	/**
	 * 从本地 搜索数据
	 */
	private ArrayList<Contact> getLoadData(String input) {
		ArrayList<Contact> list;
		try {
			// Only rows with VALID and workmate equal to 1 match, and the input may appear
			// anywhere in the name or department: input "li" is bound as "%li%". Results are
			// sorted by head letter so the letter headers group together.
			String strWhere = "VALID = ? and workmate = ? and (NAME like ? or DEPT_NAME like ? )";
			Object[] obj = new Object[] { 1, 1, "%" + input + "%",
					"%" + input + "%" };
			list = (ArrayList<Contact>) application.getEntityManager().query(
					Contact.class, strWhere, obj, "HEADLETTER ASC ");
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<Contact>();
		}
		return list;
	}

	// 加载花名册信息
	private void loadRostersAsy() {
		List<Contact> list = null;
		// The ALL_ROSTER extra chooses the wider available-contact set; by default only available
		// workmates are loaded.
		if (getIntent().getBooleanExtra(ALL_ROSTER, false))
			list = application.getContactService().findAvailableContact();
		else
			list = application.getContactService().findAvailableWorkmate();
		if (mRosterItemList != null) {
			mRosterItemList.clear();
		}
		for (Contact item : list) {
			if (item != null && !currentIds.contains(item.getImNumber())) {
				mRosterItemList.add(item);
			}
		}
		mRosterAdapter.notifyDataSetChanged();
		// An index is stored only where the head letter differs from the row before. For letters
		// A, A, B, C, C the map gets A→0, B→2, C→3. Row 0 is compared against a single space, so
		// it always starts a group.
		for (int i = 0; i < mRosterItemList.size(); i++) {
			// 当前拼音首字母：HEADLETTER
			String currentStr = mRosterItemList.get(i).getHeadLetter();
			// 声称一个上一个字母
			String preStr = (i - 1) >= 0 ? mRosterItemList.get(i - 1)
					.getHeadLetter() : " ";
			if (!preStr.equals(currentStr)) {
				String name = mRosterItemList.get(i).getHeadLetter();
				alphaIndexer.put(name, i);
			}
		}

		// Tapping the label repeatedly alternates between checking and clearing every row.
		allChoiceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (allChoiceTV.getText().toString().trim().equals("全选")) {
					if (mRosterItemList.size() == 0) {
						ToastUtil.showToast(getApplicationContext(), "没有可选人员");
						return;
					}
					// Each flag is set to false first so that the toggle in selectItem leaves it
					// true. The opposite branch sets true so the toggle leaves it false, whatever
					// the row's state was before.
					for (Contact item : mRosterItemList) {
						if (item != null) {
							item.setCheck(false);
							mRosterAdapter.selectItem(item);
						}
					}
					allChoiceTV.setText("全不选");
				} else {
					for (Contact item : mRosterItemList) {
						if (item != null) {
							item.setCheck(true);
							mRosterAdapter.selectItem(item);
						}
					}
					allChoiceTV.setText("全选");
				}

			}
		});
	}

	// listview Adapter
	class RosterAddAdapter extends BaseAdapter {

		private List<Contact> mRosterItemList;
		private LayoutInflater layoutInflater;

		public RosterAddAdapter(Activity context,
				List<Contact> rostItemsList) {
			LayoutInflater mInflater = getLayoutInflater();
			this.layoutInflater = LayoutInflater.from(context);
			mRosterItemList = rostItemsList;
		}

		@Override
		public int getCount() {
			return mRosterItemList.size();
		}

		@Override
		public Contact getItem(int position) {
			return mRosterItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 单机选中
		public void selectItem(Contact imUnifyColleague) {
			try {
				// Multiple mode flips only the tapped contact. Single mode checks the tapped
				// contact and unchecks every other row, comparing by object identity.
				switch (default_ChoiceModel) {
				case multiple: {
					imUnifyColleague.setCheck(!imUnifyColleague.isCheck());
				}
					break;
				case single: {
					for (int i = 0; i < mRosterItemList.size(); i++) {
						Contact iu = mRosterItemList.get(i);
						iu.setCheck((iu == imUnifyColleague));
					}
				}
					break;
				default:
					break;
				}
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

		// 获得选中
		public ArrayList<Contact> getSelectList() {
			ArrayList<Contact> list = new ArrayList<Contact>();
			// Rows come back in list order. In single mode the loop stops at the first checked
			// row, so at most one contact is returned.
			for (Contact iu : mRosterItemList) {
				if (iu.isCheck()) {
					list.add(iu);
					if (default_ChoiceModel == ChoiceModel.single)
						return list;
				}
			}
			return list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = layoutInflater.inflate(
						R.layout.activityrost_adapter_item, null);
				viewHold.alpha = (TextView) convertView
						.findViewById(R.id.roster_adapter_item_alpha);
				viewHold.txtEmpName = (TextView) convertView
						.findViewById(R.id.roster_adapter_item_name);
				viewHold.txtDeptName = (TextView) convertView
						.findViewById(R.id.roster_adapter_item_department);
				viewHold.txtStation = (TextView) convertView
						.findViewById(R.id.roster_adapter_item_status);
				viewHold.imageViewStation = (ImageView) convertView
						.findViewById(R.id.roster_adapter_item_imgstation);
				viewHold.imageViewIcon = (ImageView) convertView
						.findViewById(R.id.roster_adapter_item_img_photo);
				viewHold.checkBox = (CheckBox) convertView
						.findViewById(R.id.roster_adapter_item__ckbox);
				viewHold.checkBox.setVisibility(View.VISIBLE);
				// The listener is set once per inflated row; it reads the position from the tag at
				// click time, so a recycled row reports its current position.
				viewHold.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListView.performItemClick(v, (Integer) v.getTag(), 0);
					}
				});
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// The ViewHolder is reused across rows, so an empty department clears the text too.
			Contact item = mRosterItemList.get(position);
			if (item != null) {
				// Stores the row position that the checkbox listener passes to performItemClick.
				viewHold.checkBox.setTag(position);
				viewHold.checkBox.setChecked(item.isCheck());
				viewHold.txtEmpName.setText(application.getContactService()
						.getContactShowName(item));
				if (!TextUtils.isEmpty(item.getDepartmentName())) {
					viewHold.txtDeptName.setText(item.getDepartmentName());
				} else {
					viewHold.txtDeptName.setText("");
				}
				
				application.getIconService().getIconLoader()
						.requestIcon(item.getImNumber(), viewHold.imageViewIcon);

				String currentStr = item.getHeadLetter();
				// Same rule as the letter index: the letter header shows only on the first row of
				// each head-letter group, so recycled rows must hide it again.
				String previewStr = (position - 1) >= 0 ? mRosterItemList.get(
						position - 1).getHeadLetter() : " ";
				if (!previewStr.equals(currentStr)) {
					viewHold.alpha.setVisibility(View.VISIBLE);
					viewHold.alpha.setText(currentStr);
				} else {
					viewHold.alpha.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views in the row's tag so getView does not look them up again on reuse.
	 */
	static class ViewHold {
		TextView alpha;
		TextView txtEmpName;
		TextView txtDeptName;
		TextView txtStation;
		ImageView imageViewIcon;
		ImageView imageViewStation;
		CheckBox checkBox;
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no row in the current list are ignored, so the list does not move.
			if (alphaIndexer.get(s) != null) {
				try {
					int position = alphaIndexer.get(s);
					mListView.setSelection(position);
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					// Cancelling the pending hide first means fast letter changes keep the overlay
					// visible until 1.5 seconds after the last one.
					handler.removeCallbacks(overlayThread);
					// 延迟1.5秒后执行，让overlay为不可见
					handler.postDelayed(overlayThread, 1500);
				} catch (Exception e) {
				}
			}
		}
	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// Runs on the handler created in onCreate, on the main thread, so it may change the
			// overlay view.
			overlay.setVisibility(View.GONE);
		}
	}

	public enum ChoiceModel {
		multiple, // 多选
		single;// 单选

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED with the launching intent and no "list" entry.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
