/*
 * Lets the user pick a team member and returns the choice to the caller. The activity fetches
 * members through the "getMyTeamMember" service, builds a list with an "all" entry first, and sets
 * up the ListView only inside the success callback. Tapping a row sets RESULT_OK with that row's
 * userId and finishes. The back arrow finishes without setting a result, so the caller gets the
 * default RESULT_CANCELED.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTeamMemberActivity extends Activity implements IOaInterface{

    /**
     * Sentinel userId for the "all" entry at position 0; a caller receiving it gets no real member
     * id.
     */
    public static final String ALL_MEMBER = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myteam_member);

        // Both steps use findViewById, so they must follow setContentView.
        initTopView();
        loadMember();

    }

    private void loadMember() {
        // Sends no parameters and shows the loading string; the list is built only in the success
        // callback.
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(this, "getMyTeamMember", (JSONObject) null, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {

                try {
                    final List<MyMember> list = new ArrayList<MyMember>();
                    // getBoolean throws when "success" is missing; the outer catch then prints the
                    // error and the list is never set up. When success is false or "messages" is
                    // absent, the list holds only the "all" entry.
                    boolean success = ret.getBoolean("success");
                    if (success && ret.has("messages")) {
                        JSONArray j = ret.getJSONArray("messages");

                        for (int i = 0; i < j.length(); i++) {
                            JSONObject job = j.getJSONObject(i);
                            MyMember myMember = new MyMember();
                            // getString throws when either key is missing, which aborts the whole
                            // parse. Members with an empty userId are skipped.
                            myMember.userId = job.getString("userId");
                            myMember.userName = job.getString("userName");
                            if (!TextUtils.isEmpty(myMember.userId)) {
                                list.add(myMember);
                            }
                        }
                    }
                    //[默认添加全部]
                    MyMember item = new MyMember();
                    item.userId = ALL_MEMBER;
                    item.userName = "全部";
                    // Inserting at index 0 keeps "all" first, so click positions map straight into
                    // the list.
                    list.add(0, item);

                    final ListView listView = (ListView) findViewById(R.id.listView);
                    MyAdapter myAdapter = new MyAdapter(MyTeamMemberActivity.this, list);
                    listView.setAdapter(myAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // Reuses the intent that started this activity as the result, so
                                // its original extras come back too, plus userId. For example,
                                // tapping row 0 returns "default".
                                Intent intent = MyTeamMemberActivity.this.getIntent();
                                intent.putExtra("userId", list.get(position).userId);
                                MyTeamMemberActivity.this.setResult(Activity.RESULT_OK, intent);
                                MyTeamMemberActivity.this.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {

                // Failure is only logged; the screen stays with an empty list and the user can
                // leave with the back arrow.
                Log.d("Error", e.toString());
            }
        });

    }


    private void initTopView() {
        TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
        title.setText("选择员工");
        TextView txtTop = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        txtTop.setVisibility(View.GONE);
        ImageView imBack = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTeamMemberActivity.this.finish();
            }
        });
    }


    /**
     * Simple list adapter that shows each member's userName in one TextView, with position used as
     * the item id.
     */
    class MyAdapter extends BaseAdapter {

        private List<MyMember> mData;
        private LayoutInflater inflater;

        public MyAdapter(Activity activity, List<MyMember> mData) {
            this.mData = mData;
            inflater = LayoutInflater.from(activity);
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

            ViewHold viewHold = null;
            // Views are inflated and tagged with a ViewHold only on first use; recycled views
            // reuse the tag.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = inflater.inflate(R.layout.activity_adapter_item, null);
                viewHold.txtName = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            try {

                MyMember item = mData.get(position);
                // A null entry leaves the recycled text as it was.
                if (item != null) {
                    viewHold.txtName.setText(item.userName);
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
