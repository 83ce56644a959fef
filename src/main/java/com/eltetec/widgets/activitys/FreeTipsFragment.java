/*
 * Shows the user's saved records in a pull-to-refresh list with a search box, and offers a menu
 * for creating new records. load, called from initData, builds a FreeTipsAdapter that shares mData
 * and the DbSynchronizeHandler with this fragment, then runs search. search clears mData and asks
 * the adapter for an online or offline query. The adapter hands result batches to
 * synchronizeObject, which parses them, caches them locally and appends them to mData, while
 * getLocalData answers offline queries. Creation screens return with request code 1001, and like
 * pull-to-refresh and the adapter's PriorityListener, that reruns search.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.zone.activitys.GxZoneAddMessageInputLinkActivity;
import com.eltetec.entity.PlanRemind;
import com.eltetec.entity.RecordTime;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.functions.recordtime.FreeTipsViewTemplate;
import com.eltetec.functions.recordtime.PriorityListener;
import com.eltetec.functions.recordtime.RecordTimeFileActivity;
import com.eltetec.functions.recordtime.RecordTimeMemoActivity;
import com.eltetec.functions.recordtime.RecordTimePhotoActivity;
import com.eltetec.functions.recordtime.RecordTimeRemindActivity;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.functions.recordtime.RecordTimeTxtActivity;
import com.eltetec.functions.recordtime.RecordTimeVoiceActivity;
import com.eltetec.functions.recordtime.viewtemplate.FileViewTemplate;
import com.eltetec.functions.recordtime.viewtemplate.ImageViewTemplate;
import com.eltetec.functions.recordtime.viewtemplate.LinkViewTemplate;
import com.eltetec.functions.recordtime.viewtemplate.TextViewTemplate;
import com.eltetec.functions.recordtime.viewtemplate.VoiceViewTemplate;
import com.eltetec.res.R;
import com.eltetec.services.businesscard.BusCardScanActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.share.ShareService;
import com.eltetec.widgets.DividerGridItemDecoration;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.ImageTextBaseDialog.Item;
import com.eltetec.widgets.LazyFragment;
import com.eltetec.widgets.codescan.CodeScanActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeTipsFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {
	private Activity mActivity;
	private View mainView;
	private FreeTipsAdapter freeTipsAdapter;
	private RecyclerView recyclerView;
	private List<RecordTime> mData = new ArrayList<RecordTime>();
	/**
	 * One template per record kind (text, image, voice, file, link), handed to the adapter so it
	 * can build rows for each kind.
	 */
	private FreeTipsViewTemplate[] itemViewTemplateList = new FreeTipsViewTemplate[] { new TextViewTemplate(),
			new ImageViewTemplate(), new VoiceViewTemplate(), new FileViewTemplate(), new LinkViewTemplate() };
	private TextView descTv;
	private LinearLayoutManager linearLayoutManager;
	private SwipeRefreshLayout refreshLayout;
	private EltetecApplication application;
	private EditText mEditText;
	private LinearLayout filesLin;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the creation screens launched with code 1001 trigger a reload. The card scan
		// started with 11 goes through the host activity's startActivityForResult, so its result
		// never arrives here.
		if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
			search();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is already attached when onCreate runs, so getActivity() is non-null here.
		application = (EltetecApplication) getActivity().getApplication();
	}

	private void load() {
		// Scroll events are passed to the adapter. setOnScrollListener replaces any earlier
		// listener instead of adding another.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				freeTipsAdapter.onScrolled(recyclerView, dx, dy);
			}

		});
		linearLayoutManager = new LinearLayoutManager(mActivity);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.addItemDecoration(new DividerGridItemDecoration(mActivity));
		// The adapter receives the same mData list that search clears and synchronizeObject fills,
		// so both sides see one list. It also gets the findFreeTips command with empty extra
		// parameters and refreshListener, which the adapter can use to request a re-search.
		freeTipsAdapter = new FreeTipsAdapter(mActivity, linearLayoutManager, handler, CmdUrl.findFreeTips,
				new JSONObject(), mData, itemViewTemplateList, refreshListener);
		freeTipsAdapter.setWork(false);
		recyclerView.setAdapter(freeTipsAdapter);
		// First fill of the list once the adapter is attached.
		search();
	}

	private DbSynchronizeHandler handler = new DbSynchronizeHandler() {

		@Override
		public void synchronizeObject(JSONArray objects) {
			try {
				List<RecordTime> temp = new ArrayList<RecordTime>();
				RecordTimeService recordTimeService = RecordTimeService.getInstance(mActivity);
				for (int i = 0; i < objects.length(); i++) {
					RecordTime t = JsonUtil.getItemRecord(objects.getJSONObject(i));
					if (t == null)
						continue;
					temp.add(t);
					recordTimeService.setLocal(t);
					if (t.getRemind()) {
						PlanRemind.updateRemind2RecordTime(t, mActivity);
					}

				}
				// Appends rather than replaces, so successive batches pile up until the next
				// search clears mData.
				mData.addAll(temp);
				// Only online results are saved in bulk, because offline results were read from
				// the same local store.
				if (freeTipsAdapter.isOnLineSearch()) {
					RecordTimeService.getInstance(mActivity).saveRecordTimes(temp);
				}
				// The empty-state text depends on the whole accumulated list, not just this batch.
				if (mData.size() == 0) {
					descTv.setVisibility(View.VISIBLE);
				} else {
					descTv.setVisibility(View.GONE);
				}
				// Stops the pull-to-refresh spinner, which onRefresh started by way of search.
				if (refreshLayout != null)
					refreshLayout.setRefreshing(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public JSONArray getLocalData(Activity activity, JSONObject PostParam, int index, int limit) {
			String search = null;
			Object[] value = null;
			if (PostParam != null) {
				if (PostParam.has("query")) {
					search = "(CONTENT like ? OR CONTENT=? )";
					try {
						value = new Object[] { "%" + PostParam.getString("query") + "%", "" };
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return RecordTimeService.getInstance(mActivity).getRecordJsonArr(search, value, index, limit);
		}
	};

	private void initView() {
		initTopView();
		refreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.id_swipe_ly);
		// Pull-to-refresh calls onRefresh below, which reruns search.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);

		recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler);
		descTv = (TextView) mainView.findViewById(R.id.desc_tv);
		mEditText = ((EditText) (mainView.findViewById(R.id.syrenia_search_box_input)));
		mEditText.setHint(" 搜索历史记录");
		ImageView searchImg = (ImageView) mainView.findViewById(R.id.syrenia_search_box_img);
		searchImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});

	}

	private void initTopView() {
		((TextView) mainView.findViewById(R.id.topbar_name)).setText(getAppName());
		ImageView menu = (ImageView) mainView.findViewById(R.id.topbar_menu);
		menu.setImageResource(R.drawable.syrenia_create1);
		menu.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickMenu();
			}
		});
	}

	/**
	 * Builds two item lists, one for tools and one for new-record types, and hands both to one
	 * dialog. Every record-creating entry uses request code 1001 so onActivityResult reloads the
	 * list afterwards.
	 */
	private void clickMenu() {
		List<List<Item>> itemsList = new ArrayList<List<Item>>();
		List<Item> itemList1 = new ArrayList<Item>();
		itemList1.add(new Item(getResources().getString(R.string.card_scan), R.drawable.card_scan_new, new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(mActivity, BusCardScanActivity.class);
            	mActivity.startActivityForResult(intent, 11);
            }
        }));
		itemList1.add(new Item(getString(R.string.scran_code), R.drawable.expand_chat_ways_scan, new View.OnClickListener() {
	        public void onClick(View v) {
	        	startActivity(new Intent(mActivity, CodeScanActivity.class));
	        }
	    }));
		itemList1.add(new Item(getString(R.string.take_camera), R.drawable.expand_chat_ways_camera, new View.OnClickListener() {
	        public void onClick(View v){
	        	Intent intent = new Intent(mActivity, RecordTimePhotoActivity.class);
			    // camera_type tells the photo screen to start in camera mode, unlike the "照片"
			    // entry below, which omits it.
			    intent.putExtra("camera_type", true);
			    startActivityForResult(intent, 1001); 
	        }
	    }));
		itemList1.add(new Item(getString(R.string.add_memo), R.drawable.memo_remind, new View.OnClickListener() {
	        public void onClick(View v) {
	        	startActivityForResult(new Intent(mActivity, RecordTimeRemindActivity.class), 1001);
	        }
	    }));
		itemList1.add(new Item(getString(R.string.entreprise_search), R.drawable.check_company, new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, BusManageActivity.class);
				intent.putExtra("compName", "");
				startActivity(intent);
			}
		}));
		itemList1.add(new Item(getString(R.string.sharegx), R.drawable.app_icon_small, new View.OnClickListener() {
	        public void onClick(View v) {
	        	ShareService.newShareService(mActivity).shareGx2Personal();
	        }
	    }));
		List<Item> itemList2 = new ArrayList<Item>();
		itemList2.add(new Item("文本", R.drawable.recordtime_txt, new View.OnClickListener() {
	        public void onClick(View v) {
	        	startActivityForResult(new Intent(mActivity, RecordTimeTxtActivity.class), 1001);
	        }
	    }));
		itemList2.add(new Item("照片", R.drawable.expand_chat_ways_photo, new View.OnClickListener() {
	        public void onClick(View v) {
	        	startActivityForResult(new Intent(mActivity, RecordTimePhotoActivity.class), 1001);
	        }
	    }));
		itemList2.add(new Item("录音", R.drawable.voice, new View.OnClickListener() {
	        public void onClick(View v) {
	        	startActivityForResult(new Intent(mActivity, RecordTimeVoiceActivity.class), 1001);
	        }
	    }));
		itemList2.add(new Item("链接", R.drawable.expand_chat_ways_link, new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent intent = new Intent(mActivity,GxZoneAddMessageInputLinkActivity.class); //链接activity
	  		    // Marks the link screen as adding a free-tip record rather than a chat zone
	  		    // message.
	  		    intent.putExtra("sendType", "freeTips");
	  		    startActivityForResult(intent, 1001);
	        }
	    }));
		itemList2.add(new Item("文件", R.drawable.expand_chat_ways_file, new View.OnClickListener() {
	        public void onClick(View v) {
	        	startActivityForResult(new Intent(mActivity, RecordTimeFileActivity.class), 1001);
	        }
	    }));
		itemList2.add(new Item(getString(R.string.all_memo), R.drawable.all_memorandum, new View.OnClickListener() {
	        public void onClick(View v) {
	        	startActivityForResult(new Intent(mActivity, RecordTimeMemoActivity.class), 1001);
	        }
	    }));
		itemsList.add(itemList1);
		itemsList.add(itemList2);
		new ImageTextBaseDialog(mActivity, itemsList, 3).showViewPage(2);
	}

	protected String getAppName() {
		return getResources().getString(R.string.app_name) + "(个人版)";
	}

	/**
	 * Requires initView and load to have run, since mEditText and freeTipsAdapter are used
	 * directly. Clearing mData first makes the batches that follow replace the old contents.
	 * Whether the query runs offline or online depends only on the IM service's connection state
	 * at call time.
	 */
	public void search() {
		mData.clear();
		String input = mEditText.getText().toString();
		if (!application.getImService().isConnected()) {
			freeTipsAdapter.searchOffLine(input);
		} else {
			freeTipsAdapter.searchOnLine(input);
		}
	}

	/**
	 * Lets the adapter request a full reload after it changes an item's priority.
	 */
	private PriorityListener refreshListener = new PriorityListener() {

		@Override
		public void refreshPriorityUI() {
			search();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached and reused, so initView and bindData run only on the first
		// creation.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.activity_recordtime_child, container, false);
			initView();
			super.bindData();
		}
		return mainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the cached view from its old parent so the next onCreateView can return the
		// same view into a new container.
		if (mainView != null) {
			((ViewGroup) mainView.getParent()).removeView(mainView);
		}
	}

	@Override
	protected void initData() {
		load();
		
	}

	@Override
	public void onRefresh() {
		search();
	}
}
