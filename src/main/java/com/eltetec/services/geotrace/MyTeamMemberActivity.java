/*
 * Lets the user pick a team member and returns the choice to the activity that started it.
 * loadMember fetches the member list and builds MyMember entries, skipping those with an empty
 * userId. It puts an entry with the ALL_MEMBER id first and shows the list in a ListView. Tapping
 * a row puts that row's userId into the launching intent, sets RESULT_OK and finishes, and
 * MySubHistoryLocActivity reads it back. The back button finishes without setting a result.
 */
package com.eltetec.services.geotrace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTeamMemberActivity extends BaseActivity {
    /**
     * Sentinel id for the "all" entry; MySubHistoryLocActivity treats it as no filter.
     */
    public static final String ALL_MEMBER = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myteam_member);
        initTopView();

        loadMember();
    }

    private void loadMember(){
        Invoke invoke = new Invoke(this);
        // The failure callback does nothing, so if the request fails no list is shown, not even
        // the "all" entry.
        invoke.getEntCommandCall().jsonInvoke(CmdUrl.getMyTeamMember, null, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try{
                    List<MyMember> list = new ArrayList<MyMember>();
                    // getBoolean throws when the key is missing; the catch below then prints the
                    // error and no list is shown.
                    boolean success = ret.getBoolean("success");
                    if (success) {
                        if (ret.has("messages")) {
                            JSONArray messages = ret.getJSONArray("messages");
                            for (int i = 0; i < messages.length(); i++) {
                                JSONObject job = messages.getJSONObject(i);
                                MyMember myMember = new MyMember();
                                // getString throws on a missing key, which aborts the whole list
                                // through the outer catch, not just this entry.
                                myMember.userId = job.getString("userId");
                                myMember.userName = job.getString("userName");
                                if (!TextUtils.isEmpty(myMember.userId)) {
                                    list.add(myMember);
                                }
                            }
                        }
                    }

                    // The "all" entry is added even when success is false or messages is absent.
                    // It goes at index 0, so position 1 is the first member from the server.
                    MyMember item = new MyMember();
                    item.userId = ALL_MEMBER;
                    item.userName = "全部";
                    list.add(0, item);

                    final ListView listView = (ListView)findViewById(R.id.listView);
                    MyAdapter myAdapter = new MyAdapter(MyTeamMemberActivity.this, list);
                    listView.setAdapter(myAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try{
                                // Returns the launching intent itself as the result, with userId
                                // added.
                                Intent intent = getIntent();
                                intent.putExtra("userId", list.get(position).userId);
                                setResult(RESULT_OK,intent);
                                finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private void initTopView(){
        ((TextView)findViewById(R.id.syrenia_topview_title)).setText("选择员工");

        ((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

        ImageView backButton = (ImageView)findViewById(R.id.syrenia_topview_backimg);
        // Finishing without setResult gives the caller RESULT_CANCELED, which
        // MySubHistoryLocActivity ignores.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Simple list adapter; the item id is just the position.
     */
    class MyAdapter extends BaseAdapter {
        private List<MyMember> mData;
        private LayoutInflater inflater = null;

        public MyAdapter(Activity context,List<MyMember> data) {
            this.mData = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public MyMember getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold h = null;
            // A new row stores its name TextView in a ViewHold tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                h = new ViewHold();
                convertView = inflater.inflate(
                        R.layout.activity_adapter_item,
                        null);

                h.txtName = (TextView) convertView
                        .findViewById(R.id.name);

                convertView.setTag(h);
            } else {
                h = (ViewHold) convertView.getTag();
            }
            try {
                MyMember m = mData.get(position);
                // A null entry leaves a recycled row showing its previous name.
                if (m != null) {
                    h.txtName.setText(m.userName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    static class ViewHold {
        TextView txtName;
    }

}
