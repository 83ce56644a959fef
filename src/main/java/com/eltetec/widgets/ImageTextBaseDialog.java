/*
 * Shows a dialog of tappable icon-and-label cells. It works in one of two ways: as a single grid
 * filled through createItems, or, with the paged constructor, as a ViewPager of grids with a row
 * of page dots. SendItemGridAdapter binds each Item to a row and wires a tap to call dismissD and
 * then the item's own listener. The paged path runs Init_View, Init_viewPager, Init_Point and
 * Init_Data in that order, because each step reads the views or lists that the previous one
 * filled. pageViews and pointViews always have the same length, with a blank page at each end that
 * the page listener moves the pager away from.
 */
package com.eltetec.widgets;

import com.bradatro.oa.im.imwedgit.ViewPagerAdapter;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ImageTextBaseDialog extends  BaseDialog{
    private Context context;
    private GroupMemberGridView gridView;
    private TextView sureTv;

    /**
     * 分页
     */
    private ViewPager viewPager;// 页卡内容
    /**
     * Pages in pager order are a blank view, one grid per inner list of itemsList, then another
     * blank view; for 3 inner lists that gives 5 pages.
     */
    private ArrayList<View> pageViews;// Tab页面列表
    /**
     * Holds one dot per entry of pageViews at the same index, so dot i marks page i; the dots for
     * the two blank pages stay hidden.
     */
    private ArrayList<ImageView> pointViews;// 保存ImageView的列表
    /**
     * Zero-based index of the shown grid page, which is the pager position minus one for the
     * leading blank page.
     */
    private int current = 0;
    /**
     * Items of the paged dialog, one inner list per page; they are read only while the pages are
     * built.
     */
    private List<List<Item>> itemsList ;


    /**
     * Column count for every page grid in the paged dialog.
     */
    private int numColumns;

    /**
     * Builds a single grid that uses the column count from the layout; the cells are supplied
     * later through createItems.
     */
    public ImageTextBaseDialog(Activity context) {
        super(context);
        this.context = context;
        setContentView(R.layout.img_text_base_dialog_view);
        gridView = (GroupMemberGridView) findViewById(R.id.send_gridView);

    }

    /**
     * Same single-grid layout, with the column count set in code instead of taken from the layout.
     */
    public ImageTextBaseDialog(Activity context,int column) {
        super(context);
        this.context = context;
        setContentView(R.layout.img_text_base_dialog_view);
        gridView = (GroupMemberGridView) findViewById(R.id.send_gridView);
        gridView.setNumColumns(column);

    }
    /**
     * Uses the layout that has a heading view. The title text goes into title_tv, held in sureTv,
     * and that view is made visible only when the title is non-empty.
     */
    public ImageTextBaseDialog(Activity context,String title,int column) {
        super(context);
        this.context = context;
        setContentView(R.layout.img_text_base_dialog_title_view);
        gridView = (GroupMemberGridView) findViewById(R.id.send_gridView);
        gridView.setNumColumns(column);
        sureTv = (TextView) findViewById(R.id.title_tv);
        if(!TextUtils.isEmpty(title)) {
            sureTv.setVisibility(View.VISIBLE);
            sureTv.setText(title);
        }
    }

    /**
     * The sure text is placed in sure_tv and shown only when it is non-empty; a null or empty text
     * leaves the view with the visibility set in the layout.
     */
    public ImageTextBaseDialog(Activity context,int column,String sure) {
        super(context);
        this.context = context;
        setContentView(R.layout.img_text_base_dialog_view);
        gridView = (GroupMemberGridView) findViewById(R.id.send_gridView);
        gridView.setNumColumns(column);
        sureTv = (TextView) findViewById(R.id.sure_tv);
        if(!TextUtils.isEmpty(sure)) {
            sureTv.setVisibility(View.VISIBLE);
            sureTv.setText(sure);
        }


    }
    //带分页
    public ImageTextBaseDialog(Activity context,List<List<Item>> itemsList , int numColumns) {
        super(context);
        this.context = context;
        this.itemsList=itemsList;
        // Zero or negative counts fall back to 4, so numColumns = 0 gives 4 columns on each page.
        if(numColumns>0){
            this.numColumns = numColumns;
        }else{
            this.numColumns=4;
        }
        // The paged layout must be set before the Init steps, because they look up vp_contains and
        // iv_image in it. The four calls must keep their order, since each one uses the lists the
        // previous one built.
        setContentView(R.layout.image_text_base_dialog);
        Init_View();
        Init_viewPager();
        Init_Point();
        Init_Data();
    }
    /**
     * 初始化
     *
     */
    private void Init_View() {
        // 实例化控件
        viewPager = (ViewPager) findViewById(R.id.vp_contains);
        // Container that Init_Point adds the page dots to.
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
    }

    /**
     * 初始化页卡内容
     */
    private void Init_viewPager() {
        // A transparent blank page goes first, so a swipe left from the first grid lands on a page
        // the listener can send back from.
        pageViews = new ArrayList<View>();
        View nullView1 = new View(context);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        nullView1.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageViews.add(nullView1);

        // One adapter per page, kept in itemsAdapters alongside its grid.
        itemsAdapters = new ArrayList<SendItemGridAdapter>();
        for(int i=0;i<itemsList.size();i++){
            // Each page gets its own grid, built with the shared numColumns and a transparent
            // background and selector so that only the cells show.
            GroupMemberGridView gridView = new GroupMemberGridView(context);
            SendItemGridAdapter adapter = new SendItemGridAdapter(context, itemsList.get(i));
            gridView.setAdapter(adapter);
            itemsAdapters.add(adapter);
            gridView.setNumColumns(numColumns);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(PxUtil.dip2px(context, 2));
            gridView.setVerticalSpacing(PxUtil.dip2px(context, 8));
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(5,0, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gridView.setGravity(Gravity.CENTER);
            pageViews.add(gridView);
        }
        // Trailing blank page, matching the leading one, so a swipe past the last grid is also
        // sent back.
        View nullView2 = new View(context);
        // 设置透明背景
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        nullView2.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageViews.add(nullView2);

    }
    private LinearLayout layout_point;// 圆点图片

    private List<SendItemGridAdapter> itemsAdapters;

    /**
     * 初始化点
     */
    private void Init_Point() {
        // Builds one dot per page, with a fixed width, height and margins passed through
        // PxUtil.dip2px.
        pointViews = new ArrayList<ImageView>();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = PxUtil.dip2px(context, 5);
            layoutParams.rightMargin = PxUtil.dip2px(context, 5);
            layoutParams.width = PxUtil.dip2px(context, 4);
            layoutParams.height = PxUtil.dip2px(context, 4);
            layout_point.addView(imageView, layoutParams);
            // The dots for the two blank pages are hidden; with an empty itemsList only these two
            // exist, so no dot shows.
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            // Dot 1 starts highlighted because Init_Data opens the pager on position 1, the first
            // grid.
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);

        }
    }

    /**
     * 填充数据
     *
     */
    private void Init_Data() {

        viewPager.setAdapter(new ViewPagerAdapter(pageViews));// 设置适配器
        // Position 1 is the first grid, just past the leading blank page, and current is set to 0
        // to match it.
        viewPager.setCurrentItem(1);
        current = 0;
        // 设置监听事件：页卡切换监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // 页卡切换后
            @Override
            public void onPageSelected(final int position) {
                // Maps the pager position to a grid index and redraws the dots; landing on a blank
                // end page moves the pager one step inward. For 3 grids (5 pages), selecting 4
                // moves back to 3 and highlights dot 3, and selecting 0 moves to 1 and highlights
                // dot 1.
                current = position - 1;
                draw_Point(position);
                if (position == pointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        viewPager.setCurrentItem(position + 1);
                        pointViews.get(1).setBackgroundResource(
                                R.drawable.d2);
                    } else {
                        viewPager.setCurrentItem(position - 1);
                        pointViews.get(position - 1).setBackgroundResource(
                                R.drawable.d2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * 重绘分页点
     *
     * @param position
     *            当前页
     */
    public void  draw_Point(int position) {
        // The loop starts at 1 because dot 0 belongs to the hidden leading page. Each other dot
        // gets d2 when it matches position and d1 otherwise, so for a position from 1 to size-1
        // exactly one dot is highlighted.
        for (int i = 1; i < pointViews.size(); i++) {
            if (position == i) {
                pointViews.get(i)
                        .setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(
                        R.drawable.d1);
            }
        }
    }

    @Override
    protected void createView() {

    }
    /**
     * Fills the single grid built by the non-paged constructors; a null list leaves the current
     * adapter in place. It returns this so that calls can be chained.
     */
    public ImageTextBaseDialog createItems(List<Item> mData){
        if(mData!=null){
            gridView.setAdapter(new SendItemGridAdapter(context,mData));
        }
        return this;
    }

    /**
     * Binds each Item to the img_text_base_dialog_view_item row through the AbstractAdapter base
     * class.
     */
    public class SendItemGridAdapter extends AbstractAdapter<Item> {
        private Context context;

        public SendItemGridAdapter(Context context, List<Item> mDatas) {
            super(context, mDatas, R.layout.img_text_base_dialog_view_item);
            this.context = context;
        }

        @Override
        public void convert(final BaseViewHolder holder, final Item item, int position) {

            try {
                if (item.getNumber() > 0) {
                    holder.getView(R.id.image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.setText(R.id.name,item.getName());
            // The image comes from the resource id when it is positive, otherwise from the bitmap,
            // otherwise from the index_more drawable. An Item built with a Bitmap keeps imgResId
            // at 0, so it takes the bitmap branch.
            if(item.getImgResId()>0) {
                holder.setImageResource(R.id.image, item.getImgResId());
            }else {
                if(item.getBitmap()!=null){
                    holder.setImageBitmap(R.id.image,item.getBitmap());
                }else {
                    holder.setImageResource(R.id.image, R.drawable.index_more);
                }
            }
            holder.getView(R.id.root_view).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {


                    // The dialog is dismissed before the item's listener runs, and the listener
                    // receives the row's root view.
                    dismissD();

                    item.getOnClickListener().onClick(holder.getView(R.id.root_view));
                }
            });
        }

    }

    /**
     * Data for one cell: a label, an image given as a resource id or a Bitmap, a click listener,
     * and a number that stays 0 unless it is passed to the four-argument constructor.
     */
    public static class Item {

        private int number;
        public Item( String name, int imgResId,View.OnClickListener onClickListener) {
            this.name = name;
            this.imgResId = imgResId;
            this.onClickListener = onClickListener;
        }
        public Item( String name, Bitmap bitmap,View.OnClickListener onClickListener) {
            this.name = name;
            this.bitmap = bitmap;
            this.onClickListener = onClickListener;
        }
        public Item( String name, int imgResId,View.OnClickListener onClickListener, int number) {
            this.imgResId = imgResId;
            this.name = name;
            this.onClickListener = onClickListener;
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getImgResId() {
            return imgResId;
        }

        public void setImgResId(int imgResId) {
            this.imgResId = imgResId;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        private String name;

        private int imgResId;
        private Bitmap bitmap;
        private View.OnClickListener onClickListener;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
