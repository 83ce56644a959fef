/*
 * Lists subordinates' current locations, which arrive as a serialized CurrentLocs extra, one row
 * per LocationPoint showing an icon, a name and the most recent time. Tapping a row opens
 * SingleGeoTraceActivity for that person's session, and tapping the icon opens
 * ContactDetailsActivity for that person. initTopView sets a plain title, which onCreate then
 * replaces with one that includes the head count. The adapter and the row-click listener read the
 * same list, so each row position is also that row's index in the list.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ContactDetailsActivity;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.eltetec.services.location.LocationPoint;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.model.CurrentLocs;
import com.bradatro.oa.util.ToastUtil;

import java.util.List;

/**
 * 下属人员当前位置，清单
 */
public class SubCurrentListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, a toast is shown and the activity is asked to finish.
        if (!getIntent().hasExtra("CurrentLocs")) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
            finish();
        }
        setContentView(R.layout.activity_subcurrentlist);
        try {
            // Runs before the title is rewritten with the count, so the title that includes the
            // count is the one that stays on screen.
            initTopView();
            ListView listView = (ListView) findViewById(R.id.listView);
            final CurrentLocs currentLocs = (CurrentLocs) getIntent().getSerializableExtra("CurrentLocs");
            // The same list backs both the adapter and the click listener.
            final List<LocationPoint> list = currentLocs.list;
            ((TextView) findViewById(R.id.syrenia_topview_title)).setText("人员清单 " + list.size() + " 人");
            MyAdapter myAdapter = new MyAdapter(this, list);
            listView.setAdapter(myAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the same extra keys, SessionId, name and imNumber, as the trace-session
                    // list uses when it opens SingleGeoTraceActivity.
                    Intent intent = new Intent(SubCurrentListActivity.this, SingleGeoTraceActivity.class);
                    intent.putExtra("SessionId", list.get(position).sessionId);
                    intent.putExtra("name",list.get(position).imName);
                    intent.putExtra("imNumber", list.get(position).imNumber);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTopView() {
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("人员清单");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubCurrentListActivity.this.finish();
            }
        });
    }

    /**
     * Adapter over the LocationPoint list; it keeps the list reference it was given, and getView
     * builds each row's text and icon click.
     */
    class MyAdapter extends BaseAdapter {
        private List<LocationPoint> mData;
        private LayoutInflater inflater;
        private Activity activity;

        public MyAdapter(Activity context, List<LocationPoint> data) {
            mData = data;
            inflater = LayoutInflater.from(context);
            this.activity = context;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public LocationPoint getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, since points carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The first inflation stores the two child views in a holder attached as the view's
            // tag; recycled views reuse that holder instead of calling findViewById again.
            ViewHold holder;
            if (convertView == null) {
                holder = new ViewHold();
                convertView = inflater.inflate(R.layout.activity_adapter_item, null);
                holder.txtName = (TextView) convertView.findViewById(R.id.name);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }
            try{
                final LocationPoint item = mData.get(position);
                if (item != null) {
                    holder.icon.setVisibility(View.VISIBLE);
                    // The icon is requested by imNumber for whichever view is being bound,
                    // including a recycled one.
                    IconLoader.getInstace(activity).RequestIcon(activity, item.imNumber, holder.icon);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(item.imName);
                    if(item.recentTime != null) {
                        // The pattern "yyyy-M-d H:m:ss" pads only the seconds, so a minute of 5
                        // prints as "5" while a second of 5 prints as "05".
                        buffer.append(" (").append(DateUtil.dateToString(item.recentTime, "yyyy-M-d H:m:ss")).append(")");
                    }
                    /**
                     * 姓名
                     */
                    holder.txtName.setText(buffer.toString());
                    /**
                     * 头像点击事件
                     */
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        // A new listener is set on every bind and holds the final item, so a
                        // recycled icon opens the contact for the row it now shows.
                        @Override
                        public void onClick(View v) {
                            try{
                                Intent intent = new Intent(activity, ContactDetailsActivity.class);
                                intent.putExtra("imNumber", item.imNumber);
                               startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Static holder for one row's name text and icon, stored as the row view's tag.
     */
    static class ViewHold {
        TextView txtName;
        ImageView icon;
    }
}
