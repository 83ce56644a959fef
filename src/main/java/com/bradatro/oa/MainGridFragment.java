/*
 * Shows a grid of app shortcuts that the signed-in user may use, based on permission rows read
 * from a content provider. initData sets up the lists and adapter and then calls
 * getPremissionFromDb. That method fills mUsePremissionList and calls loadApps, which matches
 * <app> entries in R.xml.apps against those permissions, adds a few fixed entries, and gives the
 * grid a new adapter. A "broadcast_function" broadcast repeats the query and rebuild while the
 * fragment exists. Tapping a cell either starts the activity named by the entry or opens its url
 * in PhoneGapActivity.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.im.imactivity.LazyFragment;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.AppInfo;
import com.bradatro.oa.provider.UsePremission;
import com.bradatro.phonegap.PhoneGapActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class MainGridFragment extends LazyFragment implements AdapterView.OnItemClickListener, IOaInterface {

    /**
     * Saved in onAttach and used as the Context for the provider query, adapters and launch
     * intents.
     */
    private Activity mActivity;
    private GridView mGrid;
    /**
     * Holds only permission rows whose code and name are both non-empty, so loadApps can call
     * equals on the code without a null check.
     */
    private ArrayList<UsePremission> mUsePremissionList;
    /**
     * The single list behind every AppsAdapter and onItemClick, so a grid position is also an
     * index into this list.
     */
    private ArrayList<AppInfo> mApps;
    private AppsAdapter appsAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("syrenia_log", "MainGridFragment onCreate");

        IntentFilter intentFilter;

        intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_function");
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment lifetime, not only while it is visible.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("syrenia_log", "MainGridFragment onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("syrenia_log", "MainGridFragment onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("syrenia_log", "MainGridFragment onDestroy");

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any such exception is dropped here so destruction continues.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment returns the root and the framework attaches
        // it.
        View root = inflater.inflate(R.layout.main_grid, container, false);
        mGrid = (GridView) root.findViewById(R.id.myGrid);
        bindData();
        return root;
    }

    @Override
    protected void initData() {
        // Uses mGrid, so it must run after onCreateView has found the grid view.
        mUsePremissionList = new ArrayList<>();
        mApps = new ArrayList();
        appsAdapter = new AppsAdapter(mActivity, mApps);
        mGrid.setAdapter(appsAdapter);
        mGrid.setOnItemClickListener(this);

        getPremissionFromDb();
    }

    /**
     * 从数据库中获取权限
     */
    protected void getPremissionFromDb() {

        // Queries every row of UsePremission.CONTENT_URI with no projection or filter. Any
        // exception, including one thrown inside loadApps, is swallowed, and the cursor is closed
        // in finally either way.
        Cursor c = null;
        try {
            c = mActivity.getContentResolver().query(UsePremission.CONTENT_URI, null, null, null, null);
            if (c != null) {

                mUsePremissionList.clear();
                // The list is rebuilt on each call, so a re-query after the broadcast drops
                // permissions that are no longer present.
                mUsePremissionList = new ArrayList<>();
                while (c.moveToNext()) {
                    UsePremission item = new UsePremission();
                    item.setOaPremission(c.getString(c.getColumnIndex("oaPremission")));
                    item.setOaPremissionName(c.getString(c.getColumnIndex("oaPremissionName")));
                    if (!TextUtils.isEmpty(item.getOaPremission()) && !TextUtils.isEmpty(item.getOaPremissionName())) {
                        mUsePremissionList.add(item);
                    }
                }
            }
            // Runs even when the query returned null; in that case the previous permission list is
            // used.
            loadApps();
        } catch (Exception e) {
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
    }

    /**
     * 加载出有权限的应用
     */
    private void loadApps() {
        // Order of the result: PLAN first, then matching XML apps in document order, each followed
        // by its extra entry where one applies, then PLANs only when there are no permissions,
        // then Bpm last. Example: permissions {WEEKLY_REPORT} give [PLAN, WEEKLY_REPORT, PLANs,
        // Bpm]; no permissions give [PLAN, PLANs, Bpm].
        if (mApps != null) mApps.clear();

        /*添加默认权限日计划*/
        AppInfo plan = new AppInfo();
        plan.setId("PLAN");
        plan.setName("日计划");
        plan.setIcon("record_time");
        plan.setActivity("com.bradatro.oa.report.PlanActivity");
        mApps.add(plan);

        //循环解析不同权限
        XmlResourceParser xrp = getResources().getXml(R.xml.apps);
        String id = "";
        try {
            // Walks the pull parser event by event; only START_TAG events named "app" are
            // examined, and next() advances after each event.
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if ((xrp.getEventType() == XmlResourceParser.START_TAG) && xrp.getName().equals("app")) {
                    // A missing id attribute yields null, which no permission code equals, so that
                    // entry is skipped.
                    id = xrp.getAttributeValue(null, "id");

                    for (UsePremission permission : mUsePremissionList) {
                        if (permission.getOaPremission().equals(id)) {
                            AppInfo app = new AppInfo();
                            app.setId(id);
                            app.setName(xrp.getAttributeValue(null, "name"));
                            app.setIcon(xrp.getAttributeValue(null, "icon"));

                            // When both attributes exist, activity wins; url is stored only if
                            // activity is absent, and onItemClick branches on the same test.
                            String activity = xrp.getAttributeValue(null, "activity");
                            if (activity != null) {
                                app.setActivity(activity);
                            } else {
                                app.setUrl(xrp.getAttributeValue(null, "url"));
                            }

                            mApps.add(app);
                            if (!TextUtils.isEmpty(app.getId()) && app.getId().equals("WEEKLY_REPORT")) {
                                /*添加新权限 随时计划*/
                                AppInfo recordTime = new AppInfo();
                                recordTime.setId("PLANs");
                                recordTime.setName("随时记");
                                recordTime.setIcon("plan");
                                recordTime.setActivity("com.bradatro.oa.report.RecordTimeActivity");
                                mApps.add(recordTime);
                            }

                            if (!TextUtils.isEmpty(app.getId()) && app.getId().equals("ONLINE_SIGN")) {
                                 /*添加在线打卡功能*/
                                AppInfo sign = new AppInfo();
                                sign.setId("Sign");
                                sign.setName("考勤打卡");
                                sign.setIcon("sign_in");
                                sign.setActivity("com.bradatro.oa.im.imactivity.CurrentDateSignActivity");
                                mApps.add(sign);
                            }

                            // Stops at the first matching permission, so duplicate permission rows
                            // do not add the same app twice.
                            break;
                        }
                    }
                }
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mUsePremissionList.size() == 0) {
            /*添加新权限 随时计划*/
            AppInfo recordTime = new AppInfo();
            recordTime.setId("PLANs");
            recordTime.setName("随时记");
            recordTime.setIcon("plan");
            recordTime.setActivity("com.bradatro.oa.report.RecordTimeActivity");
            mApps.add(recordTime);
        }
        /*最后写死一个权限   审批的权限*/
        AppInfo bpm = new AppInfo();
        bpm.setId("Bpm");
        bpm.setName("审批");
        bpm.setIcon("bpm_function");
        bpm.setActivity("com.bradatro.oa.im.imactivity.BpmListFragmentActivity");
        mApps.add(bpm);

        // A new adapter over the same list makes the grid redraw with the rebuilt entries.
        appsAdapter = new AppsAdapter(mActivity, mApps);
        mGrid.setAdapter(appsAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo info = mApps.get(position);
        // The class is resolved by name at click time; an unknown name is only printed and nothing
        // opens.
        if (info.getActivity() != null) {
            try {
                startActivity(new Intent(mActivity, Class.forName(info.getActivity())));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Entries without an activity carry a url, which is passed as "href" along with the
            // name as "title".
            Intent intent = new Intent(mActivity, PhoneGapActivity.class);
            intent.putExtra("href", info.getUrl());
            intent.putExtra("title", info.getName());
            startActivity(intent);
        }
    }

    private class AppsAdapter extends BaseAdapter {

        private ArrayList<AppInfo> mDate;
        private LayoutInflater inflater;

        public AppsAdapter(Context context, ArrayList<AppInfo> mDate) {
            this.mDate = mDate;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDate.size();
        }

        @Override
        public AppInfo getItem(int position) {
            return mDate.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Looks up a static field of R.drawable by the icon string through reflection; e.g. "plan"
         * resolves to R.drawable.plan. An unknown name falls back to filelist_unknowfile. A null
         * name throws NullPointerException, which the catch in getView absorbs.
         */
        private int toImageId(String icon) {
            int resource = R.drawable.filelist_unknowfile;
            try {
                resource = R.drawable.class.getDeclaredField(icon).getInt(R.drawable.class);
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
            return resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHold viewHold = null;
            // Inflates the row and caches its views in a ViewHold tag only for new views; recycled
            // views reuse the tag.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = inflater.inflate(R.layout.app_item, null);
                viewHold.imgAppIcon = (ImageView) convertView.findViewById(R.id.img_app_icon);
                viewHold.textAppName = (TextView) convertView.findViewById(R.id.txt_app_name);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            // Reads the outer mApps rather than mDate; both are the same list, because every
            // AppsAdapter is built with mApps.
            AppInfo info = mApps.get(position);

            // If binding throws, the exception is ignored and the view keeps whatever it showed
            // before.
            try {
                viewHold.imgAppIcon.setImageResource(toImageId(info.getIcon()));
                viewHold.textAppName.setText(info.getName());
                convertView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
            return convertView;
        }
    }

    static class ViewHold {
        ImageView imgAppIcon;
        TextView textAppName;
    }

    /**
     * On "broadcast_function", re-reads permissions and rebuilds the grid. A receiver registered
     * without a Handler runs on the main thread, so touching the grid here is allowed.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("broadcast_function")) {
                getPremissionFromDb();
            }
        }
    };
}
