/*
 * Adapter for a list of tasks the user is responsible for. Each row is a freshly inflated task
 * layout filled from the OaTaskPrincipal at the row's index in the constructor's list, and a tap
 * opens a screen chosen by the task type. updateItemView reads that model list, not the JSONObject
 * it is given, so list order and row order must match. The row line names only the sender, since
 * the principal is the user.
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

class MyTaskPrinciptAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener, IOaInterface {

    /**
     * Host screen, used for inflating rows, loading avatars, starting screens and toasts.
     */
    private Activity activity;

    /**
     * Kept by reference, so changes the caller makes to the list show on later updates and clicks.
     */
    private ArrayList<OaTaskPrincipal> data; //数据源
    public MyTaskPrinciptAdapter(Activity activity, ArrayList<OaTaskPrincipal> data, ListView mClientListView, DbSynchronizeHandler handler, String command, JSONObject params) {
        // Everything except the activity and the list is handed to the base adapter.
        super(activity, mClientListView, handler, command, params);
        this.activity = activity;
        this.data = data;
    }

    /**
     * A new row is inflated on every call and convertView is ignored.
     */
    @Override
    protected View createItemView(View convertView, int position, ViewGroup parent) {
        //填充列表项的布局空间
        View view = activity.getLayoutInflater().inflate(R.layout.activity_task_principal_item, parent, false);
        return view;
    }

    @Override
    protected void updateItemView(int position, JSONObject itemData, View itemView) {
        // Returns without touching the row when the position is outside the list or the list is
        // empty.
        if(data == null || data.size() <= position || data.size() == 0){
            return;
        }
        try {
            OaTaskPrincipal oaTaskPrincipal = data.get(position);

            ImageView icon = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_icon);
            // The avatar belongs to the sender of the task.
            IconLoader.getInstace(activity).RequestIcon(activity,oaTaskPrincipal.getSenderGlobalId(),icon);

            ImageView state = (ImageView) itemView.findViewById(R.id.activity_task_princpil_item_state);
            TextView title = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_title);
            TextView date = (TextView) itemView.findViewById(R.id.activity_task_princpil_item_date);

            // An empty title keeps whatever text the layout already has.
            if(!TextUtils.isEmpty(oaTaskPrincipal.getTaskTitle())){
                title.setText(oaTaskPrincipal.getTaskTitle());
            }

            StringBuffer dateBuf = new StringBuffer();
            // Missing names and dates become empty strings so the fixed words still read in order.
            String sendName = "";
            if(!TextUtils.isEmpty(oaTaskPrincipal.getSenderName())){
                sendName = oaTaskPrincipal.getSenderName();
            }
            String planFinishDate = "";
            if(oaTaskPrincipal.getPlannedFinishTime() != null){
                planFinishDate = new SimpleDateFormat("MM月dd日")
                        .format(oaTaskPrincipal.getPlannedFinishTime());
            }

            // A sender "Alpha" with a 5 March deadline gives "Alpha要求03月05日完成"; with neither, only
            // "要求完成" remains.
            dateBuf.append(sendName)
                    .append("要求")
                    .append(planFinishDate).append("完成");
            date.setText(dateBuf.toString());

            // Handled wins over late: only unfinished tasks pick between the late and the on-time
            // icon.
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
        if(data == null || data.size() < position){
            return;
        }

        try {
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
                // Other types only get a toast.
                Toast.makeText(activity, "不能处理此类任务", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            // An exception, for example from a null task type, is printed and the tap is dropped.
            e.printStackTrace();
        }

    }
}
