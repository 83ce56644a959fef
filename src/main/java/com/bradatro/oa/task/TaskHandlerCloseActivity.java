/*
 * Lets the user close a task, either by finishing it or by force-terminating it, with a subject,
 * some content and, for plan tasks, a self-score. The intent supplies attributeArr and a planTask
 * flag. initView uses them to set the heading and to show or hide the score block. The radio group
 * keeps selfScore up to date as the user changes the choice. On the OK click, onClick checks the
 * subject, builds a JSON body and picks the finish or terminate command path from attributeArr[2],
 * then hands both to loadData.
 */
package com.bradatro.oa.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskHandlerCloseActivity extends BaseActivity implements View.OnClickListener,IOaInterface,RadioGroup.OnCheckedChangeListener{

    private OaApplication mApp;
    private TextView topTitle;
    private EditText editTextTitle;
    private EditText editTextContent;
    private RelativeLayout relativeLayout;
    private RadioGroup radioGroup;
    private Button buttonOk;
    /**
     * Read by index: [0] is shown as the heading, [1] is sent as taskId, and [2] selects the
     * command ("typeClose" or "typeForceClose"), so the array needs at least three entries.
     */
    private String []attributeArr;
    /**
     * The default of 3 matches the middle radio button. It is sent as superScore only when
     * planTask is true.
     */
    private int  selfScore=3;
    private boolean planTask;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskhandlerclose);
        mApp=(OaApplication) getApplication();
        attributeArr=getIntent().getExtras().getStringArray("attributeArr");
        planTask=getIntent().getBooleanExtra("planTask", false);
        // Without the array, initView is skipped, so no view is looked up and the OK button gets
        // no listener.
        if(attributeArr==null){
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        }else{
            initView();
        }
        
    }
    
    private void initView(){
        topTitle=(TextView) findViewById(R.id.activity_task_close_toptitle);
        editTextTitle=(EditText) findViewById(R.id.activity_task_close_title);
        editTextContent=(EditText) findViewById(R.id.activity_task_close_content);
        buttonOk=(Button) findViewById(R.id.activity_task_close_ok);
        buttonOk.setOnClickListener(this);
        topTitle.setText(attributeArr[0]);
        relativeLayout=(RelativeLayout) findViewById(R.id.activity_task_close_scorelayout);
        radioGroup=(RadioGroup) findViewById(R.id.activity_task_close_radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // The score block is visible only for plan tasks, which matches onClick adding superScore
        // only in that case.
        if(planTask){
            relativeLayout.setVisibility(View.VISIBLE);
        }else{
            relativeLayout.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onClick(View v) {
        // Only the subject is required; the content may be empty.
        if(TextUtils.isEmpty(editTextTitle.getText().toString())){
            Toast.makeText(this, "主题为空", Toast.LENGTH_SHORT).show();
        }else{
            JSONObject jsonObject=new JSONObject();
            try {
                if(planTask){
                    jsonObject.put("superScore", selfScore);
                }
                jsonObject.put("taskId", attributeArr[1]);
                jsonObject.put("subject", editTextTitle.getText().toString());
                jsonObject.put("content", editTextContent.getText().toString());
                // These are two separate checks, so any other value of attributeArr[2] builds the
                // JSON but passes nothing to loadData.
                if(attributeArr[2].equals("typeClose")){
                    loadData(jsonObject,"/mobi/psn/psnmgr.ext?cmd=finish");
                }
                if(attributeArr[2].equals("typeForceClose")){
                    loadData(jsonObject,"/mobi/psn/psnmgr.ext?cmd=terminate");
                }
                
            } catch (JSONException e) {
                
            }
            
        }
        
    }
    
    private void loadData(JSONObject jsonObject,String url){
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        
        // The score counts down across the buttons: radi1 gives 5 and radi5 gives 1. For example,
        // picking radi2 sets 4. An unknown id hits default and keeps the previous score.
        int checkId=radioGroup.getCheckedRadioButtonId();
        switch (checkId) {
        case R.id.activity_task_close_radi1:
            selfScore=5;
            break;
        case R.id.activity_task_close_radi2:
            selfScore=4;
            break;
        case R.id.activity_task_close_radi3:
            selfScore=3;
            break;
        case R.id.activity_task_close_radi4:
            selfScore=2;
            break;
        case R.id.activity_task_close_radi5:
            selfScore=1;
            break;
        default:
            break;
        }
    }
    
}
