/*
 * Base activity for a tabbed main screen. A subclass supplies FragmentInfo entries, and each one
 * becomes both a ViewPager page and a MainViewColorChange tab placed in the LinearLayout whose id
 * the entry names. While the pager scrolls, tab icons fade between neighbours, and a tab click
 * jumps straight to its page. The activity registers for login/logout events through a
 * UIListenerWrapper proxy and finishes on logout. About three seconds after creation, a
 * main-thread handler shows the company invite.
 */
package com.eltetec.widgets.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.eltetec.functions.account.CompanyInviteSerivce;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.connectservice.UserLoginLogoutListener;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.FragmentInfo;
import com.eltetec.widgets.MainViewColorChange;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class MainFragmentActivity extends FragmentActivity implements UserLoginLogoutListener {
    /**
     * Filled from getFragmentInfos; array order sets both the tab order and the pager index of
     * each fragment.
     */
    protected FragmentInfo[] infos;
    protected EltetecApplication application;
    protected int currentPage = 0;
    /**
     * The proxy actually registered with the application, kept so onDestroy removes that same
     * object.
     */
    private UserLoginLogoutListener userLoginLogoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (EltetecApplication) getApplication();
        setContentView(R.layout.activity_main_fragment_2);
        // The handler treats every message the same way, so the delayed message only acts as a
        // three-second timer before the invite is shown.
        new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                CompanyInviteSerivce companyInviteSerivce = new CompanyInviteSerivce(MainFragmentActivity.this);
                companyInviteSerivce.showCompanyInvite();
            }
        }.sendEmptyMessageDelayed(1000, 3000);
        // infos must be set before setTabviews iterates it; this abstract call runs while the
        // subclass is still inside super.onCreate.
        infos = getFragmentInfos();
        initView();
        setTabviews();

        setOverflowShowingAlways();
    }

    private void setTabviews() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        final List<MainViewColorChange> colorChangeArrayList = new ArrayList<MainViewColorChange>();
        for (FragmentInfo info : infos) {
            addView(info, viewPager, colorChangeArrayList);
        }
        // The adapter builds pages from the same infos array, so page i matches the i-th tab added
        // above.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return infos.length;
            }

            public Fragment getItem(int arg0) {
                return infos[arg0].getFragment();
            }
        });
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }

        viewPager.setOnPageChangeListener(new PageChange(colorChangeArrayList));
    }

    class PageChange implements ViewPager.OnPageChangeListener {
        private List<MainViewColorChange> mTabIndicator;

        public PageChange(List<MainViewColorChange> mTabIndicator) {
            this.mTabIndicator = mTabIndicator;
        }

        @Override
        public void onPageSelected(int arg0) {
            currentPage = arg0;
        }

        private long t1 = -1, t2 = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (positionOffset <= 0) {
                return;
            }

            // Throttles redraws. A refresh happens if 500 ms have passed since the last timed one;
            // otherwise only near the ends of the swipe (offset under 0.02 or over 0.98), and only
            // 100 ms or more after the previous edge refresh. For example, offset 0.5 at 200 ms
            // after t1 is skipped, while 0.99 at 200 ms after t1 and 150 ms after t2 is drawn.
            if (t1 == -1 || System.currentTimeMillis() - t1 >= 500) {
                refView(position, positionOffset);
                t1 = System.currentTimeMillis();
            } else if ((positionOffset >= 0.02f && positionOffset <= 0.98f) || System.currentTimeMillis() - t2 < 100) {
            } else {
                refView(position, positionOffset);
                t2 = System.currentTimeMillis();
            }
        }

        /**
         * Cross-fades the two tabs around the scroll: with offset 0.3, the left tab gets alpha 0.7
         * and the right tab 0.3.
         */
        private void refView(int position, float positionOffset) {
            MainViewColorChange left = mTabIndicator.get(position);
            MainViewColorChange right = mTabIndicator.get(position + 1);
            left.setIconAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    private void addView(FragmentInfo info, final ViewPager viewPager,
                         final List<MainViewColorChange> mTabIndicator) {
        LinearLayout linearLayout = (LinearLayout) findViewById(info.getViewId());
        linearLayout.setVisibility(View.VISIBLE);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        MainViewColorChange colorChange = new MainViewColorChange(this,
                info.getDrawId(), getResources().getString(info.getTxtId()));

        colorChange.setLayoutParams(lp);
        int pad = PxUtil.dip2px(this, 6);
        colorChange.setPadding(pad, pad, pad, pad);
        mTabIndicator.add(colorChange);
        // Only the first tab added starts fully lit, matching the pager's initial page 0.
        if (mTabIndicator.size() == 1) {
            colorChange.setIconAlpha(1.0f);
        }
        linearLayout.addView(colorChange);
        colorChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < mTabIndicator.size(); i++) {
                    mTabIndicator.get(i).setIconAlpha(0.0f);
                }

                for (int i = 0; i < mTabIndicator.size(); i++) {
                    if (v == mTabIndicator.get(i)) {
                        mTabIndicator.get(i).setIconAlpha(1.0f);
                        viewPager.setCurrentItem(i, false);
                        break;
                    }
                }

            }
        });

    }

    private void initView() {
        // loggedOn and logOut below are reached through this proxy rather than called on the
        // activity directly.
        userLoginLogoutListener = UIListenerWrapper.wrap(UserLoginLogoutListener.class, this);
        application.addUserLoginLogoutListener(userLoginLogoutListener);
    }

    protected abstract FragmentInfo[] getFragmentInfos();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EltetecApplication application = (EltetecApplication) getApplication();
        application.removeUserLoginLogoutListener(userLoginLogoutListener);
    }

    @Override
    public void loggedOn() {

    }

    @Override
    public void logOut() {
        if (this != null){
            finish();
        }
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
     * framework behaves as if there were no hardware menu key. Any failure, such as the field
     * being absent, is printed and ignored.
     */
    private void setOverflowShowingAlways() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
