package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.PersonalInfoActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImNewContact;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.improvider.UserContactsRoot;
import com.bradatro.oa.im.imwedgit.RefreshableView;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.mycolleague.MyLetterListView;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ImProgressDialog;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * APP的好友列表界面
 */
public class RosterFragment extends LazyFragment implements IOaInterface {

    private ListView mListView;
    private RosterAdapter mRosterAdapter;
    private ArrayList<ImUnifyColleague> mRosterItemList;
    private View topView = null;
    private MyLetterListView letterListView;
    private HashMap<String, Integer> alphaIndexer;
    private Handler handler;
    private OverlayThread overlayThread;
    private TextView overlay;
    private RefreshableView refreshableView;
    Exception exception = null;
    private Activity mActivity;

    /**
     * 广播接收者注册，该广播用以处理下拉刷新 请求联系人列表后的数据结果，
     * 当刷新成功时，进行联系人本地数据加载；
     * 当刷新失败时，进行提示信息的显示
     */
    private BroadcastReceiver broadcastReceiverss = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                try {
                    if (action.equals("onRosterFinishLoadBroadCast")) {
                        boolean success = intent
                                .getBooleanExtra("success", false);
                        if (success) {
                            // The reload updates views, so it is posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 顶部入口刷新
                                    loadTopDataFromDb();
                                    // 好友列表刷新
                                    loadDataFromDb();
                                }
                            });
                            ToastUtil.showToast(getActivity(), 0,
                                    getResources().getString(R.string.success_load_roster));
                        } else {
                            ToastUtil.showToast(getActivity(), 0,
                                    getResources().getString(R.string.fail_load_roster));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    // This runs in finally so the pull header is reset whether the refresh
                    // succeeded, failed or threw while reloading.
                    refreshableView.finishRefreshing();
                    // The result receiver unregisters itself after one broadcast, so each
                    // pull-to-refresh registers it once (line 363) and gets exactly one callback.
                    getActivity().unregisterReceiver(broadcastReceiverss);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.bradatro.oa.ROSTER_ICON_BROADCAST")) {
                    refIcon();
                }
                if (intent.getAction().equals("com.bradatro.oa.ROSTER_BROADCAST")) {
                    loadDataFromDb();
                }
                // 新的好友处理
                if (intent.getAction().equals("com.bradatro.oa.NEW_CONTACT_BROADCAST")) {
                    loadTopDataFromDb();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the refresh outcome as a broadcast, which is picked up by broadcastReceiverss when it
     * is registered.
     */
    public void onRosterFinishLoadBroadCast(boolean success) {
        try {
            Intent intent = new Intent("onRosterFinishLoadBroadCast");
            intent.putExtra("success", success);
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    // 头像刷新限流
    private long lastReceiveMsg = 0;
    private boolean newMsg = false;

    private void refIcon() throws Exception {

        long currentReceiveMsg = new Date().getTime();
        newMsg = true;
        // This throttles avatar refreshes. The first icon broadcast in a window redraws at once
        // and schedules one delayed redraw 3 s later. Broadcasts inside the window only set
        // newMsg, and the delayed redraw catches them. For example, broadcasts at 0 s, 1 s and 2 s
        // give redraws at 0 s and 3 s.
        if ((currentReceiveMsg - lastReceiveMsg) >= 3000) {
            mRosterAdapter.notifyDataSetChanged();
            lastReceiveMsg = new Date().getTime();
            newMsg = false;
            // 3秒后执行一次刷新
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // The delayed redraw is skipped when no icon broadcast arrived after the
                        // immediate one.
                        if (newMsg) {
                            mRosterAdapter.notifyDataSetChanged();
                            newMsg = false;
                        }
                    } catch (Exception e) {

                    }
                }
            };
            Message message = handler.obtainMessage();
            handler.sendMessageDelayed(message, 3000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("syrenia_log", " RosterFragment onCreate");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bradatro.oa.ROSTER_ICON_BROADCAST");
        filter.addAction("com.bradatro.oa.ROSTER_BROADCAST");
        filter.addAction("com.bradatro.oa.NEW_CONTACT_BROADCAST");
        // Registered in onCreate and unregistered in onDestroy, so roster, icon and new-contact
        // broadcasts reach this fragment for its whole lifetime.
        getActivity().registerReceiver(receiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("syrenia_log", "RosterFragment onDestroy");
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_roster, container, false);

        refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);
        mListView = (ListView) view.findViewById(R.id.activity_roster_expandableListView);
        letterListView = (MyLetterListView) view.findViewById(R.id.activity_roster_LetterView);

        // initTopView adds the header view before initView sets the adapter. Keep this order,
        // since older ListView versions reject addHeaderView after setAdapter.
        initTopView();
        initView();

        // bindData comes last because initData needs topView, the adapter and the list, which are
        // created just above.
        super.bindData();

        return view;
    }

    @Override
    protected void initData() {
        loadTopDataFromDb();
        loadDataFromDb();
    }

    /**
     * 加载顶部的固定入口：
     * 新的朋友、个人联系人、群组
     */
    public void loadTopDataFromDb() {
        try {
            ArrayList<UserContactsRoot> mTopDate = new ArrayList<UserContactsRoot>();

            UserContactsRoot itemNerContact = new UserContactsRoot();
            itemNerContact.setIntent(new Intent(mActivity, NewContactActivity.class));
            itemNerContact.setDrawableRes(R.drawable.rost_top_item_newfriend);
            itemNerContact.setName(getResources().getString(R.string.new_contact));
            mTopDate.add(itemNerContact);

            UserContactsRoot itemPersonalContact = new UserContactsRoot();
            itemPersonalContact.setIntent(new Intent(mActivity, PersonalContactListActivity.class));
            itemPersonalContact.setDrawableRes(R.drawable.rost_top_item_company);
            itemPersonalContact.setName(getResources().getString(R.string.personal_contact));
            mTopDate.add(itemPersonalContact);

            UserContactsRoot itemGroup = new UserContactsRoot();
            itemGroup.setIntent(new Intent(mActivity, GroupListActivity.class));
            itemGroup.setDrawableRes(R.drawable.rost_top_item_group);
            itemGroup.setName(getResources().getString(R.string.my_group));
            mTopDate.add(itemGroup);

            LinearLayout linearLayout = (LinearLayout) topView.findViewById(R.id.lin);
            // The entries are rebuilt on every reload, so old ones are removed first to avoid
            // duplicates.
            linearLayout.removeAllViews();
            for (final UserContactsRoot userContactsRoot : mTopDate) {
                addView(userContactsRoot, linearLayout);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addView(final UserContactsRoot userContactsRoot, final LinearLayout linearLayout) throws Exception {
        final View lin = getActivity().getLayoutInflater().inflate(R.layout.companycontact_list_adapter, null);
        ImageView icon = (ImageView) lin.findViewById(R.id.fragment_contact_topbar_imageView1);
        TextView name = (TextView) lin.findViewById(R.id.fragment_contact_topbar_textView1);
        icon.setBackgroundResource(userContactsRoot.getDrawableRes());
        name.setText(userContactsRoot.getName());
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (userContactsRoot == null || userContactsRoot.getIntent() == null)
                        return;

                    // The "new contact" entry is recognised by its display string. Clicking it
                    // marks the entries as read and hides the badge before the screen opens.
                    if (userContactsRoot.getName().equals(getResources().getString(R.string.new_contact))) {
                        ImNewContact.setRead(getActivity());
                        TextView textView = (TextView) lin.findViewById(R.id.unreadmsg);
                        textView.setVisibility(View.GONE);
                    }
                    startActivity(userContactsRoot.getIntent());

                } catch (Exception e) {
                }
            }
        });

        // The unread badge is shown only for the new-contact entry and only when the count is
        // positive. Otherwise it keeps the layout's default visibility.
        if (userContactsRoot.getName().equals(getResources().getString(R.string.new_contact))) {
            int unRead = ImNewContact.getUnreadCoutent(getActivity());
            if (unRead > 0) {
                TextView textView = (TextView) lin.findViewById(R.id.unreadmsg);
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(unRead));
            }
        }

        linearLayout.addView(lin);
    }

    private void initTopView() {
        exception = null;
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // 联系人与群组更新
                    RosterService.newInstance(getActivity()).refreshContactAndGroup(new CommandCallback() {
                        @Override
                        public void onResult(final Command result) {
                            // The progress dialog appears only after the first request answers,
                            // while the returned command is applied off the UI thread.
                            final ImProgressDialog imProgressDialog = new ImProgressDialog(getActivity(),
                                    getActivity().getResources().getString(R.string.loading));
                            imProgressDialog.setCancelable(true);
                            imProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    try {
                                        if (imProgressDialog != null && imProgressDialog.isShowing())
                                            imProgressDialog.dismiss();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            imProgressDialog.show();

                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        RosterService.newInstance(getActivity()).refreshContactAndGroup(result);

                                        SharedPreferences preferences = PreferenceManager
                                                .getDefaultSharedPreferences(getActivity());
                                        // Saves the time of the last successful refresh. It is
                                        // written only when refreshContactAndGroup did not throw.
                                        preferences.edit().putLong("updated_at001", System.currentTimeMillis())
                                                .commit();

                                    } catch (Exception e) {
                                        // The worker thread stores the failure here, and the
                                        // UI-thread runnable below reads it to choose the success
                                        // flag it broadcasts.
                                        exception = e;
                                        LogUtil.print(e);
                                    } finally {
                                        // The dialog and the receiver are both handled on the UI
                                        // thread in finally, so the dialog closes and a result is
                                        // broadcast on success and on failure alike.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (imProgressDialog != null && imProgressDialog.isShowing())
                                                    imProgressDialog.dismiss();

                                                IntentFilter filter = new IntentFilter();
                                                filter.addAction("onRosterFinishLoadBroadCast");
                                                // The receiver is registered before the result is
                                                // broadcast; registering after sending would miss
                                                // that broadcast.
                                                getActivity().registerReceiver(broadcastReceiverss, filter);
                                                if (exception == null) {
                                                    onRosterFinishLoadBroadCast(true);
                                                } else {
                                                    onRosterFinishLoadBroadCast(false);
                                                }
                                            }
                                        });
                                    }
                                }
                            };

                            // Daemon, so this refresh thread does not keep the process alive.
                            t.setDaemon(true);
                            t.start();
                        }
                    }, new FailureCallback() {
                        @Override
                        public void onFailure(Throwable e) {
                            // A failed request reports failure through the same broadcast path as
                            // a completed one.
                            onRosterFinishLoadBroadCast(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, "001");

        topView = LayoutInflater.from(getActivity()).inflate(R.layout.aciticty_roster_topview, null);
        mListView.addHeaderView(topView);
    }

    // 初始化所显示的索引
    private void initOverlay() {
        try {
            overlay = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.overlay, null);
            overlay.setVisibility(View.INVISIBLE);
            // The overlay is not focusable and not touchable, so its window never takes input from
            // the list or the letter bar.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlay, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        mRosterItemList = new ArrayList<ImUnifyColleague>();
        // The adapter shares mRosterItemList by reference. Changes made here become visible after
        // notifyDataSetChanged.
        mRosterAdapter = new RosterAdapter(mActivity, mRosterItemList);
        mListView.setAdapter(mRosterAdapter);

        /**
         * 好友列表项点击事件处理：
         * 跳转到联系人信息详情界面
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a header view, so the adapter of the parent wraps ours and the
                // header position yields no item. The null check sends that case to the failure
                // toast.
                ImUnifyColleague item = (ImUnifyColleague) parent.getAdapter().getItem(position);
                if (item != null && !TextUtils.isEmpty(item.getImNumber())) {
                    Intent intent;
                    // Tapping your own entry opens your own profile, not the contact detail
                    // screen.
                    if (item.getImNumber().equals(
                            RosterService.newInstance(getActivity()).getMyImNumber())) {
                        intent = new Intent(mActivity, PersonalInfoActivity.class);
                    } else {
                        intent = new Intent(mActivity, ContactDetailsActivity.class);
                        intent.putExtra("imNumber", item.getImNumber());
                    }

                    startActivity(intent);
                } else {
                    Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        letterListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("syrenia_log", "RosterFragment onStop");
    }

    public void handlerData() {
        // Sorting must come first, because the indexer records positions in sorted order. For
        // example, with short names A, A, B, A maps to 0 and B to 2.
        Collections.sort(mRosterItemList);
        for (int i = 0; i < mRosterItemList.size(); i++) {
            // 当前拼音的首字母
            String currentStr = mRosterItemList.get(i).getNameShort();
            // The first row is compared against " ", so it always starts a group and is always
            // indexed.
            String previewStr = (i - 1) >= 0 ? mRosterItemList.get(i - 1)
                    .getNameShort() : " ";
            if (!previewStr.equals(currentStr)) {
                String name = mRosterItemList.get(i).getNameShort();
                // 存放首字母出现的位置
                alphaIndexer.put(name, i);
            }
        }
    }

    /**
     * 员工信息列表设置
     *
     * @param list
     */
    public void setColleagueList(List<ImUnifyContact> list) {

        // The list is cleared and refilled in place, not replaced, because RosterAdapter holds
        // this same instance. A new list would leave the adapter showing stale data.
        if (mRosterItemList != null) {
            mRosterItemList.clear();
        }

        List<ImUnifyColleague> data = ImUnifyColleague.setImUnifyColleagueList(getActivity(), list);
        for (ImUnifyColleague item : data) {
            // Null entries are dropped, so getView and handlerData see only non-null items.
            if (item != null) {
                mRosterItemList.add(item);
            }
        }

    }

    /**
     * 从本地数据库加载好友列表
     */
    public void loadDataFromDb() {
        try {
            RosterService rosterService = RosterService.newInstance(
                    getActivity().getApplicationContext());
            List<ImUnifyContact> list = rosterService.getImAllRoster();
            setColleagueList(list);
            handlerData();
            mRosterAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Row view holder, stored as the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHold {
        TextView alpha;
        LinearLayout relAlpha;
        TextView txtEmpName;
        TextView txtDeptName;
        TextView txtStation;
        ImageView imageViewStation;
        ImageView imageViewIcon;
    }

    /**
     * 自定义适配器， 用以处理联系人信息与界面的显示
     */
    class RosterAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        private ArrayList<ImUnifyColleague> mRosterItemList;
        private Activity activity;

        public RosterAdapter(Activity activity, ArrayList<ImUnifyColleague> mRosterItemList) {
            layoutInflater = LayoutInflater.from(activity);
            this.mRosterItemList = mRosterItemList;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return mRosterItemList.size();
        }

        @Override
        public ImUnifyColleague getItem(int position) {
            return mRosterItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHold viewHold;

            if (convertView == null) {
                viewHold = new ViewHold();
                // A row is inflated only when there is no recycled view. Otherwise the holder from
                // the tag is reused.
                convertView = layoutInflater.inflate(R.layout.activityrost_adapter_item, null);
                viewHold.alpha = (TextView) convertView
                        .findViewById(R.id.roster_adapter_item_alpha);
                viewHold.relAlpha = (LinearLayout) convertView
                        .findViewById(R.id.roster_adapter_item_alpha_rel);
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
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            ImUnifyColleague item = mRosterItemList.get(position);
            if (item != null) {

                RosterService rosterService = RosterService.newInstance(activity);

                // The shown name comes from the contact record looked up by IM number, not from
                // the colleague item itself.
                viewHold.txtEmpName.setText(
                        rosterService.getContactShowName(rosterService.getImUnifyContact(item.getImNumber())));

                if (!TextUtils.isEmpty(item.getDepartment())) {
                    viewHold.txtDeptName.setText(item.getDepartment());
                }

                IconLoader.getInstace(activity).RequestIcon(activity, item.getImNumber(), viewHold.imageViewIcon);

                // Every row shows the online status drawable.
                viewHold.imageViewStation.setBackgroundResource(R.drawable.im_online);

                /**
                 * 排序分组变更
                 */
                String currentStr = item.getNameShort();
                // The same grouping rule as handlerData: a letter header shows only on the first
                // row of each short name, which needs the list to be sorted already.
                String previewStr = (position - 1) >= 0 ? mRosterItemList.get(position - 1)
                        .getNameShort()
                        : " ";
                if (!previewStr.equals(currentStr)) {
                    viewHold.relAlpha.setVisibility(View.VISIBLE);
                    viewHold.alpha.setText(currentStr);
                } else {
                    viewHold.relAlpha.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * 字母索引触摸事件监听器
     */
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no contacts in the indexer are ignored, and the list does not move.
            if (alphaIndexer.get(s) != null) {
                try {
                    int position = alphaIndexer.get(s);
                    mListView.setSelection(position);
                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    // Pending hides are cancelled first, so the overlay disappears 1.5 s after the
                    // last letter touched, not the first.
                    handler.removeCallbacks(overlayThread);
                    // 延迟1.5秒后执行，让overlay为不可见
                    handler.postDelayed(overlayThread, 1500);
                } catch (Exception e) {

                }
            }
        }
    }

    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }
}
