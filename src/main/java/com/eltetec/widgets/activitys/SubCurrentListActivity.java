/*
 * Lists the people carried in a serialized CurrentLocs intent extra, one row per LocationPoint
 * showing an icon and a name, followed by the recent time when one is set. onCreate checks the
 * extra, inflates the layout, sets up the top bar through initTopView and binds the point list to
 * MyAdapter, which recycles row views through ViewHold. Tapping a row opens SingleGeoTraceActivity
 * for that point's session, and tapping a row's icon opens ContactDetailsActivity for its
 * imNumber.
 */
package com.eltetec.widgets.activitys;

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
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.services.location.CurrentLocs;
import com.eltetec.services.location.LocationPoint;
import com.eltetec.services.location.SingleGeoTraceActivity;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ToastUtil;

import java.util.List;

public class SubCurrentListActivity extends BaseActivity
{
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The list comes only from the "CurrentLocs" extra, so without it a failure toast is shown
        // and finish() is requested.
        if (!getIntent().hasExtra("CurrentLocs"))
        {
            ToastUtil.showToast(this, Toast.LENGTH_SHORT, this.getResources().getString(R.string.toast_hand_fail));
            finish();
        }

        setContentView(R.layout.activity_subcurrentlist);
        // Any exception while reading the extra or wiring the list is printed and swallowed, so
        // the screen keeps whatever was already set up.
        try
        {
            this.initTopView();

            final ListView listView = (ListView) findViewById(R.id.listView);
            CurrentLocs currentLocs = (CurrentLocs) getIntent().getSerializableExtra("CurrentLocs");
            final List<LocationPoint> list = currentLocs.list;
            ((TextView) findViewById(R.id.syrenia_topview_title)).setText("人员清单 " +list.size() + " 人");
            MyAdapter myAdapter = new MyAdapter(this, list);
            listView.setAdapter(myAdapter);
            // The final list captured here is the same one the adapter shows, so a position maps
            // straight to its point.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    Intent intent = new Intent(SubCurrentListActivity.this, SingleGeoTraceActivity.class);
                    // The clicked point's session id, name and imNumber are handed on under the
                    // keys "SessionId", "name" and "imNumber".
                    intent.putExtra("SessionId", list.get(position).sessionId);
                    intent.putExtra("name", list.get(position).imName);
                    intent.putExtra("imNumber", list.get(position).imNumber);
                    startActivity(intent);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initTopView() {
        TextView lab_view = (TextView) findViewById(R.id.syrenia_topview_title);
        lab_view.setText("人员清单");

        TextView sure_text_view = (TextView)findViewById(R.id.syrenia_topview_btnOk);
        // The confirm button is hidden because this screen has nothing to confirm.
        sure_text_view.setVisibility(View.GONE);

        ImageView back_view = (ImageView)findViewById(R.id.syrenia_topview_backimg);
        back_view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Caches a row's name and icon views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHold
    {
        TextView txtName;
        ImageView icon;
    }

    /**
     * Reads the shared list directly without copying it, and getItemId returns the position itself
     * as the id.
     */
    class MyAdapter extends BaseAdapter
    {
        private List<LocationPoint> mData;
        private LayoutInflater inflater;
        private Activity activity;

        public MyAdapter(Activity activity, List<LocationPoint> list)
        {
            this.mData = list;
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public LocationPoint getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHold holder = null;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder is attached; otherwise the holder is read back from the tag.
            if (null == convertView)
            {
                holder = new ViewHold();
                convertView = inflater.inflate(R.layout.activity_adapter_item,null);

                holder.txtName = (TextView) convertView.findViewById(R.id.name);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHold) convertView.getTag();
            }

            try
            {
                final LocationPoint item = mData.get(position);
                // Null entries are skipped, so no icon, text or click listener is set for them.
                if (item != null)
                {
                    holder.icon.setVisibility(View.VISIBLE);
                    application.getIconService().getIconLoader().requestIcon(item.imNumber, holder.icon);

                    StringBuffer buf = new StringBuffer();
                    buf.append(item.imName);
                    // When recentTime is null, only the name is shown, with no parentheses.
                    if (item.recentTime != null) {
                        buf.append(" (").append(DateUtil.dateToString(item.recentTime, "yyyy-M-d H:m:ss")).append(")");
                    }
                    holder.txtName.setText(buf.toString());

                    // The listener is set again on every bind, so a recycled row opens the contact
                    // of the item it shows now, captured in the final item.
                    holder.icon.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                // The intent is built from the adapter's stored activity, and a
                                // failure to start it is printed rather than thrown.
                                Intent i = new Intent(MyAdapter.this.activity, ContactDetailsActivity.class);
                                i.putExtra("imNumber", item.imNumber);
                                startActivity(i);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return convertView;
        }
    }

}
