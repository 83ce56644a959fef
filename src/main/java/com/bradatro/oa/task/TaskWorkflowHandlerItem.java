/*
 * Shows the sub-items of one workflow field, which TaskWorkflowHandler passes in as the
 * serializable "fieldItem" extra. onCreate sets the title to the field name and calls
 * bindDataToView, which walks each group of sub-fields. It adds a key/value row for each named
 * entry and a thick coloured bar between groups. Rows use the same 28%/70% two-column layout as
 * the parent screen, without links.
 */
package com.bradatro.oa.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.model.MobileTaskFieldInfo;
import com.bradatro.oa.model.MobileTaskFieldInfoFields;
import com.bradatro.oa.model.MobileTaskFieldInfoItem;

import java.util.ArrayList;

public class TaskWorkflowHandlerItem extends BaseActivity {

    private TableLayout layoutSor;
    private TextView textViewTitle;
    private MobileTaskFieldInfo fieldItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_workflow_item);

        this.layoutSor = (TableLayout) this.findViewById(R.id.activity_task_workflow_item_tabsor);

        this.textViewTitle = (TextView) this.findViewById(R.id.activity_task_workflow_item_title);

        // A missing extra shows only a failure toast, and no rows are built.
        if (this.getIntent().getSerializableExtra("fieldItem") == null) {

            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        } else {
            fieldItem = (MobileTaskFieldInfo) this.getIntent().getSerializableExtra("fieldItem");

            // An unnamed field keeps the layout's default title but still shows its rows.
            if (!TextUtils.isEmpty(fieldItem.getName())) {
                this.textViewTitle.setText(fieldItem.getName());//标题
            }
            bindDataToView();//加载
        }
    }

    /**
     * Renders the groups in list order. A bar goes only between groups: with three groups, bars
     * follow groups 0 and 1 and none follows the last.
     */
    private void bindDataToView() {

        ArrayList<MobileTaskFieldInfoFields> arrayList = fieldItem.getFieldInfoFields();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {

                MobileTaskFieldInfoFields item = arrayList.get(i);
                ArrayList<MobileTaskFieldInfoItem> infoList = item.getInfoItem();

                if (infoList != null) {

                    for (MobileTaskFieldInfoItem infoListItem : infoList) {
                        // Null entries and entries with an empty name are skipped. An empty value
                        // still gets a row with a blank value cell.
                        if (infoListItem != null && !TextUtils.isEmpty(infoListItem.getName())) {
                            addView(infoListItem.getName(), infoListItem.getValue());
                        }

                    }
                }

                if (i != arrayList.size() - 1) {
                    addSegmentationView(String.valueOf(i + 1));
                }
            }
        }
    }

    /**
     * Same row layout as the parent screen: a label 28% of the screen width, a 2px line, a
     * multi-line value 70% wide, then a 3px divider.
     */
    public void addView(String key, String value) {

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
        if (!TextUtils.isEmpty(value)) {
            textView2.setText(value);
        }

        tr.addView(textView2);

        layoutSor.addView(tr);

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
     * Adds a full-width bar 20px high in the callphoneu colour.
     */
    public void addSegmentationView(String segmentationTitle) {

        View v2 = new View(this);
        TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
        lp3.width = TableLayout.LayoutParams.FILL_PARENT;
        lp3.height = 20;
        lp3.leftMargin = 10;
        lp3.rightMargin = 100;
        v2.setLayoutParams(lp3);
        v2.setBackgroundResource(R.color.callphoneu);
        this.layoutSor.addView(v2);
    }

}
