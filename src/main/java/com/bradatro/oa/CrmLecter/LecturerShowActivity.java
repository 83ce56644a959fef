/*
 * Shows a lecturer's details as a read-only table, with buttons to edit the lecturer or open its
 * attachments. onCreate reads a serialized Lecturer and a JSON string from the launching intent.
 * If either is missing, or the JSON does not parse, it shows only a failure toast and builds no
 * rows. Otherwise showMapView turns the JSON into ordered label/value pairs through JsonAnalysis,
 * adds a row for each non-empty pair, and appends the button row last. Both buttons read
 * mLecturer: one passes the whole bean to LecturerUpdateActivity, the other passes its id and name
 * to LecturerAccessoryActivity.
 */
package com.bradatro.oa.CrmLecter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Lecturer;
import com.bradatro.oa.util.JsonAnalysis;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LecturerShowActivity extends BaseActivity implements IOaInterface {
    private Lecturer mLecturer;
    private TextView mTextViewTitle;
    private TableLayout mTableLayout;
    /**
     * Parsed from the "json" extra. It stays null if parsing throws, and onCreate treats that the
     * same as a missing lecturer.
     */
    private JSONObject mJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OaApplication application = (OaApplication) getApplication();
        setContentView(R.layout.activity_lecturershow);
        mTextViewTitle = (TextView) findViewById(R.id.activity_lecturer_show_title);
        mTableLayout = (TableLayout) findViewById(R.id.activity_lecturer_show_tablayout);
        mLecturer = (Lecturer) getIntent().getSerializableExtra("lecturer");
        try {
            mJsonObject = new JSONObject(getIntent().getStringExtra("json"));
        } catch (JSONException e) {
        }
        if (mLecturer == null || mJsonObject == null) {
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
        } else {
            // An empty name leaves the title with whatever text the layout gives it.
            if (!TextUtils.isEmpty(mLecturer.getName())) {
                mTextViewTitle.setText(mLecturer.getName());
            }
            showMapView();
        }

    }

    /**
     * A LinkedHashMap iterates in insertion order, so rows appear in the order JsonAnalysis
     * inserted them. A pair with an empty label or value is skipped; a blank email, for example,
     * produces no row. The buttons are added after the loop, so they sit below the last detail
     * row.
     */
    private void showMapView() {
        LinkedHashMap<String, String> map = JsonAnalysis.getMyLecturerItemForShow(mJsonObject);
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> ls = iterator.next();
            String key = ls.getKey();
            String value = ls.getValue();
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                addView(key, value);
            }
        }
        this.addBottonBtnView();
    }


    /**
     * Adds a 2dp divider line, then a row holding the inflated two-button layout. The row spans
     * three columns, matching the label, vertical line and value cells that addView puts in each
     * detail row, so the buttons are not squeezed into the label column.
     */
    public void addBottonBtnView() {
        View view = new View(this);
        TableLayout.LayoutParams layoutParams3 = new TableLayout.LayoutParams();
        layoutParams3.height = Utils.dip2px(this, 2);
        view.setLayoutParams(layoutParams3);
        view.setBackgroundResource(R.drawable.nr_line);
        mTableLayout.addView(view);
        TableRow row = new TableRow(this);
        View tv = this.getLayoutInflater().inflate(R.layout.lecturershow_buttoniew, null);
        Button button1 = (Button) tv.findViewById(R.id.lecturer_show_button1);
        Button button2 = (Button) tv.findViewById(R.id.lecturer_show_button2);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.width = TableRow.LayoutParams.WRAP_CONTENT;
        layoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;
        layoutParams.column = 0;
        layoutParams.span = 3;
        layoutParams.bottomMargin = Utils.dip2px(this, 3);
        layoutParams.topMargin = Utils.dip2px(this, 3);
        tv.setLayoutParams(layoutParams);
        row.addView(tv);
        mTableLayout.addView(row);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current lecturer to the update form as a BeanBindObject under
                // "binding_object_extra". finish() then removes this screen from the back stack,
                // so leaving the update form does not return to the old details.
                BeanBindObject bo = new BeanBindObject(mLecturer);
                Intent i = new Intent(LecturerShowActivity.this, LecturerUpdateActivity.class);
                i.putExtra("binding_object_extra", bo);
                startActivity(i);
                finish();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attachment screen needs the lecturer's id, passed as a String. Without an
                // id, only a failure toast is shown and nothing is opened.
                Long id = mLecturer.getId();
                if (id == null) {
                    Toast.makeText(LecturerShowActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(LecturerShowActivity.this, LecturerAccessoryActivity.class);
                    i.putExtra("id", String.valueOf(id));
                    i.putExtra("name", mLecturer.getName());
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Builds one detail row of three cells, sized from the display width in pixels: a label at 27%
     * of the width, a 2-pixel vertical line, and a multi-line value at 70%. On a 1080-pixel-wide
     * display the label is Math.rint(291.6) = 292 pixels and the value Math.rint(756.0) = 756. A
     * fixed 800-by-3-pixel divider is added after each row.
     */
    public void addView(String name, String value) {
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        int height = this.getWindowManager().getDefaultDisplay().getHeight();
        TableRow row = new TableRow(this);
        TextView t = new TextView(this);
        t.setPadding(5, 10, 0, 8);
        t.setWidth((int) Math.rint(width * 0.27));
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setText(name);
        row.addView(t);

        View view2 = new View(this);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.width = 2;
        layoutParams.height = TableRow.LayoutParams.FILL_PARENT;
        view2.setLayoutParams(layoutParams);
        view2.setBackgroundResource(R.drawable.v_line);
        row.addView(view2);

        TextView t2 = new TextView(this);
        t2.setPadding(5, 10, 0, 8);
        t2.setWidth((int) Math.rint(width * 0.7));
        t2.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
        t2.setSingleLine(false);
        t2.setGravity(Gravity.CENTER_VERTICAL);
        t2.setText(value);
        t2.setTag(value);
        row.addView(t2);

        mTableLayout.addView(row);

        View view = new View(this);
        TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams();
        layoutParams2.width = 800;
        layoutParams2.height = 3;
        layoutParams2.leftMargin = 10;
        layoutParams2.rightMargin = 100;
        view.setLayoutParams(layoutParams2);
        view.setBackgroundResource(R.drawable.nr_line);
        mTableLayout.addView(view);
    }

}
