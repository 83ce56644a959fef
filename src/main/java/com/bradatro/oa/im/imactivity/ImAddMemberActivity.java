/*
 * Shows a pickable, letter-indexed contact list and returns the checked contacts to the caller.
 * onCreate reads the "currentIds" and choice-mode extras, builds the views and overlay, then calls
 * loadRostersAsy directly on the calling thread. That call fills mRosterItemList, sorts it and
 * records letter positions in alphaIndexer through handlerData, then swaps in a new adapter. Row
 * taps and checkbox taps both go through selectItem. The top-bar confirm button returns the
 * checked items under "list" with RESULT_OK, and back returns RESULT_CANCELED. Touching the side
 * letter bar scrolls to that letter and briefly shows a floating overlay with the letter.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.mycolleague.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 添加成员
 */
public class ImAddMemberActivity extends BaseActivity implements IOaInterface {
    public static final int CHATTASKACTIVITY_ADDMEM = 100;
    public static final String TITLE = "title";
    public static final String ALL_ROSTER = "all_roster";
    public static final String CHOICE_MODEL = "choice_model";
    /**
     * Starts as multiple and is replaced in onCreate when the launching intent carries the
     * choice-mode extra; selectItem and getSelectList read it on every call.
     */
    public ChoiceModel default_ChoiceModel = ChoiceModel.multiple;
    /**
     * The same list object is held by the adapter's own field, so sorting or filling it here
     * changes what the adapter shows.
     */
    private ArrayList<ImUnifyColleague> mRosterItemList;
    private ArrayList<ImUnifyColleague> mTempRosterItemList;
    private RosterAddAdapter mRosterAdapter;
    private ListView mListView;
    private TextView mBtnOk;
    /**
     * 选择模式：一个／多个
     */
    public enum  ChoiceModel {
        multiple, single
    }
    private MyLetterListView letterListView;
    private TextView overlay; // 对话框首字母textview
    private OverlayThread overlayThread; // 隐藏首字母对话框
    /**
     * Keys are getNameShort values; each value is the position of the first row with that initial
     * after sorting.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private Handler handler;
    /**
     * IM numbers to leave out of the list; empty unless the caller passes "currentIds".
     */
    private ArrayList<String> currentIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("syrenia_log"," ImAddMemberActivity onCreate");
        setContentView(R.layout.activity_add_group_members);
        if (getIntent().hasExtra("currentIds")){
            currentIds =getIntent().getStringArrayListExtra("currentIds");
        }
        if (getIntent().hasExtra("choice_model")){
            // valueOf needs the exact constant name, "multiple" or "single"; any other string
            // throws IllegalArgumentException.
            default_ChoiceModel = ChoiceModel.valueOf(getIntent().getStringExtra(CHOICE_MODEL));
        }
        initView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the mRosterAdapter field at click time, so it uses the adapter that
                // loadRostersAsy installs, not the one from initView.
                mRosterAdapter.selectItem(mRosterItemList.get(position));
            }
        });

        letterListView = (MyLetterListView) findViewById(R.id.
                activity_add_group_member_LetterView);
        letterListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());
        // These must exist before loadRostersAsy, because handlerData writes into alphaIndexer,
        // and before any letter touch, which uses handler and overlayThread.
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
        loadRostersAsy();
    }

    /**
     * 初始化汉语拼音首字母弹出提示框
     */
    private  void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because it goes into its own window rather than the activity
        // layout.
        overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // A separate non-focusable, non-touchable window floats over the list without taking key
        // focus or blocking touches.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The window is added here and removed in onDestroy; skipping the removal would leak the
        // window.
        windowManager.addView(overlay, lp);
    }

    private  void initView() {
        mRosterItemList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.activity_add_group_member_listView1);
        // An empty adapter is set first so the list has one before loading finishes;
        // loadRostersAsy later replaces it.
        mRosterAdapter = new RosterAddAdapter(this, mRosterItemList);
        mListView.setAdapter(mRosterAdapter);
        String title = getString(R.string.add_member);
        if (getIntent().hasExtra(TITLE)){
            title = getIntent().getStringExtra(TITLE);
        }

        initTopView(title, getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImUnifyColleague> list = mRosterAdapter.getSelectList();
                // With nothing checked the tap does nothing and the screen stays open.
                if (list == null || list.size() == 0){
                    return;
                }
                // The launching intent is sent back, so the caller gets its own extras plus
                // "list".
                Intent i = getIntent();
                Bundle b = new Bundle();
                b.putSerializable("list",list);
                i.putExtras(b);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("syrenia_log", "ImAddMemberActivity onStart");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addView in initOverlay.
        if (overlay != null) {
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlay);
        }
        super.onDestroy();
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Letters with no rows are ignored, so the list does not move and no overlay appears.
            if (alphaIndexer.get(s) != null) {
                try {
                    int position = alphaIndexer.get(s);
                    mListView.setSelection(position);
                    overlay.setText(s);
                    overlay.setVisibility(View.VISIBLE);
                    // Dropping the pending hide before posting a new one restarts the 1.5 second
                    // countdown, so the overlay stays up while the finger keeps moving.
                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, 1500);
                } catch (Exception e) {

                }
            }
        }
    }
    /**
     * A Runnable posted on handler, so it runs on the main thread rather than in a thread of its
     * own.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }
    /**
     * Runs synchronously despite the name. If the service returns null, the empty list from
     * initView stays. Exceptions are only printed, which leaves whatever was loaded so far.
     */
    private void loadRostersAsy(){
        try {
            List<ImUnifyContact> list;
            // The ALL_ROSTER extra chooses the full roster; otherwise only colleagues are loaded.
            if (getIntent().getBooleanExtra(ALL_ROSTER, false)){
                list = RosterService.newInstance(this).getImAllRoster();
            }else{
                list = RosterService.newInstance(this).getImUnifyColleagues();
            }
            if (list != null){
                // Clearing first keeps a repeated load from duplicating rows, because
                // setColleagueList only appends.
                mRosterItemList.clear();
                setColleagueList(list);
                handlerData();
                // A new adapter wrapping the now sorted list; the field is reassigned so the click
                // listener and confirm button use it.
                mRosterAdapter = new RosterAddAdapter(this, mRosterItemList);
                mListView.setAdapter(mRosterAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn;
        // Back finishes with RESULT_CANCELED and consumes the key; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = getIntent();
            setResult(Activity.RESULT_CANCELED, i);
            finish();
            isReturn = true;
        }else{
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }

    /**
     * Converts the contacts through ImUnifyColleague.setImUnifyColleagueList. It skips null
     * entries and anyone whose IM number is in currentIds, then appends the rest to
     * mRosterItemList.
     */
    public void setColleagueList(List<ImUnifyContact> list) throws Exception {
        List<ImUnifyColleague> items = ImUnifyColleague.setImUnifyColleagueList(ImAddMemberActivity.this,list);
        for (ImUnifyColleague colleague: items) {
            if (colleague != null && !currentIds.contains(colleague.getImNumber())){
                mRosterItemList.add(colleague);
            }
        }
    }

    /**
     * 列表项视图缓存
     */


    static class ViewHold {
        TextView alpha;
        LinearLayout relAlpha;
        TextView txtEmpName;
        TextView txtDeptName;
        TextView txtStation;
        ImageView imageViewStation;
        ImageView imageViewIcon;
        CheckBox checkBox;
    }

    /**
     * Sorts by ImUnifyColleague's natural order, then records where each run of equal initials
     * starts. For example, initials A, A, B give {A:0, B:2}. This works only if the sort puts
     * equal initials next to each other.
     */
    public void handlerData(){
        Collections.sort(mRosterItemList);
        for (int i = 0; i < mRosterItemList.size(); i++) {
            // 当前首字母
            String currentStr = mRosterItemList.get(i).getNameShort();
            // 上个首字母，如果不存在为" "
            String previewStr = (i - 1) >= 0 ? mRosterItemList.get(i - 1).getNameShort() : " ";
            if (!previewStr.equals(currentStr)) {
                //存放
                String name = mRosterItemList.get(i).getNameShort();
                alphaIndexer.put(name, i);
            }
        }
    }

    /**
     * Binds colleague rows with checkboxes and letter headers; selection state lives on the items
     * themselves through isCheck/setCheck.
     */
    class RosterAddAdapter  extends BaseAdapter{
        private LayoutInflater layoutInflater;
        private ArrayList<ImUnifyColleague> mRosterItemList;
        private Activity activity;
        public RosterAddAdapter(Activity context, ArrayList<ImUnifyColleague> mRosterItemList) {
            getLayoutInflater();
            this.layoutInflater = LayoutInflater.from(context);
            this.mRosterItemList = mRosterItemList;
            this.activity = context;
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

        /**
         * In multiple mode the tapped item's check is flipped. In single mode every item is set by
         * reference equality, so tapping B after A leaves only B checked, and tapping a checked
         * item keeps it checked. notifyDataSetChanged then redraws the checkboxes.
         */
        public void selectItem(ImUnifyColleague imUnifyColleague) {
            try{
                switch (default_ChoiceModel){
                    case multiple:
                        boolean b = imUnifyColleague.isCheck();
                        imUnifyColleague.setCheck(!b);//选中取反
                        break;
                    case single:
                        for (int i = 0; i < mRosterItemList.size(); i++) {
                            ImUnifyColleague rosterItem = mRosterItemList.get(i);
                            rosterItem.setCheck(rosterItem == imUnifyColleague);
                        }
                        break;
                }
                notifyDataSetChanged();
            }catch (Exception e){
            }

        }

        /**
         * Returns checked items in list order, or an empty list when none are checked; in single
         * mode it stops after the first one found.
         */
        public ArrayList<ImUnifyColleague> getSelectList(){
            ArrayList<ImUnifyColleague> newList = new ArrayList<>();
            for (ImUnifyColleague item: mRosterItemList) {
                if (!item.isCheck()){
                    continue;
                }
                newList.add(item);
                if (default_ChoiceModel == ChoiceModel.single){
                    break;
                }
            }
            return newList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHold viewHold;
            ImUnifyColleague item;
            // Child views are looked up once per inflated row and cached in a ViewHold on the
            // row's tag.
            if (null == convertView) {
                viewHold = new ViewHold();
                convertView = layoutInflater.inflate(R.layout.activityrost_adapter_item, null);
                viewHold.alpha = (TextView) convertView.findViewById(R.id.roster_adapter_item_alpha);
                viewHold.relAlpha = (LinearLayout) convertView.findViewById(R.id.roster_adapter_item_alpha_rel);
                viewHold.txtEmpName = (TextView) convertView.findViewById(R.id.roster_adapter_item_name);
                viewHold.txtDeptName = (TextView) convertView.findViewById(R.id.roster_adapter_item_department);
                viewHold.txtStation = (TextView) convertView.findViewById(R.id.roster_adapter_item_status);
                viewHold.imageViewStation = (ImageView) convertView.findViewById(R.id.roster_adapter_item_imgstation);
                viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.roster_adapter_item_img_photo);
                viewHold.checkBox = (CheckBox) convertView.findViewById(R.id.roster_adapter_item__ckbox);
                viewHold.checkBox.setVisibility(View.VISIBLE);
                // The listener is attached once per inflated row and reads its item from the
                // checkbox tag, which every bind resets, so a recycled row acts on its current
                // item.
                viewHold.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImUnifyColleague imUnifyColleague = (ImUnifyColleague)v.getTag();
                        selectItem(imUnifyColleague);
                    }
                });
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            item = mRosterItemList.get(position);
            if (item != null){
                viewHold.checkBox.setTag(item);
                // Setting the state on every bind keeps a recycled checkbox from showing the
                // previous row's state.
                viewHold.checkBox.setChecked(item.isCheck());
                // Empty names and departments are cleared explicitly so recycled rows do not keep
                // old text.
                if (!TextUtils.isEmpty(item.getName())){
                    viewHold.txtEmpName.setText(item.getName());
                } else {
                    viewHold.txtEmpName.setText("");
                }
                if (!TextUtils.isEmpty(item.getDepartment())){
                    viewHold.txtDeptName.setText(item.getDepartment());
                } else {
                    viewHold.txtDeptName.setText("");
                }
                // The photo is requested by IM number into this row's image view.
                IconLoader.getInstace(activity).RequestIcon(activity, item.getImNumber(), viewHold.imageViewIcon);
                String currentStr = item.getNameShort();
                // 上个首字母，如果不存在为" "
                String previewStr = (position - 1) >= 0 ? mRosterItemList.get(position - 1).getNameShort() : " ";
                // Uses the same rule as handlerData, so headers appear exactly at the alphaIndexer
                // positions. For example, initials A, A, B show headers at rows 0 and 2 only.
                if (!previewStr.equals(currentStr)){
                    viewHold.relAlpha.setVisibility(View.VISIBLE);//titles
                    viewHold.alpha.setText(currentStr);
                }else {
                    viewHold.relAlpha.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }
}
