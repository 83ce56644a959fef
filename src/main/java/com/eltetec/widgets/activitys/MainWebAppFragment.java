/*
 * Web-app fragment that places a native top bar and an IM connection-state strip above the page
 * shown by WebAppFragment. It listens to the application's IM connection through a
 * UIListenerWrapper proxy and forwards close, failed-reconnect and connect events to the shared
 * RecentConnectHandlers, which redraws the strip. The top-bar icon mirrors whether location
 * tracing is on, both on each onStart and when tracing is toggled from the menu. The menu button
 * opens a two-page ImageTextBaseDialog of shortcuts. The notice shortcut goes through
 * ChoiceOrgActivity, and its result returns to onActivityResult with request code 100 before
 * CreateNotificationActivity opens.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.noticechat.ChoiceOrgActivity;
import com.eltetec.chat.noticechat.CreateNotificationActivity;
import com.eltetec.client.ConnectionListener;
import com.eltetec.client.ImConnection;
import com.eltetec.client.ImException;
import com.eltetec.entity.Contact;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.functions.crm.crmpersonalcontact.CardScanStartActivityType;
import com.eltetec.functions.recordtime.RecordTimeMemoActivity;
import com.eltetec.functions.recordtime.RecordTimeRemindActivity;
import com.eltetec.functions.recordtime.RecordTimeTxtActivity;
import com.eltetec.functions.sign.SType;
import com.eltetec.functions.sign.builder.SignInBuilder;
import com.eltetec.res.R;
import com.eltetec.services.businesscard.BusCardScanActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.geotrace.TraceSpUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.share.ShareService;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.codescan.CodeScanActivity;
import com.eltetec.widgets.recentchatconnectview.RecentChatConnectSharedPreferencesUtil;
import com.eltetec.widgets.recentchatconnectview.RecentConnectHandlers;
import com.eltetec.widgets.webapp.WebAppFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainWebAppFragment extends WebAppFragment implements ConnectionListener {
    /**
     * Set in onCreate; onCreateView reads the company short name from it, so onCreate must run
     * first.
     */
    private EltetecApplication application = null;
    /**
     * The connection-state strip, found in onCreateView; while null, it also marks that the top
     * bar has not been built yet.
     */
    private View connectView;
    private RecentConnectHandlers connectHandleBuilders;
    /**
     * The proxy registered with the IM connection, kept so onDestroy removes that same object.
     */
    private ConnectionListener connectionListener;
    /**
     * Made visible in onCreateView; its image switches between the tracing-on and tracing-off
     * drawables in onStart and in the menu toggle.
     */
    private ImageView topbarIcon;

    /**
     * Every argument is passed straight to WebAppFragment; this class adds no state of its own
     * here.
     */
    public MainWebAppFragment(String url, JSONObject launchOptions, Activity activity, Serializable appId, boolean interEnt,
                               String accountId, String accountDomain) {
        super(url, launchOptions, activity, appId, interEnt, accountId, accountDomain);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (EltetecApplication) getActivity().getApplication();
        connectHandleBuilders = application.getConnectHandleBuilders();

        // Events reach onClosed, onReconnectFailed and onConnected through this wrapper rather
        // than directly.
        connectionListener = UIListenerWrapper.wrap(ConnectionListener.class, this);
        application.getImService().getConnection().addConnectionListener(connectionListener);

        traceSpUtil = application.getTraceSpUtil();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the strip from stored state. The icon is then set to localization when tracing
        // is on and app_icon_otherside when it is off; topbarIcon already exists because
        // onCreateView runs before onStart.
        new RecentChatConnectSharedPreferencesUtil(getActivity()).showConnectionState(getActivity(), connectView);
        if (!traceSpUtil.traceOpen()) {
            topbarIcon.setImageResource(R.drawable.app_icon_otherside);
        } else {
            topbarIcon.setImageResource(R.drawable.localization);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the proxy added in onCreate, ending connection callbacks into this fragment.
        application.getImService().getConnection().removeConnectionListener(connectionListener);
    }

    private void setTopView(View view) {
        LinearLayout topLin = (LinearLayout) view.findViewById(R.id.top_lin);
        View vTop = getActivity().getLayoutInflater().inflate(R.layout.mai_fragment_topview, null);
        View vState = getActivity().getLayoutInflater().inflate(R.layout.activity_recent_top_notif, null);
        // Both views get full width and 50 dp height; the top bar is added first, so the state
        // strip sits directly below it.
        topLin.addView(vTop, LinearLayout.LayoutParams.MATCH_PARENT, PxUtil.dip2px(getActivity(), 50));
        topLin.addView(vState, LinearLayout.LayoutParams.MATCH_PARENT, PxUtil.dip2px(getActivity(), 50));
    }

    /**
     * Location-tracing helper from the application, assigned in onCreate and read by onStart and
     * the menu.
     */
    private TraceSpUtil traceSpUtil;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The top bar is built only while connectView is still null, that is, on the first view
        // creation of this instance; later calls return the view from super without adding the bar
        // again.
        if (connectView == null) {
            setTopView(view);

            // These lookups depend on setTopView having just inflated both layouts into this view.
            connectView = view.findViewById(R.id.recent_notify_view);

            topbarIcon = (ImageView) view.findViewById(R.id.topbar_icon);
            TextView topbar_name = (TextView) view.findViewById(R.id.topbar_name);
            ImageView menu = (ImageView) view.findViewById(R.id.topbar_menu);

            topbarIcon.setVisibility(View.VISIBLE);
            topbar_name.setText(application.getUserPreference().getUserInfo().getCompanyShortName());
            menu.setImageResource(R.drawable.syrenia_create1);
            menu.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickMenu();
                }
            });
        }
        return view;
    }

    @Override
    public void onClosed(ImConnection conn) {
        // A close carries no error, so one is created so that updateView gets a non-null error, as
        // in onReconnectFailed; onConnected passes null instead.
        connectHandleBuilders.updateView(getActivity(), connectView, new ImException("Connection closed"));
    }

    @Override
    public void onReconnectFailed(ImConnection conn, ImException error) {
        connectHandleBuilders.updateView(getActivity(), connectView, error);
    }

    @Override
    public void onConnected(ImConnection conn) {
        connectHandleBuilders.updateView(getActivity(), connectView, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and request code 100 is the one used by the
        // create-notice menu item.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 100:
                    try {
                        // The contacts chosen in ChoiceOrgActivity arrive under the "list" extra;
                        // a null or empty list ends here without opening anything.
                        ArrayList<Contact> list = (ArrayList<Contact>) data.getSerializableExtra("list");
                        if(list == null || list.size() == 0) return;
                        Intent intent = new Intent(getActivity(), CreateNotificationActivity.class);
                        Bundle bundle = new Bundle();
                        // The same list is handed on under the key gridMemberList.
                        bundle.putSerializable("gridMemberList", list);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        // A bad cast or missing result data lands here and shows the
                        // group_invite_fail message instead of crashing.
                        e.printStackTrace();
                        ToastUtil.showToast(getActivity(), 0, getResources().getString(R.string.group_invite_fail));
                    }
                    break;

            }
        }
    }

    /**
     * 响应右上角菜单点击后事件
     */
    private void clickMenu() {
        // Builds two item lists; each becomes one page of ImageTextBaseDialog, in the order the
        // items are added. Each item pairs a label, an icon and a click action.
        List<List<ImageTextBaseDialog.Item>> itemsList = new ArrayList<List<ImageTextBaseDialog.Item>>();
        List<ImageTextBaseDialog.Item> items = new ArrayList<ImageTextBaseDialog.Item>();
        List<ImageTextBaseDialog.Item> items2 = new ArrayList<ImageTextBaseDialog.Item>();
        items.add(new ImageTextBaseDialog.Item(getString(R.string.setting), R.drawable.setting, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        }));
        items.add(new ImageTextBaseDialog.Item(getString(R.string.add_memo), R.drawable.memo_remind, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RecordTimeRemindActivity.class));
            }
        }));

        items.add(new ImageTextBaseDialog.Item(getResources().getString(R.string.card_scan_recognition), R.drawable.card_scan_new, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BusCardScanActivity.class);
                // Passes the MyContact constant's name as the startActivityType extra.
                intent.putExtra("startActivityType", CardScanStartActivityType.MyContact.name());
                getActivity().startActivity(intent);
            }
        }));

        items.add(new ImageTextBaseDialog.Item(getString(R.string.take_camera), R.drawable.expand_chat_ways_camera, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PhotoSendSelectActivity.class));
            }
        }));

        items.add(new ImageTextBaseDialog.Item(getString(R.string.scran_code), R.drawable.expand_chat_ways_scan, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CodeScanActivity.class));
            }
        }));
        items.add(new ImageTextBaseDialog.Item(getString(R.string.find_enterprise), R.drawable.check_company, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BusManageActivity.class);
                // Opens the screen with an empty compName extra.
                intent.putExtra("compName", "");
                startActivity(intent);
            }
        }));

        items2.add(new ImageTextBaseDialog.Item(getString(R.string.sharegx), R.drawable.app_icon_small, new View.OnClickListener() {
            public void onClick(View v) {
                ShareService.newShareService(getActivity()).shareGx2Personal();
            }
        }));

        // The label is chosen once, when the menu is built, but the click handler checks
        // traceOpen() again, so the action follows the state at click time.
        items2.add(new ImageTextBaseDialog.Item(getString(traceSpUtil.traceOpen() ? R.string.close_dingwei : R.string.open_dingwei),
                R.drawable.opening_dingwei, new View.OnClickListener() {
            public void onClick(View v) {
                if (traceSpUtil.traceOpen()) {
                    topbarIcon.setImageResource(R.drawable.app_icon_otherside);
                    // Assumes the clicked item view is a LinearLayout whose first child is the
                    // icon; that icon is swapped to show the new state.
                    ImageView imageView = (ImageView) ((LinearLayout) v).getChildAt(0);
                    imageView.setImageResource(R.drawable.expand_chat_ways_send_location);
                    // The string passed here is the reason recorded when tracing is stopped by
                    // hand.
                    traceSpUtil.stopTraceService("MainFragmentActivity 手动关闭行程");
                    ToastUtil.showToast(getActivity(), 2, "已关闭行程记录");
                } else {
                    topbarIcon.setImageResource(R.drawable.localization);
                    ImageView imageView = (ImageView) ((LinearLayout) v).getChildAt(0);
                    imageView.setImageResource(R.drawable.opening_dingwei);
                    // The string passed here is the reason recorded when tracing is started by
                    // hand.
                    traceSpUtil.startTraceService("MainFragmentActivity 手动打开行程");
                    ToastUtil.showToast(getActivity(), 2, "已打开行程记录");
                }
            }
        }));
        items2.add(new ImageTextBaseDialog.Item(getString(R.string.departsign), R.drawable.sign_in_add, new View.OnClickListener() {
            public void onClick(View v) {
                SignInBuilder.createSignIn(SType.Sign).startSign(getActivity(), null);
            }
        }));

        items2.add(new ImageTextBaseDialog.Item(getString(R.string.create_notif), R.drawable.notice, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChoiceOrgActivity.class);
                // The result comes back to onActivityResult as request code 100.
                startActivityForResult(intent, 100);
            }
        }));
        items2.add(new ImageTextBaseDialog.Item("文本", R.drawable.recordtime_txt, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RecordTimeTxtActivity.class));
            }
        }));
        items2.add(new ImageTextBaseDialog.Item(getString(R.string.all_memo), R.drawable.all_memorandum, new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RecordTimeMemoActivity.class));
            }
        }));
        // The first list becomes the first page of the dialog and the second list the second page.
        itemsList.add(items);
        itemsList.add(items2);
        ImageTextBaseDialog dialog = new ImageTextBaseDialog(getActivity(), itemsList, 3);
        dialog.showViewPage(2);
    }
}
