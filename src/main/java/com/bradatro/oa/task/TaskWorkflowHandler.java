/*
 * Shows one workflow task and lets the user act on it. onCreate reads the task id, data id and
 * title from the launching intent and passes the ids to loadData, which asks the remote
 * "loadWorkflowTask" service for the task. The parsed WorkFlowInfo then drives initShowView, which
 * appends to layoutSor, in order: the field rows, the approval history, one comment box and one
 * button per server-supplied action. A button checks that the comment is non-empty and calls
 * subMit with its action name, which posts to "submitWorkflowTask" and on success finishes with
 * RESULT_OK. Fields with sub-items open TaskWorkflowHandlerItem.
 */
package com.bradatro.oa.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MobileTaskAction;
import com.bradatro.oa.model.MobileTaskApproveInfo;
import com.bradatro.oa.model.MobileTaskFieldInfo;
import com.bradatro.oa.model.WorkFlowInfo;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskWorkflowHandler extends BaseActivity implements IOaInterface {

    /**
     * Every row, divider, comment box and button is appended here, so rows appear in the exact
     * order the add methods are called.
     */
    private TableLayout layoutSor;
    private TextView textViewTitle;

    private OaApplication mApp;

    /**
     * Read by initShowView and subMit, so both depend on what loadData stored here.
     */
    private WorkFlowInfo mWorkFlowInfo;
    /**
     * Optional; it is only set when the launching intent carries it, and it is echoed back in the
     * result intent after a successful submit.
     */
    private String msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_workflow);

        mApp = (OaApplication) this.getApplication();

        this.layoutSor = (TableLayout) this.findViewById(R.id.activity_task_workflow_tabsor);

        this.textViewTitle = (TextView) this.findViewById(R.id.activity_task_workflow_title);

        // Placeholder until the load reply arrives, so the field is non-null before loadData's
        // callback runs.
        mWorkFlowInfo = new WorkFlowInfo();

        final String taskId = this.getIntent().getStringExtra("taskId");//任务Id
        final String refId = this.getIntent().getStringExtra("refId");//数据Id
        final String taskTitle = this.getIntent().getStringExtra("taskTitle");//标题

        if (getIntent().hasExtra("msgId")) {
            msgId = getIntent().getStringExtra("msgId");
        }

        // All three extras are required. If any is null or empty, only a failure toast is shown
        // and no request is made, so the table stays empty.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(refId) || TextUtils.isEmpty(taskTitle)) {

            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        } else {
            this.textViewTitle.setText(taskTitle);//标题
            this.loadData(taskId, refId);//加载
        }
    }

    /**
     * Sends refId as "wfTaskId" and taskId as a long. taskId must parse with Long.parseLong, which
     * throws NumberFormatException on non-numeric text; that is not a JSONException.
     */
    private void loadData(final String taskId, final String refId) {

        JSONObject parms = new JSONObject();
        try {
            parms.put("wfTaskId", refId);//数据Id
            parms.put("taskId", Long.parseLong(taskId));//任务Id
        } catch (JSONException e) {

        }

        ServiceInvokers invoker = new ServiceInvokers();
        // The invoker gets the activity and a progress message, and it reports back through
        // exactly one of the two callbacks below.
        invoker.<JSONObject>invoke(this, "loadWorkflowTask", parms, "正在获取数据...",
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {

                        Log.d("Feee", ret.toString());
                        // The parsed reply replaces the placeholder. The table is built only when
                        // parsing yields an object; a null result leaves mWorkFlowInfo null and
                        // nothing drawn.
                        mWorkFlowInfo = JsonAnalysis.getWorkFlow(ret);
                        if (mWorkFlowInfo != null) {
                            initShowView();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {

                        Log.d("Error", e.toString());
                        // The failure toast shows the exception's own localized message.
                        Toast.makeText(TaskWorkflowHandler.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the screen in a fixed order: a row for each named field, the approval-steps heading,
     * a row for each titled step, the comment box, then one button per usable action. The whole
     * build is inside a try whose catch does nothing, so an exception partway keeps whatever rows
     * were already added.
     */
    protected void initShowView() {

        try {
            // Without a display section nothing is added at all, including the comment box and the
            // action buttons.
            if (mWorkFlowInfo.getDisplay() != null) {

                ArrayList<MobileTaskFieldInfo> fieldList = mWorkFlowInfo.getDisplay().getFields();//字段信息
                ArrayList<MobileTaskApproveInfo> handList = mWorkFlowInfo.getDisplay().getHandles();//步骤信息
                if (fieldList != null && fieldList.size() > 0) {

                    for (MobileTaskFieldInfo fieldItem : fieldList) {
                        // Unnamed fields are skipped. The field object is passed along so addView
                        // can turn the value into a sub-item link.
                        if (!TextUtils.isEmpty(fieldItem.getName())) {
                            addView(fieldItem.getName(), fieldItem.getValue(), fieldItem);
                        }
                    }
                }

                // The heading is added even when there are no approval steps.
                addSegmentationView("审批步骤");//填加线及文字描述

                if (handList != null && handList.size() > 0) {

                    for (MobileTaskApproveInfo handItem : handList) {

                        String title = handItem.getTitle();
                        String userName = handItem.getUserName();
                        String approveDate = handItem.getApproveDate();
                        String comment = handItem.getComment();

                        // For comment c, user u and date d the text becomes "c\r\n\r\nu d". A step
                        // with only a user gives "u " with a trailing space.
                        StringBuffer buffer = new StringBuffer();
                        // A step without a title is skipped entirely, even if it has a comment.
                        if (!TextUtils.isEmpty(title)) {
                            if (!TextUtils.isEmpty(comment)) {
                                buffer.append(comment + "\r\n\r\n");
                            }
                            if (!TextUtils.isEmpty(userName)) {
                                buffer.append(userName + " ");
                            }
                            if (!TextUtils.isEmpty(approveDate)) {
                                buffer.append(approveDate);
                            }

                            // Passing null means approval rows never become sub-item links.
                            addView(title, buffer.toString(), null);
                        }
                    }
                }

                // The comment box must exist before any button is added, because each button's
                // click handler reads editText.
                addBottonBtnView();//填加编辑框

                if (mWorkFlowInfo.getActions() != null && mWorkFlowInfo.getActions().size() > 0) {

                    for (MobileTaskAction item : mWorkFlowInfo.getActions()) {
                        // The description becomes the button label and the name is sent as
                        // "taskAction". Actions missing either one get no button.
                        if (!TextUtils.isEmpty(item.getDescription()) && !TextUtils.isEmpty(item.getName())) {
                            addBottonBtnView(item.getDescription(), item.getName());
                        }
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Shared by all action buttons, which read its text on click. It stays null until initShowView
     * reaches the comment-box step.
     */
    EditText editText = null;

    /**
     * Adds a 2dp divider, then a row holding a four-line EditText. The hint is the literal prefix
     * plus the comment field description, and it is set only when that description is non-empty.
     */
    public void addBottonBtnView() {
        this.editText = new EditText(this);
        this.editText.setBackgroundResource(R.drawable.dropdown_selector);
        this.editText.setLines(4);

        View view = new View(this);
        TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
        lp2.height = Utils.dip2px(this, 2);
        view.setLayoutParams(lp2);
        view.setBackgroundResource(R.drawable.nr_line);
        this.layoutSor.addView(view);

        TableRow row = new TableRow(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Column 0 with span 3 covers the three cells that addView puts in each row, so the box
        // runs the full table width.
        lp.column = 0;
        lp.span = 3;

        lp.bottomMargin = Utils.dip2px(this, 3);
        lp.topMargin = Utils.dip2px(this, 3);

        editText.setLayoutParams(lp);

        if (!TextUtils.isEmpty(mWorkFlowInfo.getCommentFieldDescription())) {
            editText.setHint("输入" + mWorkFlowInfo.getCommentFieldDescription());
        }
        row.addView(editText);
        // Making the row focusable in touch mode is what lets requestFocus succeed on the row
        // itself.
        row.setFocusable(true);
        row.setFocusableInTouchMode(true);
        row.setFocusable(true);
        row.requestFocus();
        layoutSor.addView(row);
    }

    /**
     * Adds a 2dp divider and a full-width button labelled with title. tag is captured for the
     * click handler and becomes the submitted action.
     */
    public void addBottonBtnView(String title, final String tag) {

        View view = new View(this);
        TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams();
        lp2.height = Utils.dip2px(this, 2);
        view.setLayoutParams(lp2);
        view.setBackgroundResource(R.drawable.nr_line);
        this.layoutSor.addView(view);

        TableRow row = new TableRow(this);

        Button button = new Button(this);
        button.setBackgroundResource(R.drawable.button);

        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.column = 0;
        lp.span = 3;
        lp.bottomMargin = Utils.dip2px(this, 3);
        lp.topMargin = Utils.dip2px(this, 3);

        button.setLayoutParams(lp);
        button.setText(title);
        row.addView(button);

        layoutSor.addView(row);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // An empty comment blocks the submit and shows a long toast naming the comment
                // field description. The editText exists here because initShowView adds it before
                // any button.
                if (TextUtils.isEmpty(TaskWorkflowHandler.this.editText.getText().toString())) {
                    Toast.makeText(TaskWorkflowHandler.this, "请输入" + mWorkFlowInfo.getCommentFieldDescription(), Toast.LENGTH_LONG).show();
                } else {
                    subMit(tag);
                }

            }
        });
    }

    /**
     * Always sends "taskAction". "wfTaskId", "id", "taskId", "viewId" and "commentEl" are sent
     * only when WorkFlowInfo has them.
     */
    protected void subMit(String tag) {
        JSONObject parms = new JSONObject();
        try {
            parms.put("taskAction", tag);//操作标识
            if (!TextUtils.isEmpty(mWorkFlowInfo.getWfTaskId())) {
                parms.put("wfTaskId", mWorkFlowInfo.getWfTaskId());//数据ID
            }
            if (mWorkFlowInfo.getEntityId() != null) {
                parms.put("id", mWorkFlowInfo.getEntityId());
            }
            if (mWorkFlowInfo.getTaskId() != null) {
                parms.put("taskId", mWorkFlowInfo.getTaskId());//任务ID
            }
            if (!TextUtils.isEmpty(mWorkFlowInfo.getCommentField())) {
                // The JSON key is the server-supplied field name. For example, a commentField of
                // "opinion" with typed text "ok" adds "opinion":"ok".
                parms.put(mWorkFlowInfo.getCommentField(), editText.getText().toString());
            }
            if (!TextUtils.isEmpty(mWorkFlowInfo.getFormKey())) {
                parms.put("viewId", mWorkFlowInfo.getFormKey());
            }
            if (!TextUtils.isEmpty(mWorkFlowInfo.getCommentEl())) {//评论字段
                parms.put("commentEl", mWorkFlowInfo.getCommentEl());

            }
            parms.put("taskAction", tag);//操作标识

            final ServiceInvokers invoker = new ServiceInvokers();
            invoker.<JSONObject>invoke(this, "submitWorkflowTask", parms, "正在提交数据...",
                    new SuccessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject ret) {
                            Toast.makeText(TaskWorkflowHandler.this, "处理成功", Toast.LENGTH_SHORT).show();

                            // Reuses the launching intent as the result, so the caller receives
                            // its own extras back, plus msgId when one was given.
                            Intent intent = getIntent();
                            if (!TextUtils.isEmpty(msgId)) {
                                intent.putExtra("msgId", msgId);
                            }
                            TaskWorkflowHandler.this.setResult(Activity.RESULT_OK, intent);
                            TaskWorkflowHandler.this.finish();

                        }
                    }, new FailureCallback() {
                        @Override
                        public void onFailure(Throwable e) {
                            Log.d("Error", e.toString());
                            Toast.makeText(TaskWorkflowHandler.this, "处理失败", Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Appends one row with a label cell 28% of the screen width, a 2px vertical line and a
     * multi-line value cell 70% wide, then a 3px divider. On a 1080px-wide screen the cells are
     * rint(302.4)=302 and rint(756)=756 pixels.
     */
    public void addView(String key, String value, final MobileTaskFieldInfo fieldItem) {

        // Display width in pixels; both cell widths are derived from it.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        TableRow tr = new TableRow(this);

        TextView textView = new TextView(this);
        textView.setPadding(5, 10, 0, 10);
        textView.setWidth((int) Math.rint(screenWidth * 0.28));

        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(key);
        tr.addView(textView);

        View v1 = new View(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.width = 2;
        lp.height = TableRow.LayoutParams.MATCH_PARENT;
        v1.setLayoutParams(lp);
        v1.setBackgroundResource(R.drawable.v_line);
        tr.addView(v1);

        TextView textView2 = new TextView(this);
        textView2.setPadding(5, 10, 0, 10);
        textView2.setWidth((int) Math.rint(screenWidth * 0.7));
        textView2.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
        textView2.setSingleLine(false);
        textView2.setGravity(Gravity.CENTER_VERTICAL);
        // An empty or null value leaves the value cell blank.
        if (!TextUtils.isEmpty(value)) {
            textView2.setText(value);
        }

        // For a field with sub-items, the link text replaces any value, and the cell is underlined
        // and clickable.
        if (fieldItem != null && fieldItem.isSubItems()) {

            textView2.setText("点击查看详情");
            textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView2.setBackgroundResource(R.drawable.callphone);
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // open the sub-item details
                    if (!(fieldItem.getFieldInfoFields() == null || fieldItem.isSubItems() == false)) {

                        Intent intent = new Intent(TaskWorkflowHandler.this, TaskWorkflowHandlerItem.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("fieldItem", fieldItem);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }
            });
        }

        tr.addView(textView2);

        layoutSor.addView(tr);

        // Divider sizes are raw pixels, not dip-converted like the margins elsewhere.
        View v2 = new View(this);
        TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
        lp3.width = 800;
        lp3.height = 3;
        lp3.leftMargin = 10;
        lp3.rightMargin = 100;
        v2.setLayoutParams(lp3);
        v2.setBackgroundResource(R.drawable.nr_line);
        this.layoutSor.addView(v2);
    }

    /**
     * Adds a bold, centred title spanning all three columns with a 3dp bottom margin, followed by
     * the same 3px divider used under data rows.
     */
    public void addSegmentationView(String segmentationTitle) {

        TextView textViewSe = new TextView(this);
        textViewSe.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        textViewSe.setText(segmentationTitle);

        TableRow row = new TableRow(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.column = 0;
        lp.span = 3;
        lp.bottomMargin = Utils.dip2px(this, 3);
        lp.gravity = Gravity.CENTER;

        textViewSe.setLayoutParams(lp);
        row.addView(textViewSe);
        row.setFocusable(true);
        row.setFocusableInTouchMode(true);
        row.setFocusable(true);
        row.requestFocus();
        layoutSor.addView(row);

        View v2 = new View(this);
        TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
        lp3.width = 800;
        lp3.height = 3;
        lp3.leftMargin = 10;
        lp3.rightMargin = 100;
        v2.setLayoutParams(lp3);
        v2.setBackgroundResource(R.drawable.nr_line);
        this.layoutSor.addView(v2);
    }

}
