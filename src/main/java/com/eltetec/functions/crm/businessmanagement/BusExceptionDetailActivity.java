/*
 * Shows one execution record, passed in the launching intent, as a fixed list of label/value rows.
 * onCreate reads the serialized record and an optional title, builds twelve Item pairs in display
 * order, and hands them to ExceptionAdapter. The adapter writes each pair's label and value into
 * the two text views of a client_item row. The rows are built once and never reloaded.
 */
package com.eltetec.functions.crm.businessmanagement;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltetec.functions.crm.businessmanagement.pojo.BusExecution;
import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BusExceptionDetailActivity extends BaseActivity {
    private ListView listView;
    private BusExecution busExecution;
    private LinearLayout mainLayout;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!getIntent().hasExtra("busExecution"))finish();
        // The record arrives as a Serializable extra under the "busExecution" key, which is where
        // BusExceptionListActivity.startBusActivity puts it.
        busExecution = (BusExecution) getIntent().getSerializableExtra("busExecution");
        setContentView(R.layout.activity_public_list);
        listView = (ListView) findViewById(R.id.listView);
        // The title bar is set up only when a "title" extra is present; the list screen always
        // passes one.
        if(getIntent().hasExtra("title")){
            title = getIntent().getStringExtra("title");
            initTopView(title);
        }
        // Row order follows the order of these adds, and each label is paired with one getter of
        // the record. Values are passed exactly as the getters return them, with no formatting or
        // defaults.
        List<Item> mDatas = new ArrayList<>();
        mDatas.add(new Item("组织机构号",busExecution.getNumber()));
        mDatas.add(new Item("法定代表人",busExecution.getOper_name()));
        mDatas.add(new Item("省份",busExecution.getProvince()));
        mDatas.add(new Item("执行依据文号",busExecution.getDoc_number()));
        mDatas.add(new Item("执行法院",busExecution.getCourt()));
        mDatas.add(new Item("立案时间",busExecution.getDate()));
        mDatas.add(new Item("做出执行依据单位",busExecution.getEx_department()));
        mDatas.add(new Item("被执行人履行情况",busExecution.getExecution_status()));
        mDatas.add(new Item("案号",busExecution.getCase_number()));
        mDatas.add(new Item("生效法律文书确定的义务",busExecution.getFinal_duty()));
        mDatas.add(new Item("失信被执行人行为具体情形",busExecution.getExecution_desc()));
        mDatas.add(new Item("发布日期",busExecution.getPublish_date()));

        listView.setAdapter(new ExceptionAdapter(this, mDatas));
    }

    /**
     * Reuses the client_item row layout: its name slot holds the label and its contact slot holds
     * the value.
     */
    class ExceptionAdapter extends AbstractAdapter<Item> {
        public ExceptionAdapter(Context context,List<Item> mDatas) {
            super(context,mDatas, R.layout.client_item);
        }

        @Override
        public void convert(BaseViewHolder holder, Item item, int position) {
            holder.setText(R.id.client_fullname, item.getTitle());
            holder.setText(R.id.client_conatctname, item.getValue());
        }
    }

    /**
     * Plain label/value pair, used only as row data for ExceptionAdapter.
     */
    class Item {
        String title;
        String value;

        Item(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
