/*
 * Records a promise on a task: a subject, content, copy recipients and a promised completion date.
 * It uses the same contact flow as the notify screen. initContactData loads "name(department)"
 * labels and ids from the employee provider, or opens a refresh dialog that reloads and reruns
 * initView. Recipients are typed with autocomplete or picked from a tree dialog. The date comes
 * from a calendar widget and is stored as text in promisDat. On save, onClick clears notifIdList,
 * canLoad validates the input and fills the ids, and getJson builds the body with taskId, subject,
 * content, cc and promiseDate for loadContactFollow.
 */
package com.bradatro.oa.task;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.decarta.calendar.DateWidgetDayCellT;
import com.decarta.calendar.DateWidgetT;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.widget.DialogUpdateContactData;
import com.solvirel.tree.MultipleDialogTree;
import com.solvirel.tree.Node;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHandlerPromisActivity extends BaseActivity implements View.OnFocusChangeListener,
        IOaInterface,View.OnClickListener{
    
    private MultiAutoCompleteTextView editNotif;//抄送人        
    private ImageView imageViewNotif;//抄送人
    private EditText editContent;//内容
    private EditText editTitle;//主题
    private TextView txtDate;//日期
    private ImageView imageViewDate;
    private Button buttonSave;//保存按键
    
    /**
     * Each Node holds a "name(department)" label as its text and the contact's _id string as its
     * value. Typed recipients are matched against these labels.
     */
    private ArrayList<Node> mContactList;
    /**
     * Holds the same labels in the same order as mContactList and feeds the autocomplete adapter.
     */
    private ArrayList<String> empList;
    private ArrayAdapter<String> mNotifyAdapter;
    private OaApplication mApp;
    /**
     * Stays empty until a day is picked in the calendar, and canLoad refuses to save while it is
     * empty.
     */
    private String promisDat="";
    private String taskId;
    /**
     * canLoad fills this list and getJson reads it. It is cleared before every save.
     */
    private ArrayList<Long> notifIdList;
    MultipleDialogTree dialogTree;
    DialogUpdateContactData dialogUpdateContactData;
    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp=(OaApplication) getApplication();
        setContentView(R.layout.activity_task_handler_promis);
        // Created before the taskId check, so the list exists even when the screen fails to set
        // up.
        notifIdList=new ArrayList<Long>();
        taskId=getIntent().getStringExtra("taskId");
        // With no taskId, the contacts and views are never initialized.
        if(TextUtils.isEmpty(taskId)){
            Toast.makeText(this, "操作失败", Toast.LENGTH_LONG).show();
        }else{
            // Must run before initView, because the adapter built there wraps this list.
            empList=initContactData();
            initView();
        }
        
    }
    
    private void initView(){
        mNotifyAdapter=new ArrayAdapter<String>(this, R.layout.taskaddactivity_multi_item,
                R.id.taskadd_item, empList);
        editNotif=(MultiAutoCompleteTextView) 
                findViewById(R.id.activity_task_handler_promis_notif);
        editNotif.setAdapter(mNotifyAdapter);
        // CommaTokenizer adds ", " after each completed name. The split on "," plus trim later
        // handles the extra space.
        editNotif.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        editNotif.setOnFocusChangeListener(this);
        imageViewNotif=(ImageView) findViewById(R.id.activity_task_handler_promis_notif_imageView);
        imageViewNotif.setOnClickListener(new NotifyClickImp());
        editTitle=(EditText) findViewById(R.id.activity_task_handler_promis_title);
        editContent=(EditText) findViewById(R.id.activity_task_handler_promis_content);
        txtDate=(TextView) findViewById(R.id.activity_task_handler_promis_finishdate);
        imageViewDate=(ImageView) findViewById(R.id.activity_task_handler_promis_finishdate_imageView);
        // The text and the icon share one listener, so tapping either opens the calendar.
        txtDate.setOnClickListener(dateClick);
        imageViewDate.setOnClickListener(dateClick);
        buttonSave=(Button) findViewById(R.id.activity_task_handler_promis_ok);
        buttonSave.setOnClickListener(this);
        
    }
    private View.OnClickListener dateClick=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            txtDate.setFocusable(true);
            txtDate.setFocusableInTouchMode(true);
            // If the recipient field had focus, taking focus here makes it lose focus, which runs
            // removeIncompleteNames on it.
            txtDate.requestFocus();
            final DateWidgetT d=new DateWidgetT(TaskHandlerPromisActivity.this);
            Date date=new Date();
            // The calendar opens with today selected.
            d.setCalSelected(date);
            d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {
                
                @Override
                public void OnClick(DateWidgetDayCellT item) {
                    Date date=item.getDate().getTime();
                    // The picked cell's date is formatted as yyyy-MM-dd HH:mm, and the same text
                    // is both shown and sent.
                    promisDat=new SimpleDateFormat("yyyy-MM-dd HH:mm")
                            .format(date);
                    txtDate.setText(promisDat);
                    d.dismiss();
                }
            });
            
            d.show();
            
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_task_handler_promis_ok:
            // Clearing first makes sure canLoad builds the ids from the current field text only.
            notifIdList.clear();
            if(canLoad()){
                JSONObject jsonObject=getJson();
                Log.d("Feee", getJson().toString());
                loadContactFollow(jsonObject);
            }
            break;
        default:
            break;
        }
        
    }
    
    private JSONObject getJson(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("taskId", taskId);
            jsonObject.put("subject", editTitle.getText().toString());
            jsonObject.put("content", editContent.getText().toString());
            // Unlike the notify screen, cc is always put, as an empty array if no ids were
            // collected.
            JSONArray array=new JSONArray();
            if(notifIdList !=null){
                for(Long Prid:notifIdList){
                    array.put(Prid);
                }
            }
            jsonObject.put("cc", array);
            
            jsonObject.put("promiseDate", promisDat);
        } catch (JSONException e) {
        }
        return jsonObject;
                
    }
    
    private void loadContactFollow(JSONObject jsonObject){
    }
    
    private boolean canLoad(){
        boolean isCan=false;
        String title=editTitle.getText().toString();
        if(TextUtils.isEmpty(title)){
            Toast.makeText(this, "标题为空", Toast.LENGTH_SHORT).show();
            
        }else{
            String notifyNames=editNotif.getText().toString();
            if(TextUtils.isEmpty(notifyNames)){
                Toast.makeText(this, "联系人为空", Toast.LENGTH_SHORT).show();
            }else{
                // For example, "A(Sales), B(HR), " yields the pieces "A(Sales)", " B(HR)" and " ".
                // Each trimmed piece is compared with every label, and the blank piece matches
                // none.
                String []arrs= notifyNames.split(",");         
                for(int i=0;i<arrs.length;i++){             
                    for(Node node:mContactList){
                        if(arrs[i].trim().equals(node.getText())){
                            // The _id text must parse as a long. A label typed twice contributes
                            // its id twice.
                            notifIdList.add(Long.parseLong(node.getValue()));
                        }
                    }
                }
                // The checks run in order: title, recipient text, at least one matched id, then
                // the date. Only the first failure is reported.
                if(notifIdList.size()==0){
                    Toast.makeText(this, "联系人不存在", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(promisDat)){
                    Toast.makeText(this, "承诺完成日期为空", Toast.LENGTH_SHORT).show();
                }else{
                    isCan=true;
                }
                
            }
            
        }
        return isCan;
    }
    
    
    
    
    private ArrayList<String> initContactData(){
        ArrayList<String> empList=new ArrayList<String>();
        mContactList=new ArrayList<Node>();
        // Rows are sorted by emp_num, and that order carries into both lists.
        Cursor cursor=getContentResolver().query(Employee.EmployeeView.CONTENT_URI, null, null, 
                null, "emp_num");
        // A null or empty result returns empty lists and opens the refresh dialog, whose callback
        // fills them later.
        if(cursor == null||cursor.getCount()<=0){
            Toast.makeText(this, "通讯录中没有联系人", Toast.LENGTH_LONG).show();
            loadContact();
        }else{
            while(cursor.moveToNext()){
                Node node=new Node();
                String empName=cursor.getString(cursor.getColumnIndex("c_name"));
                String depName=cursor.getString(cursor.getColumnIndex("name"));
                StringBuffer stringBuffer=new StringBuffer();
                // This label is the exact key for matching typed and picked names, parentheses
                // included.
                stringBuffer.append(empName).append("(").append(depName).append(")");
                node.setText(stringBuffer.toString());
                node.setValue(cursor.getString(cursor.getColumnIndex("_id")));
                mContactList.add(node);
                empList.add(stringBuffer.toString());
            }
            
        }
        // Closes the cursor on either branch when one was returned.
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        
        return empList;
        
    }
    
    /**
     * Opens the contact refresh dialog at full display width. On finish, the lists are rebuilt and
     * initView reattaches a new adapter and new listeners.
     */
    private void loadContact(){
        
        DialogUpdateContactData.OnContactLoadFinish onContactLoadFinish=new DialogUpdateContactData.OnContactLoadFinish() {
            
            @Override
            public void finish() {
                empList=initContactData();
                initView();
                
            }
        };
        dialogUpdateContactData=new DialogUpdateContactData(this, onContactLoadFinish);
        dialogUpdateContactData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdateContactData.show();
        WindowManager windowManager=getWindowManager();
        Display display=windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp=dialogUpdateContactData.getWindow().getAttributes();
        lp.width=display.getWidth();
        dialogUpdateContactData.getWindow().setAttributes(lp);
        
    }
    

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v.getId()==R.id.activity_task_handler_promis_notif){
            if(!hasFocus){
                // On losing focus, the field is rewritten to hold only names that match a contact.
                removeIncompleteNames(editNotif.getText().toString(),editNotif,true);
            }
        }
        
    }
    /**
     * Each comma piece whose trimmed form equals a label is kept as written. With addTag, a comma
     * follows each kept piece, so "A(Sales), xyz" becomes "A(Sales),". Empty input clears the
     * field.
     */
    private void removeIncompleteNames(String value, AutoCompleteTextView editTex, boolean addTag){
        StringBuffer edtBuf = new StringBuffer();
        if (!TextUtils.isEmpty(value)) {
            String[] arrs = value.split(",");
            for (int i = 0; i < arrs.length; i++) {
                for (Node node:mContactList) {
                    if (arrs[i].trim().equals(node.getText())) {
                        if (addTag) {
                            edtBuf.append(arrs[i]).append(",");
                        } else {
                            edtBuf.append(arrs[i]);
                        }
                    }
                }
            }
        }
        editTex.setText(edtBuf.toString());
    }
    
    /**
     * Shows a full-screen multi-select contact tree and writes the chosen labels, joined with
     * commas, into the recipient field.
     */
    private class NotifyClickImp implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            MultipleDialogTree.OnClickOk onClickOk=new MultipleDialogTree.OnClickOk() {                
                StringBuffer notBuf=new StringBuffer();             
                @Override
                public void clickOk(List<Node> nodes) {
                    notifIdList.clear();
                    for(Node node:nodes){
                        notBuf.append(node.getText()).append(",");
                    }
                    // An empty selection leaves the current recipient text untouched.
                    if (!TextUtils.isEmpty(notBuf.toString())) {
                        editNotif.setText(notBuf.toString());
                    }
                }
            };
            dialogTree=new MultipleDialogTree(TaskHandlerPromisActivity.this,onClickOk);
            dialogTree.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTree.show();
            WindowManager windowManager=getWindowManager();
            Display display=windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp=dialogTree.getWindow().getAttributes();
            lp.width=display.getWidth();
            // The tree dialog fills the display in both width and height.
            lp.height=display.getHeight();
            dialogTree.getWindow().setAttributes(lp);
            
        }

    } 
}
