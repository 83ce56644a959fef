/*
 * Adapter for a list of tasks the user takes part in. Each row is a freshly inflated task layout
 * filled from the OaTaskPrincipal at the same index in the list handed to the constructor, and
 * tapping a row opens a screen chosen by the task type. updateItemView reads that model list, not
 * the JSONObject it is given, so the list order must match the row order. The row line names both
 * the sender and the principal.
 */
package com.bradatro.oa.task;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ChatTaskActivity;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.OaTaskPrincipal;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我参与的任务列表适配器
 */
class MyTaskJoinAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener, IOaInterface {

    /**
     * Host screen, used to inflate rows, load avatars, start the next screen and show toasts.
     */
    private Activity activity;

    /**
     * Stored by reference, so items the caller adds or removes are seen on the next row update or
     * click.
     */
    private ArrayList<OaTaskPrincipal> data; //数据源

    /**
     * The list view, handler, command and params go straight to the base adapter; this class
     * itself keeps only the activity and the list.
     */
    public MyTaskJoinAdapter(Activity activity, ArrayList<OaTaskPrincipal> data, ListView mClientListView, DbSynchronizeHandler handler, String command, JSONObject params) {
        super(activity, mClientListView, handler, command, params);
        this.activity = activity;
        this.data = data;
    }

    /**
     * Inflates a new row on every call, leaving convertView unused.
     */
    @Override
    protected View createItemView(View convertView, int position, ViewGroup parent) {
        //填充列表项的布局空间
        View view = activity.getLayoutInflater().inflate(R.layout.activity_task_principal_item, parent, false);
        return view;
    }

    @Override
    protected void updateItemView(int position, JSONObject itemData, View itemView) {
        // Skips any position outside the list, which covers every position when the list is empty.
        if (data == null || data.size() <= position || data.size() == 0) {
            return;
        }
        try {
            OaTaskPrincipal oaTaskPrincipal = data.get(position);

            ImageView icon = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_icon);
            // The avatar is the sender's, requested by global id.
            IconLoader.getInstace(activity).RequestIcon(activity, oaTaskPrincipal.getSenderGlobalId(), icon);

            ImageView state = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_state);
            TextView title = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_title);
            TextView date = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_date);

            // An empty title leaves the layout's own text in place.
            if (!TextUtils.isEmpty(oaTaskPrincipal.getTaskTitle())) {
                title.setText(oaTaskPrincipal.getTaskTitle());
            }
            StringBuffer dateBuf = new StringBuffer();

            String planFinishDate = "";
            if (oaTaskPrincipal.getPlannedFinishTime() != null) {
                // Formats month and day only: a planned finish on 5 March gives "03月05日". With no
                // planned time the date part stays empty.
                planFinishDate = new SimpleDateFormat("MM月dd日")
                        .format(oaTaskPrincipal.getPlannedFinishTime());
            }
            if (!TextUtils.isEmpty(oaTaskPrincipal.getSenderName())) {
                dateBuf.append(oaTaskPrincipal.getSenderName());
            }

            dateBuf.append("要求");

            if (!TextUtils.isEmpty(oaTaskPrincipal.getPrincipalName())) {
                dateBuf.append(oaTaskPrincipal.getPrincipalName());
            }

            // With sender "Alpha", principal "Beta" and that date, the line reads
            // "Alpha要求Beta03月05日完成". A missing name simply drops out around the fixed "要求".
            dateBuf.append(planFinishDate).append("完成");

            date.setText(dateBuf.toString());

            // A handled task shows the finished icon even when it is also late; only open tasks
            // choose between the late and on-time icons.
            if (oaTaskPrincipal.isHandled()) {
                state.setBackgroundResource(R.drawable.task_finish);
            } else {
                if (oaTaskPrincipal.isLate()) {
                    state.setBackgroundResource(R.drawable.task_topview_y_time);
                } else {
                    state.setBackgroundResource(R.drawable.task_topview_time);
                }
            }
        } catch (Exception E) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (data == null || data.size() < position) {
            return;
        }
        try {
            // Type "P" opens the chat view keyed by the task id as text, with the remind button
            // shown.
            if (data.get(position).getTaskType().equals("P")) { //普通任务
                Intent intent = new Intent(activity, ChatTaskActivity.class);
                intent.putExtra("msgOwn", String.valueOf(data.get(position).getTaskId()));
                intent.putExtra("taskSubject", data.get(position).getTaskTitle());
                intent.putExtra("showRemindButton", true);
                activity.startActivity(intent);
            } else if (data.get(position).getTaskType().equals("W")) { //工作流任务
                Intent intent = new Intent(activity,
                        TaskWorkflowHandler.class);
                intent.putExtra("taskId", String.valueOf(data.get(position).getTaskId()));
                intent.putExtra("refId", data.get(position).getRefId());
                intent.putExtra("taskTitle", data.get(position).getTaskTitle());
                activity.startActivityForResult(intent, 10000);
            } else {
                // Any other type only shows a toast.
                Toast.makeText(activity, "不能处理此类任务", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception here, such as one from a null task type, is printed and the click does
            // nothing more.
            e.printStackTrace();
        }

    }
}
