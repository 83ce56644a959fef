/*
 * Turns a JSON array of user objects into CtUser entries and shows them in a member grid. formJson
 * builds the list. initView converts each user into a GridMember keyed by global id and binds the
 * grid. Tapping a cell opens ContactDetailsActivity for that member.
 */
package com.eltetec.chat.ctchat.dofunction;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.eltetec.chat.GridMember;
import com.eltetec.chat.ctchat.ctmodel.CtUser;
import com.eltetec.res.R;
import com.bradatro.oa.im.imwedgit.GroupMemberGridView;
import com.eltetec.widgets.activitys.ContactDetailsActivity;
import com.eltetec.widgets.viewadapter.GroupMembersListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersDoFunctionBuilder extends DoFunctionBuilder {

    @Override
    public Object formJson(String json) {
        // Input like [{"globalId":"g1","userId":"u1","name":"Ann"}] yields one CtUser with those
        // three fields set.
        List<CtUser> datas = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            datas = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CtUser user = new CtUser();
                // getString throws when a key is missing, so a single incomplete entry sends
                // control to the catch and the whole result becomes empty.
                user.setGlobalId(jsonObject.getString("globalId"));
                user.setUserId(jsonObject.getString("userId"));
                user.setName(jsonObject.getString("name"));
                datas.add(user);
            }
        } catch (JSONException e) {
            // On any parse failure the list is empty rather than null, so initView's loop still
            // runs and shows an empty grid.
            datas = new ArrayList<>();
        }
        return datas;
    }

    @Override
    public void initView(final Activity activity, Object data) {
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_task_members, null);
        activity.setContentView(view);
        // Expects the List<CtUser> produced by formJson; a null data value would fail in the loop
        // below.
        List<CtUser> ctUsers = (List<CtUser>) data;
        // Declared final so the click listener can read it; positions in this list match the
        // adapter's positions because both use the same list.
        final ArrayList<GridMember> gridMemberList = new ArrayList<>();
        for (CtUser ctUser : ctUsers) {
            gridMemberList.add(new GridMember(ctUser.getGlobalId(), ctUser.getName()));
        }
        GroupMemberGridView gridView = (GroupMemberGridView) view.findViewById(R.id.activity_group_member_listView1);
        GroupMembersListAdapter membersListAdapter = new GroupMembersListAdapter(activity, gridMemberList);
        gridView.setAdapter(membersListAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ContactDetailsActivity.class);
                // Passes the member's global id, which was stored as the GridMember id, under the
                // "imNumber" key.
                intent.putExtra("imNumber", gridMemberList.get(position).getId());
                activity.startActivity(intent);
            }
        });
    }
}
