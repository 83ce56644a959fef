/*
 * Adds copy recipients to an existing task. Names are typed with comma-separated autocomplete or
 * picked in a tree dialog. initContactData reads employees from a content provider into two
 * parallel lists: Nodes that map a "name(department)" label to an id, and the plain labels for the
 * adapter. If the provider is empty, it opens a refresh dialog whose finish callback reloads the
 * lists and reruns initView. On save, onClick clears notifIdList, canLoad fills it by matching the
 * typed labels, and getJson reads it to build the body passed to loadContactFollow. That is why
 * clearing has to happen before canLoad.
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
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.widget.DialogUpdateContactData;
import com.solvirel.tree.MultipleDialogTree;
import com.solvirel.tree.Node;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHandlerNotifActivity extends BaseActivity implements View.OnFocusChangeListener,
        IOaInterface,View.OnClickListener{
    
    private MultiAutoCompleteTextView editNotif;//抄送人        
    private ImageView imageViewNotif;//抄送人
    private EditText editContent;//内容
    private EditText editTitle;//主题
    private Button buttonSave;//抄送人保存按键
    
    /**
     * Each Node's text is "name(department)" and its value is the contact's _id as a string.
     * canLoad and removeIncompleteNames match typed text against the text.
     */
    private ArrayList<Node> mContactList;
    /**
     * Holds the same labels in the same order as mContactList and backs the autocomplete adapter.
     */
    private ArrayList<String> empList;
    private ArrayAdapter<String> mNotifyAdapter;
    private OaApplication mApp;
    private String taskId;
    /**
     * Filled by canLoad and read by getJson. onClick clears it before each save so ids from
     * earlier presses are not sent again.
     */
    private ArrayList<Long> notifIdList;
    MultipleDialogTree dialogTree;
    DialogUpdateContactData dialogUpdateContactData;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_handler_notif);
        mApp=(OaApplication) getApplication();
        taskId=getIntent().getStringExtra("taskId");
        // With no taskId, neither the contacts nor the views are set up.
        if(TextUtils.isEmpty(taskId)){
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        }else{
            notifIdList=new ArrayList<Long>();
            // Must run before initView, because the adapter built there wraps empList.
            empList=initContactData();
            initView();
        }
        
    }
    
    private void initView(){
        mNotifyAdapter=new ArrayAdapter<String>(this, R.layout.taskaddactivity_multi_item,
                R.id.taskadd_item, empList);
        editNotif=(MultiAutoCompleteTextView) findViewById(R.id.activity_task_handler_notify_notif);
        editNotif.setAdapter(mNotifyAdapter);
        // CommaTokenizer appends ", " after each completed name. canLoad and removeIncompleteNames
        // split on "," and trim, which absorbs that space.
        editNotif.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        editNotif.setOnFocusChangeListener(this);
        imageViewNotif=(ImageView) findViewById(R.id.activity_task_handler_notify_notif_imageView);
        imageViewNotif.setOnClickListener(new NotifyClickImp());
        editTitle=(EditText) findViewById(R.id.activity_task_handler_notify_title);
        editContent=(EditText) findViewById(R.id.activity_task_handler_notify_content);
        buttonSave=(Button) findViewById(R.id.activity_task_handler_notify_ok);
        buttonSave.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_task_handler_notify_ok:
            // Clearing here makes canLoad start from an empty id list on every press.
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
            // The ids go out as a JSON number array, e.g. [12,40].
            if(notifIdList !=null){
                JSONArray array=new JSONArray();
                for(Long Prid:notifIdList){
                    array.put(Prid);
                }
                jsonObject.put("cc", array);
            }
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
                // For example, "A(Sales), B(HR), " splits into "A(Sales)", " B(HR)" and " ". After
                // trimming, the first two are compared with every contact label. The blank piece
                // matches nothing.
                String []arrs= notifyNames.split(",");         
                for(int i=0;i<arrs.length;i++){             
                    for(Node node:mContactList){
                        if(arrs[i].trim().equals(node.getText())){
                            // The _id text must parse as a long. The same label typed twice adds
                            // its id twice.
                            notifIdList.add(Long.parseLong(node.getValue()));
                        }
                    }
                }
                // The text was non-empty, but no piece matched a known label.
                if(notifIdList.size()==0){
                    Toast.makeText(this, "联系人不存在", Toast.LENGTH_SHORT).show();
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
        // Rows come back ordered by emp_num, and that order carries into both lists and the
        // suggestions.
        Cursor cursor=getContentResolver().query(Employee.EmployeeView.CONTENT_URI, null, null, 
                null, "emp_num");
        // A null or empty cursor returns empty lists, so initView first attaches an empty adapter.
        // The refresh dialog's callback rebuilds everything later.
        if(cursor == null||cursor.getCount()<=0){
            Toast.makeText(this, "通讯录中没有联系人", Toast.LENGTH_LONG).show();
            loadContact();
        }else{
            while(cursor.moveToNext()){
                Node node=new Node();
                String empName=cursor.getString(cursor.getColumnIndex("c_name"));
                String depName=cursor.getString(cursor.getColumnIndex("name"));
                StringBuffer stringBuffer=new StringBuffer();
                // This label is the key for all matching, so typed or picked text must equal it
                // exactly, parentheses included.
                stringBuffer.append(empName).append("(").append(depName).append(")");
                node.setText(stringBuffer.toString());
                node.setValue(cursor.getString(cursor.getColumnIndex("_id")));
                mContactList.add(node);
                empList.add(stringBuffer.toString());
            }
            
        }
        // The cursor is closed on both branches when one was returned.
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        
        return empList;
        
    }
    
    /**
     * Shows the contact refresh dialog. When it reports finish, the lists are rebuilt and initView
     * runs again, creating a new adapter and new listeners on the same views.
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
        // Only the width is stretched to the display; the height stays as the dialog's own.
        lp.width=display.getWidth();
        dialogUpdateContactData.getWindow().setAttributes(lp);
        
    }
    

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v.getId()==R.id.activity_task_handler_notify_notif){
            if(!hasFocus){
                // Losing focus rewrites the field so that it keeps only recognized names.
                removeIncompleteNames(editNotif.getText().toString(),editNotif,true);
            }
        }
        
    }
    /**
     * Keeps each comma-separated piece whose trimmed form equals a contact label, leaving the
     * piece untrimmed. With addTag, each kept piece is followed by a comma: "A(Sales), xyz"
     * becomes "A(Sales),". An empty value clears the field.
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
     * Opens a full-screen multi-select contact tree. On OK, the chosen labels are written
     * comma-joined into the recipient field.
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
                    // If nothing was chosen, the existing field text is left as it is.
                    if (!TextUtils.isEmpty(notBuf.toString())) {
                        editNotif.setText(notBuf.toString());
                    }
                }
            };
            dialogTree=new MultipleDialogTree(TaskHandlerNotifActivity.this,onClickOk);
            dialogTree.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTree.show();
            WindowManager windowManager=getWindowManager();
            Display display=windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp=dialogTree.getWindow().getAttributes();
            // The tree dialog is sized to the full display width and height.
            lp.width=display.getWidth();
            lp.height=display.getHeight();
            dialogTree.getWindow().setAttributes(lp);
            
        }

    } 

}
