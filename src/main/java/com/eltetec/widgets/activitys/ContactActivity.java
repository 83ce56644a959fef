/*
 * Shows the user's friends as a letter-indexed list with pull-to-refresh, name search and an
 * add-friend menu. onCreate registers the activity with the contact, icon and new-friend services
 * and onDestroy removes it; between the two calls, those services drive reloads and redraws. Rows
 * come from the local store into mRosterItemList, which the adapter displays. alphaIndexer maps
 * each head letter to its first row so the side letter bar can scroll the list, and a floating
 * overlay window shows the touched letter for 1.5 seconds. Pull-to-refresh fetches from the
 * server, applies the result on a background thread and reports back on the UI thread.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.entity.Contact;
import com.eltetec.functions.newfriend.AddContactActivity;
import com.eltetec.functions.newfriend.NewContactActivity;
import com.eltetec.functions.newfriend.NewFriendListener;
import com.eltetec.icon.IconChangeListener;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.contact.ContactListener;
import com.eltetec.services.contact.ContactService;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.bradatro.oa.mycolleague.MyLetterListView;
import com.eltetec.widgets.codescan.CodeScanActivity;
import com.eltetec.widgets.viewadapter.ContactFragmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactActivity extends BaseActivity implements ContactListener, SwipeRefreshLayout.OnRefreshListener,
        IconChangeListener, NewFriendListener {

    // 显示联系人数据的listview
    private ListView mListView;
    private ContactFragmentAdapter mContactFragmentAdapter;

    /**
     * Backing list handed to the adapter. loadDataFromDb refills it in place, while searchFriends
     * replaces both it and the adapter with a query result.
     */
    private List<Contact> mRosterItemList;

    private ContactService contactService;
    private SwipeRefreshLayout mSwipeLayout;
    private EltetecApplication application;

    private View mainView; // 根容器
    private Activity mActivity;

    private EditText mEditTextSearch;

    private ImageView mImgSearch;

    // 用于显示当前点击了 哪一个字母
    private TextView overlay;

    private MyLetterListView letterListView;

    private OverlayThread overlayThread;

    /**
     * Head letter to the index of its first row in mRosterItemList; LetterListViewListener reads
     * it to scroll the list.
     */
    private HashMap<String, Integer> alphaIndexer;

    /**
     * Created on the UI thread in initView, so the overlay hide runnable posted to it also runs
     * there.
     */
    private Handler handler;

    /**
     * Outcome of the last background refresh, written by the worker thread and read in the
     * runnable it posts to the UI thread; null means the result was applied without error.
     */
    Exception exception = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (EltetecApplication) getApplication();
        contactService = application.getContactService();
        mActivity = this;
        application.getContactService().addContactListener(this);
        application.getIconService().addIconListener(this);
        application.getNewFriendService().addNewFriendtListener(this);

        // setContentView must come before initView, which looks up every view by id.
        setContentView(R.layout.contact_activity);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        application.getContactService().removeContactListener(this);
        application.getIconService().removeIconListener(this);
        application.getNewFriendService().removeNewFriendListener(this);
        // Removes the overlay window added in initOverlay; a failure, such as the view not being
        // attached, is printed and ignored so the rest of teardown is unaffected.
        try {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        loadDataFromDb();
    }

    public void loadDataFromDb() {
        // Reloads from the local store and refills the shared list in place, so the existing
        // adapter sees the new rows.
        List<Contact> mList = application.getContactService().findAvailableContact();
        if (mRosterItemList != null)
            mRosterItemList.clear();
        mRosterItemList.addAll(mList);
        mListView.setAdapter(mContactFragmentAdapter);
        mContactFragmentAdapter.notifyDataSetChanged();

        // Records the index where each run of equal head letters starts, treating the row before
        // index 0 as a space. For letters A, A, B, C this stores A→0, B→2, C→3. An index already
        // stored for the same letter is overwritten.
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
    public void onRefresh() {
        // The first call asks the server for contacts and groups. On success, the returned Command
        // is applied through the other overload on a daemon thread so the work does not block the
        // UI thread; because the thread is a daemon, the process can exit without waiting for it.
        contactService.refreshContactAndGroup(new SuccessCallback<Command>() {
            public void onResult(final Command result) {
                Thread t = new Thread() {
                    public void run() {
                        exception = null;
                        try {
                            contactService.refreshContactAndGroup(result);
                        } catch (Exception e) {
                            exception = e;
                            Logger.e(e.getMessage(), e);
                        } finally {
                            // The finally block posts back to the UI thread whether or not
                            // applying the result threw. The spinner therefore stops, and one
                            // toast chosen by exception reports success or failure.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (mSwipeLayout != null) {
                                        mSwipeLayout.setRefreshing(false);
                                    }
                                    if (exception == null) {
                                        ToastUtil.showToast(ContactActivity.this, getResources()
                                                .getString(R.string.success_load_roster));
                                    } else {
                                        ToastUtil.showToast(ContactActivity.this, getResources()
                                                .getString(R.string.fail_load_roster));
                                    }

                                }
                            });
                        }
                    }
                };
                t.setDaemon(true);
                t.start();

            }
        }, new FailureCallback() {
            // A failed server request logs the error, then stops the spinner and shows the failure
            // toast through runOnUiThread.
            public void onFailure(final Throwable e) {
                Logger.e(e.getMessage(), e);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mSwipeLayout != null) {
                            mSwipeLayout.setRefreshing(false);
                        }

                        ToastUtil.showToast(ContactActivity.this, getResources().getString(
                                R.string.fail_load_roster));
                    }
                });
            }
        });

    }

    @Override
    public void onFriendsChanged(ContactService contactService) {
        // Contact changes reload both the rows and the letter index from the store.
        initData();
    }

    @Override
    public void onIconChanged() {
        // Icon changes only need the visible rows redrawn; the list contents stay as they are.
        mContactFragmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFriendsChanged() {
        // New-friend changes redraw the rows without reloading the list.
        mContactFragmentAdapter.notifyDataSetChanged();
    }

    private void initOverlay() {
        try {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            overlay = (TextView) inflater.inflate(R.layout.overlay, null);
            overlay.setVisibility(View.INVISIBLE);
            // The overlay window is sized to its content, translucent, and neither focusable nor
            // touchable, so taps and letter-bar touches still reach the activity beneath it. It
            // starts invisible until a letter is touched.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlay, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.topbar_title);
        title.setText(R.string.gx_good_friends);

        findViewById(R.id.topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        findViewById(R.id.topbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendDialog();
            }
        });

        mListView = (ListView) findViewById(R.id.activity_roster_expandableListView);
        letterListView = (MyLetterListView) findViewById(R.id.activity_roster_LetterView);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);

        // The list and adapter must exist before initData, which fills the list through
        // loadDataFromDb.
        mRosterItemList = new ArrayList<Contact>();

        mContactFragmentAdapter = new ContactFragmentAdapter(mActivity, mRosterItemList);
        mListView.setAdapter(mContactFragmentAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Contact contact = (Contact) mRosterItemList.get(position);
                // Rows without an IM number are ignored. The user's own entry opens the personal
                // info screen; any other row opens contact details with its imNumber as an extra.
                if (contact != null && !TextUtils.isEmpty(contact.getImNumber())) {
                    Intent intent;
                    if (contact.getImNumber().equals(application.getUserPreference().getUserId())) {
                        intent = new Intent(mActivity, PersonalInfoActivity.class);
                    } else {
                        intent = new Intent(mActivity, ContactDetailsActivity.class);
                        intent.putExtra("imNumber", contact.getImNumber());
                    }
                    startActivity(intent);
                }

            }
        });

        mEditTextSearch = (EditText) findViewById(R.id.syrenia_search_box_input);
        mEditTextSearch.setHint(getResources().getString(R.string.search_gx_friends));
        mImgSearch = (ImageView) findViewById(R.id.syrenia_search_box_img);
        mImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFriends();
            }
        });
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME send action or an Enter key event starts a search and consumes the
                // event; other actions return false and fall through.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchFriends();
                    return true;
                }
                return false;
            }
        });

        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // alphaIndexer and the handler are created before initData fills the index and before any
        // letter touch can use them. initOverlay runs first so the listener has an overlay to
        // show.
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
        initData();

    }

    /**
     * 按名称搜索好友，输入为空或无结果时重新加载全部好友
     */

    protected void searchFriends() {
        // On a match, mRosterItemList and the adapter are replaced by a fresh query result rather
        // than refilled, so later loadDataFromDb calls refill this new list object.
        if (mRosterItemList != null) {
            String key = mEditTextSearch.getText().toString();
            if (TextUtils.isEmpty(key)) {
                loadDataFromDb();
                return;
            } else {
                List<Contact> selectList = getLoadData(key);
                if (selectList != null && selectList.size() > 0) {
                    mRosterItemList.clear();
                    mRosterItemList = getLoadData(key);
                    mContactFragmentAdapter = new ContactFragmentAdapter(mActivity, mRosterItemList);
                    mListView.setAdapter(mContactFragmentAdapter);
                    mContactFragmentAdapter.notifyDataSetChanged();
                    // The letter index is rebuilt for the results, each letter to its first row.
                    alphaIndexer.clear();
                    for (int i = 0; i < mRosterItemList.size(); i++) {
                        String name = mRosterItemList.get(i).getHeadLetter();
                        if (!alphaIndexer.containsKey(name)) {
                            alphaIndexer.put(name, i);
                        }
                    }
                } else {
                    ToastUtil.showToast(mActivity, "没有找到相关好友");
                    loadDataFromDb();
                    return;
                }
            }

        }
    }

    private List<Contact> getLoadData(String key) {
        List<Contact> selectList;
        try {
            // Matches NAME as a substring: the key li becomes the bound parameter %li% in place of
            // the ?. Rows come back ordered by IM_NUMBER descending.
            String where = "NAME" + " like ?";
            Object[] wherevalue = new Object[]{"%" + key + "%"};
            selectList = application.getEntityManager()
                    .query(Contact.class, where, wherevalue,
                            "IM_NUMBER" + " DESC ");
        } catch (Exception e) {
            e.printStackTrace();
            selectList = new ArrayList<Contact>();
        }
        return selectList;
    }

    private void addFriendDialog() {
        // Three entries in display order: search for friends, scan a code, and the invitation
        // list. Each entry starts its own activity when tapped.
        List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();
        items.add(new ImageTextBaseDialog.Item(getString(R.string.search_friends), R.drawable.check_personalk,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mActivity, AddContactActivity.class));
                    }
                }));

        items.add(new ImageTextBaseDialog.Item(getString(R.string.scran_code), R.drawable.saoyisao_o,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mActivity, CodeScanActivity.class));
                    }
                }));

        items.add(new ImageTextBaseDialog.Item(getString(R.string.invitation_list), R.drawable.system_recommendation,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mActivity, NewContactActivity.class));
                    }
                }));
        new ImageTextBaseDialog(mActivity, 3).createItems(items).showN();

    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no entry in alphaIndexer do nothing. Otherwise the list jumps to that
            // letter's first row and the overlay shows the letter.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s); // 获取用户索引值
                try {
                    mListView.setSelection(position); // 用户索引

                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    // Cancelling the pending hide before posting a new one makes the overlay
                    // disappear 1500 ms after the last letter touched, not the first.
                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, 1500);
                } catch (Exception e) {
                }

            }
        }
    }

    // 延时隐藏字母提示
    private class OverlayThread implements Runnable {
        /**
         * A Runnable posted through handler, not started as a thread, so it runs on the UI thread
         * where the overlay view may be changed.
         */
        public void run() {
            overlay.setVisibility(View.GONE); // 隐藏字母提示
        }
    }

}
