/*
 * Lists the groups returned by the group service's findAvailabledGroups, opens a group chat when a
 * row is tapped, and offers group search and group creation. In onCreate it registers itself with
 * the group service as a GroupListener, wrapped by UIListenerWrapper, and onDestroy removes that
 * same wrapped object. Each onGroupsChanged call re-runs the view setup and reloads the list.
 * groupList is one list shared with every adapter built here: reloads clear and refill it in
 * place, then attach a fresh adapter. The create button opens a company-or-personal pop-up when
 * the user's company account is enabled, and otherwise goes straight to personal group creation.
 */
package com.eltetec.chat.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.Group;
import com.eltetec.functions.newfriend.SearchGroupActivity;
import com.eltetec.res.R;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.SyreniaPopWindow;
import com.eltetec.widgets.SyreniaPopWindow.PopItem;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity implements GroupListener {
    private MultiRoomListAdapter groupListAdapter;
    private ListView mListView;
    /**
     * The same list instance is handed to each MultiRoomListAdapter, and item clicks read from it
     * by position.
     */
    private List<Group> groupList = new ArrayList<Group>();
    /**
     * Holds the wrapped listener so that onDestroy can remove exactly the object that was
     * registered.
     */
    private GroupListener groupListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_grouplist);
        initView();
        getUserChatGroup();
        // The wrapped object, not this activity itself, is what the service holds.
        groupListener = UIListenerWrapper.wrap(GroupListener.class, this);
        application.getGroupService().addContactListener(groupListener);
    }

    private void initView() {
        EditText editText = (EditText) findViewById(R.id.syrenia_search_box_input);
        // Not focusable, so a tap opens SearchGroupActivity instead of bringing up the keyboard.
        editText.setFocusable(false);
        editText.setHint("点击查找更多群组");
        editText.setGravity(Gravity.CENTER);
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GroupListActivity.this,
                        SearchGroupActivity.class));
            }
        });
        final TextView creatGroupBtn = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        creatGroupBtn.setText("创建群");
        creatGroupBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users with a company account choose between company and personal groups;
                // everyone else can only create personal groups.
                if (application.getUserPreference().getUserInfo()
                        .isEnableCompanyAccount()) {
                    createPopWindow(creatGroupBtn);
                } else {
                    Intent intent = new Intent(GroupListActivity.this,
                            CreatePersonGroupActivity.class);
                    startActivity(intent);
                }
            }
        });
        ((TextView) this.findViewById(R.id.syrenia_topview_title))
                .setText(getResources().getString(R.string.my_group));
        ((ImageView) this.findViewById(R.id.syrenia_topview_backimg))
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GroupListActivity.this.finish();
                    }
                });
        mListView = (ListView) this.findViewById(R.id.activity_roster_toplistView1);
        groupListAdapter = new MultiRoomListAdapter(this, groupList);
        mListView.setAdapter(groupListAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // Position maps straight into groupList, because the adapter is backed by this
                    // list with no header rows.
                    Group group = groupList.get(position);
                    Intent intent = new Intent(GroupListActivity.this,
                            GroupChatActivity.class);
                    Bundle bundle = new Bundle();
                    // A null group or a group with an empty id is ignored, so no chat is opened.
                    if (null != group && !TextUtils.isEmpty(group.getId())) {
                        bundle.putSerializable("msgOwn", group.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void createPopWindow(TextView textView) {
        // Pop-up order is company group first, then personal group; each item starts its own
        // create activity.
        PopItem[] items = new PopItem[]{
                new PopItem(getResources().getString(
                        R.string.create_company_group),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(
                                        GroupListActivity.this,
                                        CreateCompGroupActivity.class));
                            }
                        }),
                new PopItem(getResources().getString(
                        R.string.create_personal_group),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(
                                        GroupListActivity.this,
                                        CreatePersonGroupActivity.class));
                            }
                        })
        };
        new SyreniaPopWindow(this, items).show(textView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getGroupService().removeContactListener(groupListener);
    }

    private void getUserChatGroup() {
        // Clearing and refilling keeps the same list instance that the adapter and click handler
        // read from.
        groupList.clear();
        groupList.addAll(application.getGroupService().findAvailabledGroups());
        notifAdapter();
    }

    /**
     * Replaces the adapter instead of notifying the old one; both work on groupList, so the new
     * one shows the refilled contents.
     */
    public void notifAdapter() {
        try {
            groupListAdapter = new MultiRoomListAdapter(GroupListActivity.this, groupList);
            mListView.setAdapter(groupListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the list it is given directly, so any change to groupList shows up on the next getView
     * or getCount call.
     */
    public class MultiRoomListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<Group> groups;
        @SuppressWarnings("unused")
        private Context context;

        /**
         * 初始化过程
         *
         * @param context
         */
        public MultiRoomListAdapter(Context context, List<Group> roominfos) {
            this.layoutInflater = LayoutInflater.from(context);
            this.groups = roominfos;
        }

        @Override
        public int getCount() {
            return this.groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold = null;
            // A new row is inflated and its views cached in a ViewHold tag; recycled rows reuse
            // the cached views.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = layoutInflater.inflate(R.layout.mygroup_listview_item, null);

                viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.item_icon);
                viewHold.textViewName = (TextView) convertView.findViewById(R.id.item_name);
                viewHold.textViewContex = (TextView) convertView.findViewById(R.id.item_count);
                convertView.setTag(viewHold);// 绑定ViewHolder对象
            } else {
                viewHold = (ViewHold) convertView.getTag();// 取出ViewHolder对象
            }
            Group group = groups.get(position);
            viewHold.textViewName.setText(group.getName());
            // A null type skips the switch entirely; only the name is set.
            if (null != group.getType()) {
                switch (group.getType()) {
                    case E:
                        viewHold.imageViewIcon.setBackgroundResource(R.drawable.recentchat_group);
                        viewHold.textViewContex.setText(ImUtils.getEnumFieldValue(GroupType.E));
                        break;
                    // Type D rows show the department-group icon.
                    case D:// 部門群
                        viewHold.imageViewIcon.setBackgroundResource(R.drawable.group_department);
                        viewHold.textViewContex.setText(ImUtils.getEnumFieldValue(GroupType.D));
                        break;
                    // Type P rows show the personal-group icon.
                    case P:// 個人群
                        viewHold.imageViewIcon.setBackgroundResource(R.drawable.personal_group);
                        viewHold.textViewContex.setText(ImUtils.getEnumFieldValue(GroupType.P));
                        break;
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the icon, name and type label views of one row in the view's tag.
     */
    static class ViewHold {
        ImageView imageViewIcon;
        TextView textViewName, textViewContex;
    }

    @Override
    public void onGroupsChanged() {
        initView();
        getUserChatGroup();
    }
}
