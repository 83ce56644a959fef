/*
 * Shows one stored CrmCustomer, looked up by the "CustomerId" extra, as a two-column table of
 * titles and values. onCreate checks the extra and calls initCustomer, which loads the entity,
 * turns it into JSON through CustomerService and passes it to initView. bindCustomerItems turns
 * the service's ordered title-to-value map into rows with addView, and addValueLink makes the
 * phone, email, website, name and location values clickable. The header's edit action sends the
 * customer to CustomerUpdateActivity. A RESULT_OK reply runs initCustomer again, which reloads the
 * entity and rebuilds the screen.
 */
package com.eltetec.functions.crm.customer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eltetec.entity.CrmCustomer;
import com.eltetec.functions.crm.CustomerService;
import com.eltetec.functions.crm.businessmanagement.BusManageActivity;
import com.eltetec.res.R;
import com.eltetec.utils.EmailUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.LocationUtil;
import com.eltetec.utils.OpenUrlUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.ui.BeanBindObject;
import com.bradatro.andriodddit.utils.Utils;
import com.eltetec.widgets.crm.widget.CustomerAddress;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CustomerShowActivity extends BaseActivity {
    /**
     * Table the rows are appended to; initView looks it up again each time it runs.
     */
    private TableLayout tableLayout;
    /**
     * Loaded in initCustomer and reused by the edit button's listener, which packs its address
     * fields into a CustomerAddress before handing it on.
     */
    private CrmCustomer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // Without the extra, a failure toast is shown and the activity is asked to close.
            boolean hasId = intent.hasExtra("CustomerId");
            if (!hasId) {
                ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
                finish();
            }
            initCustomer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCustomer() throws Exception {
        // setContentView runs on every load, so a reload after an edit replaces the old layout and
        // its rows instead of appending to them.
        setContentView(R.layout.client_show_activity);
        // 0 is the fallback id used when the extra is absent.
        Long id = getIntent().getLongExtra("CustomerId", 0l);
        customer = application.getEntityManager().get(CrmCustomer.class, id);

        CustomerService customerService = CustomerService.newInstance(this);
        // The table is built from the JSON form rather than the entity, so the titles and values
        // come from CustomerService.
        JSONObject jsonObject = customerService.entity2Json(customer);

        initView(jsonObject);
    }

    private void initView(final JSONObject jsonObject) {
        initTopView(getString(R.string.customer_detial), getString(R.string.updated), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Address, X and Y are bundled into one CustomerAddress so the update form's
                // single address editor can edit them together; processSave in
                // CustomerUpdateActivity splits them back apart.
                CustomerAddress customerAddress = new CustomerAddress(customer.getAddress(), customer.getX(), customer.getY());
                customer.setCustomerAddress(customerAddress);
                BeanBindObject bo = new BeanBindObject(customer);
                Intent intent = new Intent(CustomerShowActivity.this, CustomerUpdateActivity.class);
                intent.putExtra("binding_object_extra", bo);
                // onActivityResult matches this request code to trigger a reload.
                startActivityForResult(intent, CustomerUpdateActivity.CUSTOMER_UPDATE);
            }
        });
        tableLayout = (TableLayout) findViewById(R.id.clientshow_tablayout);
        bindCustomerItems(jsonObject, tableLayout);
    }

    public void bindCustomerItems(JSONObject jsonObject, TableLayout tableLayout) {
        CustomerService service = CustomerService.newInstance(this);
        // LinkedHashMap keeps the service's insertion order, so the rows appear in that order.
        LinkedHashMap<String, String> customerMap = service.GetCustomerShowWithTitle(jsonObject);
        Set<Map.Entry<String, String>> entrySet = customerMap.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with a null or empty title or value are skipped, so blank fields get no row.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                addView(tableLayout, key, value);
            }
        }
    }

    public void addView(TableLayout tableLayout, String key, String value) {
        Display disp = getWindowManager().getDefaultDisplay();
        // The screen width in pixels is used to size the value column.
        int dw = disp.getWidth();
        TableRow tr = new TableRow(this);
        // title column
        TextView textView = new TextView(this);
        textView.setTextColor(Color.parseColor(getResources().getString(R.string.txt_color)));
        textView.setPadding(0, Utils.dip2px(this, 13), 0, Utils.dip2px(this, 13));
        textView.setTextSize(getResources().getInteger(R.integer.edit_text_size));

        TableRow.LayoutParams lp1 = new TableRow.LayoutParams();
        lp1.leftMargin = Utils.dip2px(this, 10);
        // The title column has a fixed width of 70dp, with a 10dp left margin.
        lp1.width = Utils.dip2px(this, 70);
        lp1.height = TableRow.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(lp1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(key);
        tr.addView(textView);

        // value column
        TextView textView2 = new TextView(this);
        textView2.setTextSize(getResources().getInteger(R.integer.edit_text_size));
        textView2.setPadding(Utils.dip2px(this, 10), Utils.dip2px(this, 13), Utils.dip2px(this, 10),
                Utils.dip2px(this, 13));
        // The value column takes 70% of the screen width, rounded to the nearest integer. On a
        // 1080-pixel display this is 1080 * 0.7 = 756 pixels.
        textView2.setWidth((int) Math.rint(dw * 0.7));
        textView2.setHeight(TableRow.LayoutParams.WRAP_CONTENT);
        // Multi-line mode lets long values wrap inside the fixed width.
        textView2.setSingleLine(false);
        textView2.setGravity(Gravity.CENTER_VERTICAL);
        textView2.setText(value);
        // The tag keeps the raw value. The name click handler reads it back from the view, and it
        // stays intact when the location row's text is replaced.
        textView2.setTag(value);
        tr.addView(textView2);
        tableLayout.addView(tr);

        // Runs after the row is added. Depending on the title, it may restyle the value view and
        // attach a click action.
        addValueLink(textView2, key, value);

        // A 3-pixel divider follows each row. Its margins are raw pixels, not dp.
        View v2 = new View(this);
        TableRow.LayoutParams lp3 = new TableRow.LayoutParams();
        lp3.width = TableRow.LayoutParams.MATCH_PARENT;
        lp3.height = 3;
        lp3.leftMargin = 10;
        lp3.rightMargin = 100;
        v2.setLayoutParams(lp3);
        v2.setBackgroundResource(R.drawable.nr_line);
        tableLayout.addView(v2);

    }

    private void addValueLink(TextView view, String key, String value) {
        // Only these six titles get special handling; every other value stays plain text.
        if (key != null
                && ("电话号码".equals(key) || "电子邮箱".equals(key) || "网址".equals(key) || key.equals("客户名称") || key.equals("公司全名") ||
                "位置标注".equals(key))) {
            // Linked values use 17sp, which overrides the size set in addView.
            view.setTextSize(17);
            if ("电话号码".equals(key)) {
                // setFlags replaces every other paint flag rather
                // than adding to them.
                view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                view.setTextColor(getResources().getColor(R.color.syrenia_blue));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CallPhoneDialog(CustomerShowActivity.this, value, "").showD();
                    }
                });
            } else if ("电子邮箱".equals(key)) {
                view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                view.setTextColor(getResources().getColor(R.color.syrenia_blue));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EmailUtil.sendEmail(CustomerShowActivity.this, value);
                    }
                });
            } else if ("网址".equals(key)) {
                view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                view.setTextColor(getResources().getColor(R.color.syrenia_blue));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new OpenUrlUtil(CustomerShowActivity.this, value).open();
                    }
                });
            } else if (key.equals("客户名称") || key.equals("公司全名")) {
                Drawable img = getResources().getDrawable(R.drawable.syrenia_more);
                // Bounds must be set by hand, because setCompoundDrawables, unlike its
                // WithIntrinsicBounds variant, draws the drawable only at the bounds it already
                // has.
                img.setBounds(0, 0, PxUtil.dip2px(this, 8), PxUtil.dip2px(this, 15));
                view.setCompoundDrawables(null, null, img, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CustomerShowActivity.this, BusManageActivity.class);
                        intent.putExtra("compName", (String) view.getTag());
                        startActivity(intent);
                    }
                });
            } else if (key.equals("位置标注")) {
                // The visible text becomes a fixed prompt. The coordinates JSON remains only in
                // the value captured by the listener and in the tag.
                view.setText("点击查看位置");
                view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                view.setTextColor(getResources().getColor(R.color.syrenia_blue));
                Drawable img = getResources().getDrawable(R.drawable.drawble_mark_sngle);
                img.setBounds(0, 0, PxUtil.dip2px(this, 20), PxUtil.dip2px(this, 33));
                view.setCompoundDrawables(null, null, img, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the value holds a JSON object with the x/y coordinates
                        JSONObject positionJson = JsonUtil.fromString(value);
                        // If the JSON cannot be parsed, or x or y is missing, the tap does
                        // nothing.
                        if (positionJson != null) {
                            Double x = JsonUtil.getDouble(positionJson, "x");
                            Double y = JsonUtil.getDouble(positionJson, "y");
                            if ((x != null) && (y != null)) {
                                // Coordinates are scaled to integer millionths. For example, x =
                                // 116.397128 becomes 116397128; the cast truncates any further
                                // digits.
                                int x_baidu = (int) (x * 1E6);
                                int y_baidu = (int) (y * 1E6);

                                String address = "";
                                LocationUtil locationUtil = new LocationUtil(CustomerShowActivity.this, x_baidu, y_baidu, address);
                                locationUtil.showMap();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit leaves the current screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CustomerUpdateActivity.CUSTOMER_UPDATE:
                    try {
                        // The reload reads the record that CustomerUpdateActivity wrote to the
                        // entity manager before returning RESULT_OK. Exceptions are ignored here.
                        initCustomer();
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
