/*
 * Shows the recent-chat list with a top bar, keeps it in step with app services, and offers quick
 * actions from a menu. onCreate registers this fragment with the connection, recent-chat, contact
 * and icon services, and onDestroy removes those listeners again. onCreateView inflates the layout
 * once and caches it. bindData then leads to initData, which refills chatEntityList; the adapter
 * holds that same list. Service callbacks either reload the list or redraw it, and connection
 * events update the banner. A tap opens the chat and clears its unread counts; a long press offers
 * pin, unpin or delete.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.chat.noticechat.ChoiceOrgActivity;
import com.eltetec.chat.noticechat.CreateNotificationActivity;
import com.eltetec.chat.taskchat.CreateTaskActivity;
import com.eltetec.client.ConnectionListener;
import com.eltetec.client.ImConnection;
import com.eltetec.client.ImException;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.entity.RecentChatId;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.functions.crm.crmpersonalcontact.CardScanStartActivityType;
import com.eltetec.functions.sign.SType;
import com.eltetec.functions.sign.builder.SignInBuilder;
import com.eltetec.icon.IconChangeListener;
import com.eltetec.res.R;
import com.eltetec.services.businesscard.BusCardScanActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.contact.ContactListener;
import com.eltetec.services.contact.ContactService;
import com.eltetec.services.geotrace.TraceSpUtil;
import com.eltetec.services.message.RecentChat;
import com.eltetec.services.message.RecentChatListener;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MainViewService;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.share.ChooseContact;
import com.eltetec.utils.share.CreateChatDialog;
import com.eltetec.utils.share.CreateNewChatDialog;
import com.eltetec.utils.share.ShareService;
import com.eltetec.widgets.ImSimpleDialog;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.LazyFragment;
import com.eltetec.widgets.codescan.CodeScanActivity;
import com.eltetec.widgets.recentchatconnectview.RecentChatConnectSharedPreferencesUtil;
import com.eltetec.widgets.recentchatconnectview.RecentConnectHandlers;
import com.eltetec.widgets.viewadapter.RecentFragmentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  最近聊天列表
 */
public class RecentFragmentTemp extends  LazyFragment  
      implements ConnectionListener, RecentChatListener, ContactListener, IconChangeListener,
		        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Set in onCreate and used to reach every service, so the service-backed methods below assume
	 * onCreate has run.
	 */
	private EltetecApplication application = null;
	private RecentFragmentAdapter mRecentFragmentAdapter;
	protected View mainView = null;
	/**
	 * The adapter holds this exact list instance; initData refills it in place, so the reference
	 * must not be replaced after the adapter is built.
	 */
	private List<RecentChat> chatEntityList;
	/**
	 * The top_view found in initTop; connection callbacks and onStart draw the connection state
	 * into it.
	 */
	private View connectView;
	private RecentConnectHandlers connectHandleBuilders;
	private ImageView topbarIcon;
	/**
	 * The wrapped proxy is what gets registered, so it is kept here for onDestroy to remove that
	 * same object rather than this.
	 */
	private ConnectionListener connectionListener;

	/**
	 * Captured in onAttach and used as the context for the menu dialogs and the intents they
	 * start.
	 */
	private Activity activity;
	private TraceSpUtil traceSpUtil;
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (EltetecApplication) getActivity().getApplication();
		connectHandleBuilders = application.getConnectHandleBuilders();
		// The proxy from UIListenerWrapper, not this, is handed to the connection; the other three
		// services get this directly.
		connectionListener = UIListenerWrapper.wrap(ConnectionListener.class, this);
		application.getImService().getConnection().addConnectionListener(connectionListener);//添加连接状态监听
		application.getRecentChatService().addRecentChatListener(this);//添加最近聊天列表监听
		application.getContactService().addContactListener(this);//添加好友Service 监听
		application.getIconService().addIconListener(this);//添加图标Service监听
		traceSpUtil = application.getTraceSpUtil();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		application.getMsgNotificationUtil().cancelNotificationView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		//图标的更新
		new RecentChatConnectSharedPreferencesUtil(getActivity()).showConnectionState(getActivity(), connectView);
        // In a company, the top icon shows localization while tracing is on and app_icon_otherside
        // while it is off; outside a company it always shows app_icon_otherside.
        if(new MainViewService(getActivity()).currentCompType()){//已加入企业
        	if (!traceSpUtil.traceOpen()) {
        		topbarIcon.setImageResource(R.drawable.app_icon_otherside);
            } else {
            	 topbarIcon.setImageResource(R.drawable.localization);
            }
        }else{//企业检测
        	topbarIcon.setImageResource(R.drawable.app_icon_otherside);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each removal mirrors a registration in onCreate, so the services stop calling back into
		// this destroyed fragment.
		application.getImService().getConnection().removeConnectionListener(connectionListener);
		application.getRecentChatService().removeRecentChatListener(this);
		application.getContactService().removeContactListener(this);
		application.getIconService().removeIconListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mainView survives view recreation, so inflating, building the adapter and bindData
		// happen only once; later calls return the cached view.
		if (null == mainView) {
			mainView = inflater
					.inflate(R.layout.fragment_recentchat_temp, container, false);
			initTop();
			ListView listView = (ListView) mainView.findViewById(R.id.listView);
			chatEntityList = new ArrayList<RecentChat>();
			mRecentFragmentAdapter = new RecentFragmentAdapter(getActivity(), chatEntityList);
			
			
			listView.setAdapter(mRecentFragmentAdapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			
			// Must come after the adapter is created, because initData calls notifyDataSetChanged
			// on mRecentFragmentAdapter.
			super.bindData();//调用框架(initData方法)的数据加载
		}

		return mainView;
	}
	
	/**
	 * In a company, shows the icon, the company short name and the create menu. Otherwise it hides
	 * the icon and menu and centres the message title across the whole bar.
	 */
	private void initTop(){
		connectView = mainView.findViewById(R.id.top_view);
		topbarIcon = (ImageView)mainView.findViewById(R.id.topbar_icon);
		TextView topbar_name = (TextView)mainView.findViewById(R.id.topbar_name);
		ImageView menu = (ImageView) mainView.findViewById(R.id.topbar_menu);
        if(new MainViewService(getActivity()).currentCompType()){//已加入企业
        	topbarIcon.setVisibility(View.VISIBLE);
        	topbar_name.setText(application.getUserPreference().getUserInfo().getCompanyShortName());
        	menu.setImageResource(R.drawable.syrenia_create1);
        	menu.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        	menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickMenu();
				}
			});
        }else {//企业检测
			topbarIcon.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			// MATCH_PARENT in both directions lets Gravity.CENTER centre the title in the full bar
			// rather than in a wrap-content box.
			topbar_name.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			topbar_name.setGravity(Gravity.CENTER);
			topbar_name.setTextSize(18);
			topbar_name.setText(R.string.message);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is detached from its old container so the next onCreateView can add it
		// to a new one; Android refuses a child that still has a parent.
		if (mainView != null) {
			((ViewGroup) mainView.getParent()).removeView(mainView);
		}
	}
	
	/**
	 * 1.拼任务按钮
	 */
	private void clickMenu() {
		//item的容器
		List<List<ImageTextBaseDialog.Item>> itemsList = new ArrayList<List<ImageTextBaseDialog.Item>>();
		//大的分类
		{
			//这个是大类
			List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();
			// items and items2 become the two groups of the menu dialog, added to itemsList in
			// that order.
			List<ImageTextBaseDialog.Item> items2 = new ArrayList<ImageTextBaseDialog.Item>();
			{
				//这些都是item
				//1 发送任务
				items.add(new ImageTextBaseDialog.Item(getString(R.string.send_task), R.drawable.ft_send_task, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new CreateNewChatDialog(activity, new CreateChatDialog.OnChatCreate() {
							@Override
							public void create(ChooseContact chooseContact) {
								// A null ChooseContact means nothing was chosen, so no task screen
								// opens.
								if (chooseContact != null) {
									Intent intent = new Intent(activity, CreateTaskActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("ChooseContact", chooseContact);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						}, false,  "请选择发送对象", true).showInFullScreen();
					}
				}));
				//2 行程定位
				items.add(new ImageTextBaseDialog.Item(
						//true 返回关闭记录  false 返回开启记录
						getString( traceSpUtil.traceOpen()? R.string.close_dingwei : R.string.open_dingwei),
						R.drawable.opening_dingwei,
						new View.OnClickListener() {
							// The label was fixed when the menu was built, but traceOpen is read
							// again here, so the toggle always follows the current state.
							@Override
							public void onClick(View v) {

								//当前行程在使用中 -----------------》关闭
								if (traceSpUtil.traceOpen()){
									//标题栏
									topbarIcon.setImageResource(R.drawable.app_icon_otherside);
									//标题栏菜单项
									ImageView tag=  (ImageView)((LinearLayout)v).getChildAt(0);
									// Relies on the clicked item view being a LinearLayout whose
									// first child is its icon.
									tag.setImageResource(R.drawable.expand_chat_ways_send_location);
									// Stopping tracing matches the app_icon_otherside icon that
									// onStart shows when tracing is off.
									traceSpUtil.stopTraceService("MainFragmentActivity 手动关闭行程");
									ToastUtil.showToast(activity, 2,
											"已关闭行程记录");
								} //or 开启 行程记录
								else {
									//标题栏
									topbarIcon.setImageResource(R.drawable.localization);
									//标题栏菜单项
									ImageView tag=  (ImageView)((LinearLayout)v).getChildAt(0);
									tag.setImageResource(R.drawable.opening_dingwei);
									// Starting tracing matches the localization icon that onStart
									// shows when tracing is on.
									traceSpUtil.startTraceService("MainFragmentActivity 手动打开行程");
									ToastUtil.showToast(activity, 2,
											"已打开行程记录");
								}

							}
						})
				);
				//3 签到
				items.add(new ImageTextBaseDialog.Item( getString(R.string.departsign), R.drawable.sign_in_add, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SignInBuilder.createSignIn(SType.Sign).startSign(activity, null);
					}
				}));
				//4 创建公告
                items.add( new ImageTextBaseDialog.Item(getString(R.string.create_notif), R.drawable.notice, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity, ChoiceOrgActivity.class);
                        // Started through the fragment with code 100, so the chosen contacts come
                        // back to onActivityResult below.
                        startActivityForResult(i, 100);
                    }
                }));
	            //5 分享光信
	            items.add( new ImageTextBaseDialog.Item(getString( R.string.sharegx), R.drawable.app_icon_small, new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    ShareService.newShareService(activity).shareGx2Personal();
	                }
	            }));
	            //6个人名片 扫描识别
	            items.add(new ImageTextBaseDialog.Item( getResources().getString(R.string.card_scan_recognition), R.drawable.card_scan_new, new View.OnClickListener() {
		                @Override
		                public void onClick(View view) {
		                    Intent intent = new Intent(activity, BusCardScanActivity.class);
		                    intent.putExtra("startActivityType", CardScanStartActivityType.MyContact.name());
		                    // Started through the host activity with code 11, so this result goes
		                    // to the activity, not to this fragment's onActivityResult, which
		                    // handles only 100.
		                    activity.startActivityForResult(intent, 11);
		                }
		            }));

				/**
				 * 图标 header2
				 */
				//1 查找企业
				items2.add(new ImageTextBaseDialog.Item(getString( R.string.find_enterprise), R.drawable.check_company, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(activity, BusManageActivity.class);
						intent.putExtra("compName", "");
						startActivity(intent);
					}
				}));
	            //2 扫一扫
	            items2.add(new ImageTextBaseDialog.Item(getString( R.string.scran_code), R.drawable.expand_chat_ways_scan, new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	Intent code = new Intent(activity, CodeScanActivity.class);
	                	startActivity(code);
	                }
	            }));
		        //3 拍照
				items2.add(new ImageTextBaseDialog.Item(getString( R.string.take_camera), R.drawable.expand_chat_ways_camera, new View.OnClickListener() {
			        @Override
			        public void onClick(View view) {
			        	Intent photo = new Intent(activity, PhotoSendSelectActivity.class);
			        	startActivity(photo);
			        }
			    }));
			    
			}

			//最后把它们逐个加入到容器的内部完毕
			itemsList.add(items);
			// Group order follows the add order: the send, trace, sign and notice items come
			// first, and the enterprise, scan and camera items second.
			itemsList.add(items2);
		}


		//最后展示dialog的入口
		ImageTextBaseDialog imageTextBaseDialog = new ImageTextBaseDialog(activity, itemsList, 3);
		imageTextBaseDialog.showViewPage(2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if(resultCode!=Activity.RESULT_OK)
			return;
		switch (requestCode) {
		//选择公告对象后创建公告
		case 100:
			try{
				// A null data, a missing extra or a wrong type all throw here; the catch below
				// turns that into a failure toast.
				ArrayList<Contact> list = (ArrayList<Contact>) data.getSerializableExtra("list");
				// An empty contact selection opens no notification screen.
				if (list == null || list.size() == 0) 
					return;
				
				Intent createNotificationIntent = new Intent(activity , CreateNotificationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("gridMemberList", list);
				createNotificationIntent.putExtras(bundle);
				startActivity(createNotificationIntent);
				
			}catch(Exception ex){
				ex.printStackTrace();
				ToastUtil.showToast(activity , 0, getResources().getString(R.string.group_invite_fail));
			}
			break;
		}
	}

	/**
	 * 通过框架的方式加载数据
	 */
	@Override
	protected void initData(){
		try {
			// On PersistException the list and the adapter keep their previous contents; only a
			// log entry is written.
			List<RecentChat> entities = application.getRecentChatService().findTopRecentChat(0, 100);
			if(null == chatEntityList)
				chatEntityList = new ArrayList<RecentChat>();
			
			// Clearing and refilling in place keeps the adapter's list reference valid.
			chatEntityList.clear();
			chatEntityList.addAll(entities);
			mRecentFragmentAdapter.notifyDataSetChanged();
		} catch (PersistException e) {
			Logger.e(e.getMessage(), e);
		}
	}

	@Override
	public void onClosed(ImConnection connection) {
		// A closed connection is shown as an error, built here as an ImException; onConnected
		// passes null instead.
		connectHandleBuilders.updateView(getActivity(), connectView, new ImException("Connection closed"));
	}

	@Override
	public void onReconnectFailed(ImConnection connection, ImException exception) {
		connectHandleBuilders.updateView(getActivity(), connectView, exception);
	}

	@Override
	public void onConnected(ImConnection connection) {
		connectHandleBuilders.updateView(getActivity(), connectView, null);
	}

	@Override
	public void onRecentChatChanged() {
		// Recent-chat and friend changes both reload the whole list, while icon changes below only
		// redraw the existing rows.
		initData();
	}

	@Override
	public void onFriendsChanged(ContactService contactService) {
		initData();
	}
	
	@Override
	public void onIconChanged() {
		mRecentFragmentAdapter.notifyDataSetChanged();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps outside the list, or on entries without a type or id, are ignored.
		if(chatEntityList.size() <= position || chatEntityList.get(position) == null 
				|| chatEntityList.get(position).getType() == null|| chatEntityList.get(position).getId() == null)
			return;
		RecentChat recentChat = chatEntityList.get(position);
		// The entry's type decides which screen opens for it.
		recentChat.getType().startActivity(getActivity(), chatEntityList.get(position));
		
		//清除未读消息数
		RecentChatId chatId = recentChat.getId();
		if( chatId == null)
			return;
		
		// Counts are cleared only when there is something to clear and either a held count or a
		// non-empty chat or component id exists. For example, unread 3, held 0, with both ids
		// empty, clears nothing.
		if( (recentChat.getEntity().getUnreadMessageCount() != 0 || recentChat.getEntity().getHoldMessageCount() != 0)
				&& (recentChat.getEntity().getHoldMessageCount() > 0
						|| !TextUtils.isEmpty(chatId.getChatId()) || !TextUtils.isEmpty(chatId.getChatComponentId())) ){
			
			application.getRecentChatService().initUnreadMessageCountWithOutEvent(recentChat.getEntity());
			// The in-memory entity is zeroed and the adapter redrawn here, so the row's badge
			// disappears straight away.
			recentChat.getEntity().setUnreadMessageCount(0);
			recentChat.getEntity().setHoldMessageCount(0);
			mRecentFragmentAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		if(chatEntityList.size() <= position || chatEntityList.get(position) == null 
				|| chatEntityList.get(position).getType() == null|| chatEntityList.get(position).getId() == null)
			return true;
		final RecentChat recentChat =chatEntityList.get(position);
		// ZONE entries get no long-press menu.
		if( "ZONE".equals(recentChat.getId().getTypeId()) )
			return true;
		
		showDialog(recentChat);
		
		return true;
	}
	
	/**
	 * 置顶类聊天不提供删除
	 * @param recentChat
	 */
	private void showDialog( final RecentChat recentChat ){
		// Type ids of the fixed top entries; these are never offered for deletion.
		String[] ids = new String[]{
				"TASK_TOP",
				"NOTICE_TOP",
				"BPM_TOP",
				"BOX_TOP",
				"GX_SER_TOP",
				"PA_TOP",
				"CT_TOP",
				};
		
		List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
		// Priority 1 means pinned and 99999 means unpinned; each option writes the opposite value.
		// Any other priority gets no pin option, so with a listed type id the dialog can end up
		// with no items.
		switch (recentChat.getEntity().getPriority()) {
		case 1://已置顶
			items.add(new ImSimpleDialog.Item("取消置顶", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					application.getRecentChatService().updateChatPriority(recentChat.getId(), 99999);
				}
			}));
			break;
		case 99999://未置顶
			items.add(new ImSimpleDialog.Item( "置顶聊天", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					application.getRecentChatService().updateChatPriority(recentChat.getId(), 1);
				}
			}));
			break;
		}
		
		if(!Arrays.asList(ids).contains(recentChat.getId().getTypeId()) )
			items.add(new ImSimpleDialog.Item("删除该聊天", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					application.getRecentChatService().delRecentChat(recentChat.getId());
				}
			}));
		
		// The chat's subject is used as the dialog title.
		new ImSimpleDialog(getActivity(), recentChat.getEntity().getSubject())
			.createItems(items).showD();
	}

}
