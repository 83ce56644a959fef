/*
 * Lets the user pick one or more items of a customer base data type and returns their ids through
 * OnSelectFinish. showD first checks that CustomerBaseData for the type is available. If it is,
 * the dialog is shown and its onCreate fills the list from that data; if not, a DialogLoadBaseData
 * is shown instead. Tapping a row toggles its choice in TypeDialogAdapter. The confirm button
 * sends the ids of the selected choices to the callback and closes the dialog, or shows a toast
 * when nothing is selected.
 */
package com.bradatro.oa.businessmanagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.enums.CustomerBaseType;
import com.bradatro.oa.im.imutil.ImUtils;
import com.bradatro.oa.model.CustomerBaseData;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.DialogLoadBaseData;

import java.util.ArrayList;
import java.util.List;

public class CustomerFindDialog extends Dialog implements AdapterView.OnItemClickListener {

    private ListView mListView = null;
    private Activity activity;
    private TypeDialogAdapter typeDialogAdapter;
    private Button button;
    private CustomerBaseType customerBaseType;
    private OnSelectFinish onSelectFinish;
    DialogLoadBaseData dialogLoadBaseData;
    public CustomerFindDialog(Activity activity,CustomerBaseType customerBaseType,OnSelectFinish onSelectFinish) {
        super(activity, R.style.Transparent);
        this.activity = activity;
        this.customerBaseType=customerBaseType;
        this.onSelectFinish=onSelectFinish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_public_type_list, null);
        setContentView(linearLayout);
        TextView textView= (TextView) findViewById(R.id.title);
        // The title text comes from the enum value through ImUtils.getEnumFieldValue.
        textView.setText(ImUtils.getEnumFieldValue(customerBaseType));
        this.button = ((Button) findViewById(R.id.syrenia_topview_btnOk));
        this.mListView = ((ListView) findViewById(R.id.listView));
        this.mListView.setOnItemClickListener(this);
        // initData may leave typeDialogAdapter null, and the confirm listener below then treats
        // the selection as empty.
        initData();
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<TypeDialogAdapter.TypeChoice> list = typeDialogAdapter != null
                        ? typeDialogAdapter.getSeletedNodes()
                        : new ArrayList<TypeDialogAdapter.TypeChoice>();
                if (list.size() > 0) {
                    ArrayList<String> salesList = new ArrayList<>();
                    for (int x = 0; x < list.size(); x++) {
                        // Each selected choice contributes its getImNUmber() as a string; these
                        // strings become the listString that BusinessManagementMainActivity passes
                        // to CustomerFindActivity.
                        salesList.add(list.get(x).getImNUmber().toString());
                    }
                    onSelectFinish.finish(salesList);
                    dismiss();
                } else {
                    ToastUtil.showToast(activity,
                            2, activity.getString(R.string.cutomer_addway_title));
                }
            }
        });
    }


    private void initData() {
        CustomerBaseData customerBaseData=CustomerBaseData.getCustomerBaseData(activity,customerBaseType);
        if(customerBaseData!=null){
        if(customerBaseData.getItemDatas()!=null){
            List<TypeDialogAdapter.TypeChoice> list = new ArrayList<>();
            // With an empty item list no adapter is set, so confirming finds nothing selected.
            if (customerBaseData.getItemDatas().size() > 0) {
                for (CustomerBaseData.ItemData itemData:customerBaseData.getItemDatas()
                     ) {
                    // Items that are null or have a null id are skipped, and every choice starts
                    // unselected.
                    if (itemData!=null&&itemData.getId()!=null){
                        TypeDialogAdapter.TypeChoice typeChoice = new TypeDialogAdapter.TypeChoice(itemData.getId(),itemData.getValue(), false);
                        list.add(typeChoice);
                    }
                }
                this.typeDialogAdapter = new TypeDialogAdapter(list, activity);
                this.mListView.setAdapter(this.typeDialogAdapter);
            }
        }}
    }
    /**
     * Casts the list's adapter to TypeDialogAdapter, which only initData sets, so a row can be
     * tapped only once that adapter exists.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((TypeDialogAdapter) this.mListView.getAdapter()).selectBox(i);
    }

    public void showD() {
        CustomerBaseData customerBaseData=CustomerBaseData.getCustomerBaseData(activity,customerBaseType);
        // Only requires the item list to be non-null, so an empty list still shows the dialog with
        // nothing to select.
        if(customerBaseData!=null && customerBaseData.getItemDatas()!=null){
                setCancelable(true);
                show();
                setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                         KeyEvent keyEvent) {
                        boolean flag = false;
                        // The back key dismisses the dialog
                        // and consumes the event.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismiss();
                            flag = true;
                        }
                        // Returning false for any other key leaves it to the dialog's default
                        // handling.
                        return flag;
                    }
                });
        }else {
            // With no base data, the pick dialog is not shown; showD must be called again after
            // loading to display it.
            checkBaseDataLoad();
        }

    }
    public  void checkBaseDataLoad() {
        // The finish callback is empty, so completing the load does not reopen the pick dialog.
        DialogLoadBaseData.OnFinish onFinish=new DialogLoadBaseData.OnFinish() {
            @Override
            public void finish() {

            }
        };
        dialogLoadBaseData = new DialogLoadBaseData(activity,onFinish);
        dialogLoadBaseData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLoadBaseData.show();
        // Stretches the loading dialog's window to the full width of the activity's default
        // display.
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogLoadBaseData.getWindow().getAttributes();
        p.width = d.getWidth();
        dialogLoadBaseData.getWindow().setAttributes(p);
    }
    /**
     * Receives the selected ids as strings, and is called only when at least one item is selected.
     */
    public interface OnSelectFinish{
        void finish(ArrayList<String> strings);
    }

}
