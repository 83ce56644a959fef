/*
 * Adapter for a list of tasks the user has sent out. Each row is freshly inflated and filled from
 * the OaTaskPrincipal at the same index in the constructor's list, not from the JSONObject
 * updateItemView receives, so both must keep the same order. Rows show the principal's avatar, and
 * the line text depends on whether the task is handled. A tap on a draft reopens it for editing;
 * other taps open a screen chosen by the task type.
 */
package com.bradatro.oa.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

class MyTaskSendedAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener, IOaInterface {

    /**
     * Host screen, used for inflating, avatars, starting screens and toasts.
     */
    private Activity activity;

    /**
     * Held by reference, so the caller's later changes to the list are what rows and clicks read.
     */
    private ArrayList<OaTaskPrincipal> data; //数据源
    public MyTaskSendedAdapter(Activity activity, ArrayList<OaTaskPrincipal> data, ListView mClientListView, DbSynchronizeHandler handler, String command, JSONObject params) {
        // The list view, handler, command and params are passed on to the base adapter unchanged.
        super(activity, mClientListView, handler, command, params);
        this.activity = activity;
        this.data = data;
    }

    /**
     * A fresh row is inflated on every call; convertView is not reused.
     */
    @Override
    protected View createItemView(View convertView, int position, ViewGroup parent) {
        //填充列表项的布局空间
        View view = activity.getLayoutInflater().inflate(R.layout.activity_task_principal_item, parent, false);
        return view;
    }

    @Override
    protected void updateItemView(int position, JSONObject itemData, View itemView) {
        // Positions beyond the list, or any position on an empty list, leave the row untouched.
        if(data == null || data.size() <= position || data.size() == 0){
            return;
        }
        try {
            OaTaskPrincipal oaTaskPrincipal = data.get(position);

            ImageView icon = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_icon);
            // Unlike the other task lists, the avatar here is the principal's, since the user is
            // the sender.
            IconLoader.getInstace(activity).RequestIcon(activity,oaTaskPrincipal.getPrincipalGlobalId(),icon);

            ImageView state = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_state);
            TextView title = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_title);
            TextView date = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_date);

            // An empty title keeps the layout's own text.
            if(!TextUtils.isEmpty(oaTaskPrincipal.getTaskTitle())){
                title.setText(oaTaskPrincipal.getTaskTitle());
            }
            StringBuffer dateBuf = new StringBuffer();

            // An empty principal name becomes "" so the fixed words still join correctly.
            String princpName = "";
            if(!TextUtils.isEmpty(oaTaskPrincipal.getPrincipalName())){
                princpName = oaTaskPrincipal.getPrincipalName();
            }
            // Handled tasks drop the deadline: principal "Beta" gives "Beta已经完成".
            if(oaTaskPrincipal.isHandled()){
                dateBuf.append(princpName).append("已经完成");
            }else{
                String planFinishDate = "";
                if(oaTaskPrincipal.getPlannedFinishTime() != null){
                    // Month and day only, so 5 March becomes "03月05日".
                    planFinishDate = new SimpleDateFormat("MM月dd日")
                            .format(oaTaskPrincipal.getPlannedFinishTime());
                }
                // Open tasks read "要求Beta03月05日完成", or "要求Beta完成" when there is no planned time.
                dateBuf.append("要求")
                        .append(princpName)
                        .append(planFinishDate).append("完成");
            }

            date.setText(dateBuf.toString());
            // Handled beats late, so a late finished task still shows the finished icon.
            if(oaTaskPrincipal.isHandled()){
                state.setBackgroundResource(R.drawable.task_finish);
            }else{
                if(oaTaskPrincipal.isLate()){
                    state.setBackgroundResource(R.drawable.task_topview_y_time);
                }else{
                    state.setBackgroundResource(R.drawable.task_topview_time);
                }
            }
        }catch(Exception E){

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(data == null || data.size() <= position){
            return;
        }
        // A task in state "Draft" opens the add screen with the whole OaTaskPrincipal serialized
        // into the extras, for a result with request code 300, so it can be edited instead of
        // viewed.
        if(data.get(position).getState().equals("Draft")){
            Intent taskUpdateIntent = new Intent(activity,
                    TaskSingleAddActivity.class);
            Bundle taskSingleAddBundle = new Bundle();
            taskSingleAddBundle.putSerializable("oaTaskPrincipal", data
                    .get(position));
            taskUpdateIntent.putExtras(taskSingleAddBundle);
            activity.startActivityForResult(taskUpdateIntent, 300);
        }else{
            // Type "P" opens the chat view with the task id as text and the remind button shown.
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
                // Any other type gets only a toast.
                Toast.makeText(activity, "不能处理此类任务", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
