package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部栏 + 标签条 + ViewPager 的标签页界面基类。子类在 supplyTabs 中给出标签并返回初始标签的位置，
 * 在 initTopView 中设置顶部栏。布局 activity_tab：顶部栏（topbars）、标签条 LinearLayout tab_title、ViewPager vPager。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	private final List<TabInfo> tabs = new ArrayList<TabInfo>();

	private ViewPager pager;

	private LinearLayout tabBar;

	/**
	 * 标签：id、标题和 Fragment 类；fragment 为创建后的实例
	 */
	public static class TabInfo {
		public final int id;
		public final String name;
		public final Class<? extends Fragment> clss;
		public Fragment fragment;

		public TabInfo(int id, String name, Class<? extends Fragment> clss) {
			this.id = id;
			this.name = name;
			this.clss = clss;
		}
	}

	protected abstract int supplyTabs(List<TabInfo> tabs);

	protected abstract void initTopView(BaseFragmentActivity activity);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		int current = supplyTabs(tabs);
		initTopView(this);

		tabBar = (LinearLayout) findViewById(R.id.tab_title);
		for (int i = 0; i < tabs.size(); i++) {
			final int position = i;
			TextView tab = new TextView(this);
			tab.setText(tabs.get(i).name);
			tab.setGravity(android.view.Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		pager = (ViewPager) findViewById(R.id.vPager);
		pager.setOffscreenPageLimit(tabs.size());
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				TabInfo info = tabs.get(position);
				if (info.fragment == null) {
					info.fragment = Fragment.instantiate(BaseFragmentActivity.this, info.clss.getName());
				}
				return info.fragment;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment f = (Fragment) super.instantiateItem(container, position);
				tabs.get(position).fragment = f;
				return f;
			}

			@Override
			public int getCount() {
				return tabs.size();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		pager.setCurrentItem(current);
		selectTab(current);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			TextView tab = (TextView) tabBar.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(i == position ? R.color.tab_indicator_text_selected
					: R.color.tab_indicator_text_unselected));
		}
	}
}
