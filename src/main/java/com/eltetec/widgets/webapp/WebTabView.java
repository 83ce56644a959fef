/*
 * Builds a tabbed page view: a 49dp strip of tab titles on top, a 1dp divider, and a ViewPager
 * filling the rest. Callers hand in TabInfo records through setTabs, addTab and setTabHidden. The
 * pager adapter keeps every tab and the shown subset in insertion order, and the strip's children
 * are kept in step with the shown tabs. Because of that, a strip child's index is the same as its
 * pager position. Pager callbacks move the selection bar drawn under the strip and change which
 * title is selected.
 */
package com.eltetec.widgets.webapp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.widgets.ViewPagerCompat;

import java.util.ArrayList;
import java.util.List;

public class WebTabView extends LinearLayout implements ViewPager.OnPageChangeListener {
  private ViewPager viewPager;

  /**
   * One tab's record. While hidden is true the tab is left out of both the pager and the strip.
   * The pager returns this exact fragment instance for the tab.
   */
  public static class TabInfo {
    private String id;
    private String title;
    private boolean hidden;
    private WebAppFragment fragment;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public boolean isHidden() {
      return hidden;
    }

    public void setHidden(boolean hidden) {
      this.hidden = hidden;
    }

    public WebAppFragment getFragment() {
      return fragment;
    }

    public void setFragment(WebAppFragment fragment) {
      this.fragment = fragment;
    }
  }

  /**
   * The strip of tab titles. Its children match the adapter's shown tabs one to one, and it paints
   * the selection bar itself in onDraw.
   */
  private class TabViewIndicator extends LinearLayout implements OnFocusChangeListener {
    private static final int FOOTER_COLOR = 0xFFFFC445;
    private static final float FOOTER_LINE_HEIGHT = 4.0f;
    private static final float FOOTER_TRIANGLE_HEIGHT = 10.0f;

    private Paint mPaintFooterTriangle;
    private Paint mPaintFooterLine;
    private float mFooterTriangleHeight, mFooterLineHeight;
    private Path mPath = new Path();
    /**
     * Horizontal pager scroll in pixels, counted across the whole row of pages: (page width +
     * margin) * page + offset.
     */
    private int mCurrentScroll = 0;
    private ColorStateList mTextColor;
    private float mTextSizeNormal;
    private float mTextSizeSelected;
    private LayoutInflater mInflater;

    private TabViewIndicator(Context context) {
      super(context);
      setFocusable(true);
      setOnFocusChangeListener(this);
      int footColor = context.getResources().getColor(R.color.navigation_press);
      mTextColor = context.getResources().getColorStateList(R.color.tab_indicator_text);
      mTextSizeNormal = context.getResources().getDimension(R.dimen.navigationbar_txt);
      mTextSizeSelected = context.getResources().getDimension(R.dimen.navigationbar_txt);
      // Both heights are in pixels, already converted from 3dp and 4dp.
      mFooterLineHeight = PxUtil.dip2px(getContext(), 3);
      mFooterTriangleHeight = PxUtil.dip2px(getContext(), 4);

      initDraw(footColor);
    }

    private void initDraw(int footColor) {
      mPaintFooterLine = new Paint();
      mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
      mPaintFooterLine.setStrokeWidth(mFooterLineHeight);
      mPaintFooterLine.setColor(footColor);

      mPaintFooterTriangle = new Paint();
      mPaintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
      mPaintFooterTriangle.setColor(footColor);

      mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // The adapter is null until setTabs runs, so nothing is drawn before then.
      if (adapter == null) {
        return;
      }
      int count = adapter.getCount();
      int tabWidth;
      float scroll_x;
      if (0 != count) {
        // Divides the strip width equally among the shown tabs.
        tabWidth = getWidth() / count;
        int tabID = viewPager.getCurrentItem();
        // Takes the current page's start from the scroll, leaving the partial swipe, then scales
        // it from page width to tab width. Integer division runs before the float store. Example:
        // width 1080, 3 tabs, margin 0, page 1 half-swiped: (1620 - 1080) / 3 = 180, so the bar
        // starts at 360 + 180 = 540.
        scroll_x = (mCurrentScroll - (getWidth() + viewPager.getPageMargin()) * tabID) / count;
      } else {
        // With no tabs the bar uses the full width and the raw scroll.
        tabWidth = getWidth();
        scroll_x = mCurrentScroll;
      }
      Path path = mPath;
      path.rewind();

      // draw the selection bar under the current tab, shifted by the scroll offset
      float left_x, right_x = 0, top_y, bottom_y;
      left_x = 0 + viewPager.getCurrentItem() * (tabWidth) + scroll_x;
      right_x = 0 + (viewPager.getCurrentItem() + 1) * (tabWidth) - 0
          + scroll_x;

      // The bar is mFooterTriangleHeight tall and sits mFooterLineHeight above the bottom edge,
      // both edges shifted down by one pixel.
      top_y = getHeight() - mFooterLineHeight - mFooterTriangleHeight;
      bottom_y = getHeight() - mFooterLineHeight;

      top_y += 1;
      bottom_y += 1;

      path.moveTo(left_x, top_y);
      path.lineTo(right_x, top_y);
      path.lineTo(right_x, bottom_y);
      path.lineTo(left_x, bottom_y);
      path.close();

      canvas.drawPath(path, mPaintFooterTriangle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      // On a first layout that lands on a non-zero page, no scroll callback has run yet. Seeding
      // the scroll keeps scroll_x at 0; without it the bar would be drawn shifted left by whole
      // pages.
      if (mCurrentScroll == 0 && viewPager.getCurrentItem() != 0) {
        mCurrentScroll = (getWidth() + viewPager.getPageMargin())
            * viewPager.getCurrentItem();
      }
    }

    private void initialTabs() {
      // Rebuilds the children from the shown tabs in order, so child index equals pager position.
      removeAllViews();
      for (int i = 0; i < adapter.getCount(); ++i) {
        TabInfo info = adapter.getTabInfo(i);
        add(info, i);
      }
    }

    private void setTabTextSize(View tab, boolean selected) {
      TextView tv = (TextView) tab.findViewById(R.id.tab_title);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mTextSizeSelected : mTextSizeNormal);
    }

    /**
     * Clears every selected child, not only the previous one. newIdx must be an existing child
     * index, since getChildAt gives null otherwise.
     */
    private void setCurrentTab(int newIdx) {
      for (int i = 0; i < getChildCount(); ++i) {
        View v = getChildAt(i);
        if (v.isSelected()) {
          v.setSelected(false);
          setTabTextSize(v, false);
        }
      }
      View newTab = getChildAt(newIdx);
      newTab.setSelected(true);
      setTabTextSize(newTab, true);
      invalidate();
    }

    /**
     * idx is the insert position; a click selects the pager page at the tab's position among the
     * shown tabs at the time of the click.
     */
    private void add(final TabInfo info, final int idx) {
      // Inflating against this parent without attaching gives LinearLayout.LayoutParams, which is
      // what makes the cast below valid.
      View tabIndicator = mInflater.inflate(R.layout.title_flow_indicator_v2, this, false);
      // The tab id is stored as the tag so setTabHidden can find this child again.
      tabIndicator.setTag(info.getId());
      TextView tv = (TextView) tabIndicator.findViewById(R.id.tab_title);
      if (mTextColor != null) {
        tv.setTextColor(mTextColor);
      }
      if (mTextSizeNormal > 0) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
      }
      tv.setText(info.title);
      tabIndicator.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          viewPager.setCurrentItem(indexOfChild(v), false);
        }
      });
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabIndicator.getLayoutParams();
      lp.gravity = Gravity.CENTER_VERTICAL;
      addView(tabIndicator, idx);
    }

    public void onScrolled(int scroll) {
      mCurrentScroll = scroll;
      invalidate();
    }
  }

  private WebTabPagerAdapter adapter;
  private TabViewIndicator indicator;

  private class WebTabPagerAdapter extends FragmentPagerAdapter {
    /**
     * all holds every tab in insertion order. visible is the non-hidden subset, always in that
     * same order, and it is what the pager pages through.
     */
    private List<TabInfo> visible;
    private List<TabInfo> all;

    private WebTabPagerAdapter(FragmentManager fm, List<TabInfo> list) {
      super(fm);
      visible = new ArrayList<TabInfo>();
      all = new ArrayList<TabInfo>();
      all.addAll(list);
      for (TabInfo info : list) {
        if (!info.hidden) {
          visible.add(info);
        }
      }
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the stored fragment instead of creating one, so each tab keeps one fragment
      // instance.
      return visible.get(position).fragment;
    }

    @Override
    public int getCount() {
      return visible.size();
    }

    @Override
    public long getItemId(int position) {
      // The id names the tab's own fragment (its host id, unique in the process), not its
      // position, so a tab keeps its fragment when tabs before it are hidden or shown, and tabs
      // set anew do not get the fragments of those set before.
      return visible.get(position).fragment.getHostId();
    }

    @Override
    public int getItemPosition(Object object) {
      for (int i = 0; i < visible.size(); ++i) {
        if (visible.get(i).fragment == object) {
          return i;
        }
      }
      return POSITION_NONE;
    }

    public TabInfo getTabInfo(int index) {
      return visible.get(index);
    }

    public void addTab(TabInfo info) {
      // A hidden new tab only goes into all. The pager is not notified because its pages have not
      // changed.
      all.add(info);
      if (!info.hidden) {
        visible.add(info);
        notifyDataSetChanged();
      }
    }

    public int indexOf(String id) {
      // Searches all, not visible, so the returned index is meant for getAllTabInfo and
      // setTabHidden. It returns the first match, or -1.
      for (int i = 0; i < all.size(); ++i) {
        if (all.get(i).id.equals(id)) {
          return i;
        }
      }
      return -1;
    }

    public TabInfo getAllTabInfo(int index) {
      return all.get(index);
    }

    public void setTabHidden(int idx, boolean hidden) {
      TabInfo info = all.get(idx);
      info.hidden = hidden;
      // Rebuilding visible from all keeps a tab that is shown again at its original place instead
      // of appending it.
      visible.clear();
      for (int i = 0; i < all.size(); ++i) {
        TabInfo tab = all.get(i);
        if (!tab.hidden) {
          visible.add(tab);
        }
      }
      notifyDataSetChanged();
    }
  }

  public void setTabs(FragmentManager fm, List<TabInfo> tabs) {
    // Replaces any earlier adapter and tabs outright, then rebuilds the strip from the new shown
    // list.
    adapter = new WebTabPagerAdapter(fm, tabs);
    viewPager.setAdapter(adapter);
    indicator.initialTabs();
    if (adapter.getCount() > 0) {
      indicator.setCurrentTab(0);
    }
  }

  public int getTabCount() {
    return adapter == null ? 0 : adapter.getCount();
  }

  public WebAppFragment getTabFragment(int idx) {
    return adapter == null ? null : (WebAppFragment) adapter.getItem(idx);
  }

  /**
   * Does nothing until setTabs has created an adapter.
   */
  public void addTab(String id, String name, WebAppFragment fragment) {
    if (adapter != null) {
      TabInfo info = new TabInfo();
      info.hidden = false;
      info.fragment = fragment;
      info.id = id;
      info.title = name;
      if (!info.hidden) {
        // The strip child is appended before the adapter is notified, so the child exists when
        // page callbacks ask to select the new position.
        indicator.add(info, adapter.getCount());
      }
      adapter.addTab(info);
    }
  }

  public void setTabHidden(String id, boolean hidden) {
    int idx = adapter.indexOf(id);
    if (idx >= 0) {
      TabInfo info = adapter.getAllTabInfo(idx);
      if (info.hidden != hidden) {
        if (hidden) {
          boolean found = false;
          // Hiding removes the strip child whose tag equals the id.
          for (int i = 0; i < indicator.getChildCount(); ++i) {
            View child = indicator.getChildAt(i);
            if (child.getTag().equals(id)) {
              indicator.removeViewAt(i);
              found = true;
              break;
            }
          }
          if (found) {
            indicator.invalidate();
          }
        } else {
          // Turns the index in all into a shown position by subtracting the hidden tabs before it.
          // Example: all = [a, b hidden, c hidden, d]; showing d (idx 3) gives 3 - 2 = 1, right
          // after a.
          int newidx = idx;
          for (int i = 0; i < idx; ++i) {
            if (adapter.getAllTabInfo(i).hidden) {
              newidx--;
            }
          }
          indicator.add(info, newidx);
        }
        // The strip is changed first, then the adapter, so both end up listing the same shown
        // tabs.
        adapter.setTabHidden(idx, hidden);
      }
    }
  }

  private void init() {
    setOrientation(LinearLayout.VERTICAL);
    viewPager = new ViewPagerCompat(getContext());
    LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
    viewPagerParams.weight = 1.0f;
    viewPager.setLayoutParams(viewPagerParams);
    viewPager.setId(R.id.viewpager);
    viewPager.setOnPageChangeListener(this);
    viewPager.setDuplicateParentStateEnabled(true);

    indicator = new TabViewIndicator(getContext());
    LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT,
        PxUtil.dip2px(getContext(), 49));
    indicator.setBackgroundColor(0xffffffff);
    indicator.setLayoutParams(indicatorParams);

    View line = new View(getContext());
    LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT,
        PxUtil.dip2px(getContext(), 1));
    line.setBackgroundColor(0xEDEDED);
    line.setLayoutParams(lineParams);

    // The order of addView puts the strip on top, then the divider, then the pager.
    addView(indicator);
    addView(line);
    addView(viewPager);
    // Keeps up to five pages on each side of the current one attached to the pager.
    viewPager.setOffscreenPageLimit(5);
  }

  public WebTabView(Context context) {
    super(context);
    init();
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Converts the pager's position to an absolute scroll in pixels. Example: width 1080, margin
    // 0, position 1, offset 540 gives 1620.
    indicator.onScrolled((viewPager.getWidth() + viewPager.getPageMargin()) * position
        + positionOffsetPixels);
  }

  @Override
  public void onPageSelected(int position) {
    // Keeps the highlighted title in step with the page the pager has settled on.
    indicator.setCurrentTab(position);
  }

  public WebTabView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public WebTabView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public WebAppFragment getSelectedFragment() {
    // The current item indexes the shown tabs, so it is looked up through getTabInfo, not through
    // the index in all.
    if (adapter != null && viewPager.getCurrentItem() >= 0) {
      return adapter.getTabInfo(viewPager.getCurrentItem()).getFragment();
    } else {
      return null;
    }
  }

  public String getSelectedTab() {
    if (adapter != null && viewPager.getCurrentItem() >= 0) {
      return adapter.getTabInfo(viewPager.getCurrentItem()).getId();
    } else {
      return null;
    }
  }
}
