/*
 * Collects a new task (title, one or more principals, people to notify, a required finish date and
 * content) and turns it into JSON through an OaTaskMuSend. Contacts come from the Employee
 * provider as Node objects whose text is "name(department)" and whose value is the row id. The
 * same texts feed the autocomplete adapters, and canLoad later maps typed names back to ids by
 * exact text match. OK sends a multi-principal task or a single task with state 0. The draft
 * button accepts only one principal and uses state 1.
 */
package com.bradatro.oa.task;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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
import com.bradatro.oa.model.OaTaskMuSend;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.widget.DialogUpdateContactData;
import com.solvirel.tree.MultipleDialogTree;
import com.solvirel.tree.Node;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TaskMulAddActivity extends BaseActivity implements IOaInterface ,
                                                                View.OnClickListener ,
                                                                View.OnFocusChangeListener {

    private EditText editTextTitle;
    private MultiAutoCompleteTextView editTextPrincipal;
    private MultiAutoCompleteTextView editTextNotify;
    private TextView textViewFinishDate;
    private EditText editTextContent;
    private ImageView imageViewPrincipal;
    private ImageView imageViewNotify;
    private ImageView imageViewFinishDate;
    private Button buttonOk;
    private Button buttonTemp;
    /**
     * Display texts of every contact; both autocomplete adapters share this list.
     */
    private ArrayList<String> empList;
    /**
     * Ids are rebuilt from the principal text on each button click; onClick empties the list
     * first.
     */
    private ArrayList<Long> principalIdList;
    private ArrayList<Long> notifIdList;
    /**
     * Contacts in query order. Each text is "name(department)" and each value is the row id as a
     * string. This list is the only source for matching names to ids.
     */
    private ArrayList<Node> mContactList;

    private ArrayAdapter<String> mPrincipalAdapter;
    private ArrayAdapter<String> mNotifyAdapter;

    /**
     * Holds the form state. The finish date comes from the date picker; title, content and ids are
     * set in onClick and canLoad.
     */
    private OaTaskMuSend mOaTaskSend;
    /**
     * Shared by the principal and notify pickers; each click replaces it with a new dialog.
     */
    MultipleDialogTree dialogTree2;
    DialogUpdateContactData dialogUpdateContactData;

    private OaApplication mApp;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (OaApplication) this.getApplication();
        setContentView(R.layout.activity_taskadd);
        mOaTaskSend = new OaTaskMuSend();
        principalIdList = new ArrayList<Long>();
        notifIdList = new ArrayList<Long>();

        // Contacts must be loaded before initView, because the adapters are built over this list.
        empList = initContactData();
        initView();

    }

    private ArrayList<String> initContactData() {
        ArrayList<String> empList = new ArrayList<String>();
        mContactList = new ArrayList<Node>();
        // Sorted by emp_num. Column c_name gives the employee, name gives the department, and _id
        // gives the id.
        Cursor cursor = this.getContentResolver()
                .query(Employee.EmployeeView.CONTENT_URI, null, null, null, "emp_num");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Node node = new Node();
                String empName = cursor.getString(cursor.getColumnIndex("c_name"));
                String depName = cursor.getString(cursor.getColumnIndex("name"));
                StringBuffer stringBuffer = new StringBuffer();
                // Example: c_name "Emp1" and name "Dept1" give "Emp1(Dept1)". This exact string is
                // what typed tokens are compared against later.
                stringBuffer.append(empName).append("(").append(depName).append(")");
                node.setText(stringBuffer.toString());
                node.setValue(cursor.getString(cursor.getColumnIndex("_id")));
                mContactList.add(node);
                empList.add(stringBuffer.toString());
            }
        } else {
            // With no cursor or no rows, a toast says the contact list is empty and the loader
            // dialog opens. The empty list is still returned.
            Toast.makeText(this ,"通讯录中没有联系人" ,Toast.LENGTH_LONG).show();
            loadContact();
        }
        if (cursor != null && cursor.isClosed() == false) {
            cursor.close();
        }
        return empList;
    }

    private void loadContact() {
        DialogUpdateContactData.OnContactLoadFinish onFinish = new DialogUpdateContactData
                .OnContactLoadFinish() {

            @Override public void finish() {
                // Once loading finishes, contacts are queried again and the views rebuilt, so the
                // adapters wrap the new list.
                empList = TaskMulAddActivity.this.initContactData();
                initView();
            }
        };
        dialogUpdateContactData = new DialogUpdateContactData(this ,onFinish);
        dialogUpdateContactData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdateContactData.show();
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogUpdateContactData.getWindow().getAttributes();
        // The dialog is widened to the full display width after it is shown.
        lp.width = d.getWidth();
        dialogUpdateContactData.getWindow().setAttributes(lp);
    }

    private void initView() {
        // Both adapters wrap the same empList, so both fields offer the same suggestions.
        mPrincipalAdapter = new ArrayAdapter(this ,R.layout.taskaddactivity_multi_item ,
                                             R.id.taskadd_item ,empList);
        mNotifyAdapter = new ArrayAdapter(this ,R.layout.taskaddactivity_multi_item ,
                                          R.id.taskadd_item ,empList);
        editTextTitle = (EditText) findViewById(R.id.activity_taskadd_title);
        editTextPrincipal = (MultiAutoCompleteTextView) findViewById(
                R.id.activity_taskadd_principal);
        editTextPrincipal.setAdapter(mPrincipalAdapter);
        // CommaTokenizer ends each completed name with ", ". That is why tokens are later split on
        // "," and trimmed.
        editTextPrincipal.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        editTextPrincipal.setOnFocusChangeListener(this);
        editTextNotify = (MultiAutoCompleteTextView) findViewById(R.id.activity_taskadd_notif);
        editTextNotify.setAdapter(mNotifyAdapter);
        editTextNotify.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        editTextNotify.setOnFocusChangeListener(this);
        textViewFinishDate = (TextView) findViewById(R.id.activity_taskadd_finishdate);
        textViewFinishDate.setOnClickListener(dateClick);

        imageViewPrincipal = (ImageView) findViewById(R.id.activity_taskadd_principal_imageView);
        imageViewPrincipal.setOnClickListener(new PrincipalClickImp());
        imageViewNotify = (ImageView) findViewById(R.id.activity_taskadd_notif_imageView);
        imageViewNotify.setOnClickListener(new NotifyClickImp());
        imageViewFinishDate = (ImageView) findViewById(R.id.activity_taskadd_finishdate_imageView);
        imageViewFinishDate.setOnClickListener(dateClick);

        editTextContent = (EditText) findViewById(R.id.activity_taskadd_context);
        buttonOk = (Button) findViewById(R.id.activity_taskadd_ok);
        buttonOk.setOnClickListener(this);
        buttonTemp = (Button) findViewById(R.id.activity_taskadd_temp);
        buttonTemp.setOnClickListener(this);
    }

    private View.OnClickListener dateClick = new View.OnClickListener() {

        @Override public void onClick(View v) {
            // Moving focus here takes it away from a focused name field, which triggers that
            // field's cleanup in onFocusChange.
            textViewFinishDate.setFocusable(true);
            textViewFinishDate.setFocusableInTouchMode(true);
            textViewFinishDate.requestFocus();
            final DateWidgetT d = new DateWidgetT(TaskMulAddActivity.this);
            Date date = new Date();
            // Today's date is preselected.
            d.setCalSelected(date);
            d.setOnItemClick(new DateWidgetDayCellT.OnItemClick() {

                @Override public void OnClick(DateWidgetDayCellT item) {
                    Date date = item.getDate().getTime();
                    textViewFinishDate.setText(
                            new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
                    // Only this picker sets the finish date, and canLoad requires it.
                    mOaTaskSend.setRequireFinishDate(date);
                    d.dismiss();
                }

            });
            d.show();
        }
    };

    private void loadMulTask(JSONObject list) {
    }

    @Override public void onClick(View v) {
        // The id lists are cleared so each click rebuilds them from the current text instead of
        // adding to earlier matches.
        principalIdList.clear();
        notifIdList.clear();
        mOaTaskSend.setContent(editTextContent.getText().toString());
        switch (v.getId()) {
            case R.id.activity_taskadd_ok:
                if (canLoad()) {
                    JSONObject jsonObject = new JSONObject();
                    // More than one matched principal makes a multi task, and exactly one makes a
                    // single task with state 0. If canLoad passes but no name matched, neither
                    // branch runs and nothing is shown.
                    if (mOaTaskSend.getPrincipalId().size() > 1) {
                        jsonObject = mOaTaskSend.getMulJson(this);
                        loadMulTask(jsonObject);
                    } else if (mOaTaskSend.getPrincipalId().size() == 1) {
                        mOaTaskSend.setTaskState(0);
                        jsonObject = mOaTaskSend.getJson(this);
                        loadSignAddTask(jsonObject);
                    }
                }
                break;
            case R.id.activity_taskadd_temp:
                if (canLoad()) {
                    // Drafts take exactly one principal. More than one shows a toast, and zero
                    // matches does nothing.
                    if (mOaTaskSend.getPrincipalId().size() > 1) {
                        Toast.makeText(this ,"群发任务不能存草稿" ,Toast.LENGTH_SHORT).show();
                    } else if (mOaTaskSend.getPrincipalId().size() == 1) {
                        // State 1 is used for the draft button, against 0 for the OK button.
                        mOaTaskSend.setTaskState(1);
                        JSONObject jsonObject = mOaTaskSend.getJson(this);
                        loadSignAddTask(jsonObject);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks title, principal text and finish date, in that order. It shows a toast for the first
     * one missing and returns false. Along the way it stores the title and the matched principal
     * and notify ids in mOaTaskSend. It returns true even when the principal text matches no
     * contact.
     */
    private boolean canLoad() {
        boolean isHasAll = false;
        String title = editTextTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this ,"标题为空" ,Toast.LENGTH_SHORT).show();
        } else {
            mOaTaskSend.setTaskTitle(title);
            String principalNames = editTextPrincipal.getText().toString();
            if (TextUtils.isEmpty(principalNames)) {
                Toast.makeText(this ,"负责人为空" ,Toast.LENGTH_SHORT).show();
            } else {
                // Example: "Emp1(Dept1), Emp2(Dept2), " splits into "Emp1(Dept1)", " Emp2(Dept2)"
                // and " ". After trimming, the first two match and add their ids, and the blank
                // one matches nothing. A name shared by two contacts adds both ids, and a name
                // typed twice adds its id twice.
                String[] arrs = principalNames.split(",");
                for (int i = 0; i < arrs.length; i++) {
                    for (Node node : mContactList) {
                        if (arrs[i].trim().equals(node.getText())) {
                            principalIdList.add(Long.parseLong(node.getValue()));
                        }
                    }
                }
                mOaTaskSend.setPrincipalId(principalIdList);

                String notifyNames = editTextNotify.getText().toString();
                // setNotifiedId is called only when the notify field has text.
                if (!TextUtils.isEmpty(notifyNames)) {
                    arrs = notifyNames.split(",");
                    for (int i = 0; i < arrs.length; i++) {
                        for (Node node : mContactList) {
                            if (arrs[i].trim().equals(node.getText())) {
                                notifIdList.add(Long.parseLong(node.getValue()));
                            }
                        }
                    }
                    mOaTaskSend.setNotifiedId(notifIdList);
                }
                // The date is checked on mOaTaskSend, because it comes from the picker rather than
                // from a text field.
                if (mOaTaskSend.getRequireFinishDate() == null) {
                    Toast.makeText(this ,"要求完成日期为空" ,Toast.LENGTH_SHORT).show();
                } else {
                    isHasAll = true;
                }
            }
        }
        return isHasAll;
    }

    private void loadSignAddTask(JSONObject list) {
    }

    @Override public void onFocusChange(View v , boolean hasFocus) {
        if (v.getId() == R.id.activity_taskadd_principal) {
            if (!hasFocus) {
                String personIds = editTextPrincipal.getText().toString();
                removeIncompleteNames(personIds ,editTextPrincipal);
            }
        } else if (v.getId() == R.id.activity_taskadd_notif) {
            if (!hasFocus) {
                String personIds = editTextNotify.getText().toString();
                removeIncompleteNames(personIds ,editTextNotify);
            }
        }
    }

    /**
     * Keeps only the tokens that match a contact text exactly after trimming, each followed by
     * ",", and writes them back to the field. "Emp1(Dept1), Emp" becomes "Emp1(Dept1),", and empty
     * input clears the field. Kept tokens are appended untrimmed, so a leading space stays. A
     * token that matches two contacts is appended twice.
     */
    private void removeIncompleteNames(String names , MultiAutoCompleteTextView editText) {
        StringBuffer edtBuf = new StringBuffer();
        if (!TextUtils.isEmpty(names)) {
            String[] arrs = names.split(",");
            for (int i = 0; i < arrs.length; i++) {
                for (Node node : mContactList) {
                    if (arrs[i].trim().equals(node.getText())) {
                        edtBuf.append(arrs[i]).append(",");
                    }
                }
            }
        }
        editText.setText(edtBuf.toString());
    }

    private class NotifyClickImp implements View.OnClickListener {

        @Override public void onClick(View v) {
            MultipleDialogTree.OnClickOk onClickNotifyOk = new MultipleDialogTree.OnClickOk() {

                // This buffer belongs to the callback object, which is created anew each time the
                // picker opens.
                StringBuffer notBuf = new StringBuffer();

                @Override public void clickOk(List<Node> nodes) {
                    notifIdList.clear();
                    for (Node node : nodes) {
                        notBuf.append(node.getText()).append(",");
                    }
                    // Picking nothing leaves the existing text unchanged; otherwise the picked
                    // names replace it.
                    if (!TextUtils.isEmpty(notBuf.toString())) {
                        editTextNotify.setText(notBuf.toString());
                    }
                }

            };
            dialogTree2 = new MultipleDialogTree(TaskMulAddActivity.this ,onClickNotifyOk);
            dialogTree2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTree2.show();
            WindowManager wm = TaskMulAddActivity.this.getWindowManager();
            Display d = wm.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogTree2.getWindow().getAttributes();
            lp.width = d.getWidth();
            lp.height = d.getHeight();
            dialogTree2.getWindow().setAttributes(lp);

        }
    }

    private class PrincipalClickImp implements View.OnClickListener {

        @Override public void onClick(View v) {
            MultipleDialogTree.OnClickOk onClickPrincipalOk = new MultipleDialogTree.OnClickOk() {

                @Override public void clickOk(List<Node> nodes) {
                    StringBuffer priIds = new StringBuffer();
                    for (Node node : nodes) {
                        // canLoad rebuilds the ids from the text, so only the displayed names
                        // matter here.
                        principalIdList.clear();
                        priIds.append(node.getText()).append(",");
                    }
                    if (!TextUtils.isEmpty(priIds.toString())) {
                        editTextPrincipal.setText(priIds.toString());
                    }
                }

            };
            dialogTree2 = new MultipleDialogTree(TaskMulAddActivity.this ,onClickPrincipalOk);
            dialogTree2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTree2.show();
            WindowManager wm = TaskMulAddActivity.this.getWindowManager();
            Display d = wm.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogTree2.getWindow().getAttributes();
            // Both pickers fill the whole display.
            lp.width = d.getWidth();
            lp.height = d.getHeight();
            dialogTree2.getWindow().setAttributes(lp);

        }

    }
}
