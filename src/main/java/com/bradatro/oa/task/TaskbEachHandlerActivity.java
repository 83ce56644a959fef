/*
 * Shows a menu of task-handling actions whose rows are shown or hidden from a boolean array passed
 * in by the caller, then opens the screen for the action that was tapped. onCreate reads the
 * extras, and only when all three required ones are present does initView build the row array and
 * setViewVisibil apply the flags by index. onClick sends each label tap to its screen with request
 * code 200. onActivityResult closes this menu with RESULT_OK once any of those screens reports
 * success.
 */
package com.bradatro.oa.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.JsonAnalysis;

import org.json.JSONObject;

/**
 * 任务审批的各个handler
 */
public class TaskbEachHandlerActivity extends BaseActivity implements View.OnClickListener, IOaInterface{

    /**
     * The nine rows are declared in the same order as the caller's visibility flags; initView puts
     * them into buttonLayouts in this order, so index 0 is the notify row and index 8 is the
     * add-signer row.
     */
    private LinearLayout notifLayout,//通知---
            promisLayout,//承诺---
            followTaskLayout,//转至后续任务---
            rollOutLayout,//转出---
            goBackLayout,//退回---
            closeLayout,//关闭---
            forceCloseLayout,//强制关闭---
            askCloseLayout,//申请关闭---
            signAddLayout;//加签---
    /**
     * Tappable labels inside each row; click listeners sit on these TextViews, not on the rows,
     * and onClick tells them apart by view id.
     */
    private TextView   notifText,
            promisText,
            followTaskText,
            rollOutText,
            goBackText,
            closeText,
            forceCloseText,
            askCloseText,
            signAddText;


    private OaApplication mApp;
    /**
     * One flag per row, indexed like buttonLayouts; true shows the row, and false hides it with
     * GONE so it takes no space.
     */
    boolean[] eachHandlerButtonVisibil;
    /**
     * Index 0 is sent as queryCloseTo for the ask-to-close action and index 1 as returnBackToId
     * for the go-back action, so the array needs at least two entries before those rows are
     * tapped.
     */
    private long[] backReturnIds;
    private LinearLayout[] buttonLayouts;
    private String taskId;
    /**
     * Passed on only to the close and ask-to-close screens; the follow-task, roll-out and go-back
     * screens always get false.
     */
    private boolean planTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_handler_buttons);
        mApp = (OaApplication) getApplication();
        eachHandlerButtonVisibil = getIntent().getExtras().getBooleanArray("buttonVisibil");
        backReturnIds = getIntent().getExtras().getLongArray("backReturnIds");
        taskId = getIntent().getStringExtra("taskId");
        planTask = getIntent().getBooleanExtra("planTask",false);
        // If any of the three extras is missing, only a failure toast is shown; initView never
        // runs, so no label gets a click listener and the menu does nothing.
        if(eachHandlerButtonVisibil!=null&&!TextUtils.isEmpty(taskId)&&backReturnIds!=null){
            initView();
            // Must run after initView because it indexes buttonLayouts, which initView creates.
            setViewVisibil();
        }else{
            Toast.makeText(this,"操作失败",Toast.LENGTH_SHORT).show();
        }
    }

    private void setViewVisibil() {
        // Loops over the flags, not the rows, so the flag array may be shorter than nine (unlisted
        // rows keep their layout visibility) but must not be longer.
        for (int i=0;i<eachHandlerButtonVisibil.length;i++){
            if(eachHandlerButtonVisibil[i]){
                buttonLayouts[i].setVisibility(View.VISIBLE);
            }else{
                buttonLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        notifLayout = (LinearLayout) findViewById(R.id.activity_task_handler_buttons_lin0);
        promisLayout = (LinearLayout) findViewById(R.id.activity_task_handler_buttons_lin1);
        followTaskLayout = (LinearLayout) findViewById(R.id.activity_task_handler_buttons_lin2);
        rollOutLayout = (LinearLayout) findViewById(R.id.activity_task_handler_buttons_lin3);
        goBackLayout = (LinearLayout) findViewById(R.id.activity_task_handler_buttons_lin4);
        closeLayout = (LinearLayout) findViewById(R.id.activity_task_handler_buttons_lin5);
        forceCloseLayout = (LinearLayout) findViewById(R.id.activity_task_handler_buttons_lin6);
        askCloseLayout = (LinearLayout) findViewById(R.id.activity_task_handler_buttons_lin7);
        signAddLayout = (LinearLayout) findViewById(R.id.activity_task_handler_buttons_lin8);
        // This order must match the indices the caller uses in buttonVisibil.
        buttonLayouts = new LinearLayout[]{
                notifLayout,promisLayout,followTaskLayout,
                rollOutLayout,goBackLayout,closeLayout,
                forceCloseLayout,askCloseLayout,signAddLayout
        };

        notifText = (TextView) findViewById(R.id.activity_task_handler_buttons_text0);
        promisText = (TextView) findViewById(R.id.activity_task_handler_buttons_text1);
        followTaskText = (TextView) findViewById(R.id.activity_task_handler_buttons_text2);
        rollOutText = (TextView) findViewById(R.id.activity_task_handler_buttons_text3);
        goBackText = (TextView) findViewById(R.id.activity_task_handler_buttons_text4);
        closeText = (TextView) findViewById(R.id.activity_task_handler_buttons_text5);
        forceCloseText = (TextView) findViewById(R.id.activity_task_handler_buttons_text6);
        askCloseText = (TextView) findViewById(R.id.activity_task_handler_buttons_text7);
        signAddText = (TextView) findViewById(R.id.activity_task_handler_buttons_text8);
        // All nine labels share this activity as their listener.
        notifText.setOnClickListener(this);
        promisText.setOnClickListener(this);
        followTaskText.setOnClickListener(this);
        rollOutText.setOnClickListener(this);
        goBackText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        forceCloseText.setOnClickListener(this);
        askCloseText.setOnClickListener(this);
        signAddText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child returning RESULT_OK, whatever the request code, ends this menu and passes
        // RESULT_OK up; a cancel leaves the menu open so another action can be chosen.
        if(resultCode==RESULT_OK){
            // The result Intent carries no extras, so the caller only sees the result code.
            Intent intent = new Intent(TaskbEachHandlerActivity.this, TaskHandlerActivity.class);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_task_handler_buttons_text0:
                Intent intent0 = new Intent(TaskbEachHandlerActivity.this, TaskHandlerNotifActivity.class);
                intent0.putExtra("taskId",taskId);
                // Every action uses request code 200, so onActivityResult cannot tell which screen
                // returned.
                startActivityForResult(intent0,200);
                break;

            case R.id.activity_task_handler_buttons_text1:
                Intent intent1 = new Intent(TaskbEachHandlerActivity.this, TaskHandlerPromisActivity.class);
                intent1.putExtra("taskId",taskId);
                startActivityForResult(intent1,200);
                break;

            case R.id.activity_task_handler_buttons_text2:
                Intent intent2 = new Intent(TaskbEachHandlerActivity.this, TaskEachSameBtnHandlerActivity.class);
                // The shared screen gets four strings: the action title, two field labels, and a
                // type key that selects the action; the roll-out, go-back and ask-to-close cases
                // reuse this shape with their own title and key.
                String[] attributeNameArr2 = {"转至后续任务","负责人","主题","typerToFollowTask"};
                Bundle bundle2 = new Bundle();
                bundle2.putStringArray("attributeNameArr", attributeNameArr2);
                intent2.putExtras(bundle2);
                intent2.putExtra("taskId",taskId);
                intent2.putExtra("planTask",false);
                startActivityForResult(intent2,200);
                break;

            case R.id.activity_task_handler_buttons_text3:
                Intent intent3 = new Intent(TaskbEachHandlerActivity.this, TaskEachSameBtnHandlerActivity.class);
                String[] attributeNameArr3 = {"转出","负责人","主题","typeRollOut"};
                Bundle bundle3 = new Bundle();
                bundle3.putStringArray("attributeNameArr", attributeNameArr3);
                intent3.putExtras(bundle3);
                intent3.putExtra("taskId",taskId);
                intent3.putExtra("planTask",false);
                startActivityForResult(intent3,200);
                break;

            case R.id.activity_task_handler_buttons_text4:

                Intent intent4 = new Intent(TaskbEachHandlerActivity.this, TaskEachSameBtnHandlerActivity.class);
                String[] attributeNameArr4 = {"退回","负责人","主题","typeGoBack"};
                Bundle bundle4 = new Bundle();
                bundle4.putStringArray("attributeNameArr", attributeNameArr4);
                intent4.putExtras(bundle4);
                intent4.putExtra("taskId",taskId);
                intent4.putExtra("planTask",false);
                // For example, backReturnIds {5, 9} sends 9 here.
                intent4.putExtra("returnBackToId",backReturnIds[1]);
                startActivityForResult(intent4,200);
                break;

            case R.id.activity_task_handler_buttons_text5:
                Intent intent5 = new Intent(TaskbEachHandlerActivity.this, TaskHandlerCloseActivity.class);
                // The close screen takes its arguments as title, task id and type key in one
                // array, so taskId travels inside attributeArr rather than as a separate extra.
                String[] attributeArr5 = {"关闭",taskId,"typeClose"};
                Bundle bundle5 = new Bundle();
                bundle5.putStringArray("attributeArr", attributeArr5);
                intent5.putExtras(bundle5);
                intent5.putExtra("planTask",planTask);
                startActivityForResult(intent5,200);
                break;

            case R.id.activity_task_handler_buttons_text6:
                Intent intent6 = new Intent(TaskbEachHandlerActivity.this, TaskHandlerCloseActivity.class);
                // Same screen and array shape as the close case, with its own title and the
                // typeForceClose key; no planTask extra is added here.
                String[] attributeArr6 = {"强制关闭",taskId,"typeForceClose"};
                Bundle bundle6 = new Bundle();
                bundle6.putStringArray("attributeArr", attributeArr6);
                intent6.putExtras(bundle6);
                startActivityForResult(intent6,200);
                break;
            case R.id.activity_task_handler_buttons_text7:
                Intent intent7 = new Intent(TaskbEachHandlerActivity.this, TaskEachSameBtnHandlerActivity.class);
                String[] attributeNameArr7 = {"申请关闭","负责人","主题","typeAskForClose"};
                Bundle bundle7 = new Bundle();
                bundle7.putStringArray("attributeNameArr", attributeNameArr7);
                intent7.putExtras(bundle7);
                intent7.putExtra("taskId",taskId);
                intent7.putExtra("planTask",planTask);
                // For example, backReturnIds {5, 9} sends 5 here.
                intent7.putExtra("queryCloseTo",backReturnIds[0]);
                startActivityForResult(intent7,200);
                break;
            case R.id.activity_task_handler_buttons_text8:
                // Add-signer opens no screen; it wraps the task id in a JSON object under the key
                // taskId and hands it to loadSignAddTask, so nothing from this case reaches
                // onActivityResult.
                JSONObject jsonObject= JsonAnalysis.toJsonObject("taskId",taskId);
                loadSignAddTask(jsonObject);
                break;
        }


    }


    private void loadSignAddTask(JSONObject jsonObject) {
    }
}
