/*
 * Draws rows for subordinates' tasks and opens a task chat screen on tap. createItemView inflates
 * a row once and caches its views in a ViewHolder tag. updateItemView fills it from the
 * OaTaskPrincipal at the same position in the list the activity's handler appends to, ignoring
 * itemData. Rows are grouped by principal rather than by date: a header with the principal's name
 * appears where the principal changes. Tapping the avatar opens contact details. Tapping a row
 * saves the task through TaskService and then opens ChatTaskActivity.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ChatTaskActivity;
import com.bradatro.oa.im.imactivity.ContactDetailsActivity;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.imtask.TaskInfo;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.OaTaskPrincipal;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 任务列表适配器
 *
 */
class DepartTaskAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener,IOaInterface {

    private Activity activity;
    /**
     * Shared with the activity's handler; positions match list indexes.
     */
    private ArrayList<OaTaskPrincipal> data;
    private LayoutInflater inflater;

    public DepartTaskAdapter(Activity activity, ArrayList<OaTaskPrincipal> data,ListView mClientListView, DbSynchronizeHandler handler, String command, JSONObject params) {
        super(activity, mClientListView, handler, command, params);
        this.activity=activity;
        this.data=data;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    protected View createItemView(View convertView, final int position, ViewGroup parent) {
        // Only new rows are inflated; recycled rows already carry their ViewHolder in the tag.
        if (convertView == null) {
            ViewHolder viewHold = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.activity_depart_task_adapter_item, parent, false);
            viewHold.icon=(ImageView) convertView.findViewById(R.id.icon);
            viewHold.topLin=(LinearLayout)convertView.findViewById(R.id.linname);
            viewHold.name=(TextView)convertView.findViewById(R.id.name);
            viewHold.taskTitleTxt=(TextView)convertView.findViewById(R.id.title);
            viewHold.imgState=(ImageView)convertView.findViewById(R.id.img_state);
            viewHold.finishTime=(TextView)convertView.findViewById(R.id.finishtime);
            viewHold.footLine=convertView.findViewById(R.id.foot_line);
            convertView.setTag(viewHold);
        }
        return convertView;
    }

    @Override
    protected void updateItemView(final int position, JSONObject itemData, View convertView) {
        // Positions outside the list are skipped and the row is left as it was.
        if(data!=null&&data.size()>position&&data.size()!=0){
            final ViewHolder viewHold = (ViewHolder) convertView.getTag();
            try{
                final OaTaskPrincipal item=data.get(position);
                // The grouping key is the principal id, so a header shows on row 0 and wherever it
                // differs from the previous row. For principals P, P, Q the rows get header, none,
                // header.
                String currentPrincle=item.getPrincipal();
                if(position==0){
                    viewHold.topLin.setVisibility(View.VISIBLE);
                }else{
                    String lastPrincle=data.get(position-1).getPrincipal();
                    if(currentPrincle.equals(lastPrincle)) {
                        viewHold.topLin.setVisibility(View.GONE);
                    }else{
                        viewHold.topLin.setVisibility(View.VISIBLE);
                    }
                }

                viewHold.name.setText(item.getPrincipalName());
                // Late tasks get a different state icon background from tasks that are not late.
                if(item.isLate()){
                    viewHold.imgState.setBackgroundResource(R.drawable.task_topview_y_time);
                }else{
                    viewHold.imgState.setBackgroundResource(R.drawable.task_topview_time);
                }
                viewHold.taskTitleTxt.setText(item.getTaskTitle());
                // The avatar is looked up by the principal's global id, which is also what the
                // avatar click passes on.
                IconLoader.getInstace(activity).RequestIcon(activity,item.getPrincipalGlobalId(),viewHold.icon);

                //<消息><任务完成时间><%=sendName%>要求<%=planFinishDate%>完成
                StringBuffer dateBuf=new StringBuffer();
                String sendName=item.getSenderName();
                // The month/day pattern is formatted with the default locale. The finished text is
                // sender name, 要求, the date, then 完成.
                String planFinishDate= new SimpleDateFormat("M月dd日").format(item.getPlannedFinishTime());
                dateBuf.append(sendName).append("要求").append(planFinishDate).append("完成");
                viewHold.finishTime.setText(dateBuf);

                // Reset on every bind because the row view may be recycled from one where the line
                // was hidden.
                viewHold.footLine.setVisibility(View.VISIBLE);
                // Hides the line before a change of principal. For P, P, Q, row 1 hides it. Row 0
                // is never checked here.
                if(position>0&&data.size()-position>1){
                    if(!item.getPrincipal().equals(data.get(position+1).getPrincipal())) {
                        viewHold.footLine.setVisibility(View.GONE);
                    }
                }
                // The last row always hides its line, since nothing after this step sets it
                // visible again.
                if(position==data.size()-1){
                    viewHold.footLine.setVisibility(View.GONE);
                }
                // Rebound on each bind so the avatar opens the principal of the current item.
                viewHold.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, ContactDetailsActivity.class);
                        intent.putExtra("imNumber",item.getPrincipalGlobalId());
                        activity.startActivity(intent);
                    }
                });
            }catch (Exception e){
                // Binding failures are printed, and the row keeps whatever was set before the
                // failure.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used as the list index; positions beyond the list are ignored.
        if(data!=null&&data.size()>position){
            try{
                // The row is converted to a TaskInfo and saved through TaskService before the chat
                // screen is started. Any exception in these steps is printed rather than thrown.
                final TaskInfo taskInfo = data.get(position).toTaskInfo();
                TaskService.newTaskService(activity.getApplicationContext()).saveTaskInfo(taskInfo);
                Intent intent = new Intent(activity, ChatTaskActivity.class);
                // The task id is passed as a string under msgOwn, and the subject under
                // taskSubject.
                intent.putExtra("msgOwn", String.valueOf(taskInfo.getTaskId()));
                intent.putExtra("taskSubject", taskInfo.getSubject());
                activity.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Cached child views of one row, kept as its tag.
     */
    static class ViewHolder {
        ImageView icon;
        LinearLayout topLin;
        TextView name;
        TextView taskTitleTxt;
        ImageView imgState;
        TextView finishTime;
        View footLine;
    }

}
