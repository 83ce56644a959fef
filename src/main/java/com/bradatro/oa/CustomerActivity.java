/*
 * Lists customers in a searchable list driven by MyListAdapter, which also acts as the list's
 * scroll and item-click listener. onCreate builds the views and opens a full-width base-data
 * loading dialog when DialogLoadBaseData reports none. It then calls load(), which creates a
 * DbSynchronizeHandler: getLocalData reads rows from the local database, and synchronizeObject
 * parses a JSON array into Customer objects and appends clones of them to mData, the list shared
 * with the adapter. The search icon clears mData and searches offline or online depending on the
 * connection. The add button opens CustomerAddActivity, and a successful result reruns load().
 */
package com.bradatro.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.widget.DialogLoadBaseData;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerActivity extends BaseActivity implements IOaInterface{

      /**
       * The request code that onActivityResult matches to reload the list after a customer is
       * added.
       */
      private static final int RE_LOAD_CUSTOMER = 2001;
	private static OaApplication mApp;
	DialogLoadBaseData dialogLoadBaseData;
	private ListView mClientListView;
	private ArrayList<Customer>mData;
	private EditText mEditTextCliet;
	private MyListAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientele);
		// mApp is assigned before load(), which reads its connection state and passes it to the
		// adapter.
		mApp = (OaApplication) getApplication();
		// initView must run first, because load() attaches the adapter to mClientListView, which
		// initView finds.
		initView();
		
        // The dialog opens only when there is no base data, and load() runs right after either
        // way, without waiting for the dialog.
        if(!DialogLoadBaseData.hasBaseData(this)){
            checkBaseDataLoad();
        }
        load();
	}

	public void checkBaseDataLoad() {
		// The completion callback is empty, so nothing happens here when the dialog finishes.
		DialogLoadBaseData.OnFinish onFinish = new DialogLoadBaseData.OnFinish(){
            @Override
            public void finish() {}};
            
		dialogLoadBaseData = new DialogLoadBaseData(this, onFinish);
		// The title feature is requested before show(), while the dialog's window is still being
		// built.
		dialogLoadBaseData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLoadBaseData.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The width is changed after show(), to the display's full width in pixels.
        WindowManager.LayoutParams lp = dialogLoadBaseData.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度为屏幕宽度
        dialogLoadBaseData.getWindow().setAttributes(lp);
	}

	/**
	 * 读取数据
	 */
	private void load() {
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {
			public JSONArray getLocalData(Activity mActivity, JSONObject jsonObject, int start, int limit) {
					JSONArray localArray = new JSONArray();
					try {
						// start and limit are passed straight through. On an exception an empty
						// array is returned, so the caller gets no rows instead of an error.
						localArray = Customer.getLocDataFromDb(
								CustomerActivity.this, jsonObject, start,
								limit);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return localArray;
			}
			
	
			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				// 此处控制更新列表的方法
				try {
					ArrayList<Customer>list=JsonAnalysis.GetClient(CustomerActivity.this, jsonArray, false);
					for(Customer c : list){
						// Clones are added, so mData holds copies separate from the list objects
						// that may be saved below.
						mData.add((Customer)c.clone());
					}
					// Parsed customers are saved with saveCustomerContacts only when the adapter
					// reports an online search.
					if(m_adapter.isOnLineSearch()){
						Customer.saveCustomerContacts(CustomerActivity.this,list);
					}
				} catch (Exception e) {
					// A parse or save failure is printed, and any customers already appended stay
					// in mData.
					e.printStackTrace();
				}
			}
		};
		// Each call creates a new list and a new adapter, so a reload replaces the previous
		// adapter and its rows.
		mData = new ArrayList<Customer>();
		m_adapter = new MyListAdapter(this, mData, mClientListView, handler,
				"crmFindMyCustomer", new JSONObject(), mApp);
		mClientListView.setAdapter(m_adapter);
		mClientListView.setOnScrollListener(m_adapter);
	    mClientListView.setOnItemClickListener(m_adapter);
	    
        // When disconnected, an offline search with empty text is started. Otherwise this method
        // starts no search itself.
        if(mApp.isDisConnected()){
            m_adapter.searchOffLine("");
        }
	
	}

	private void initView() {
		ImageView mTopBackImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		mTopBackImg.setOnClickListener(new View.OnClickListener() {

		    public void onClick(View v) {// 返回
		        CustomerActivity.this.finish();// 移除该页面
		    }
		});

		TextView mTopTitle = (TextView) findViewById(R.id.syrenia_topview_title);
		mTopTitle.setText(getResources().getString(R.string.customer));	
		
		TextView mTopSubmit = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		mTopSubmit.setText("新增");
		mTopSubmit.setVisibility(View.VISIBLE);
		mTopSubmit.setOnClickListener(new View.OnClickListener() {
		    
		    public void onClick(View v) {
		        // An empty Customer wrapped in a BeanBindObject is handed to the add screen under
		        // "binding_object_extra".
		        BeanBindObject bo = new BeanBindObject(new Customer());
				Intent intent = new Intent(CustomerActivity.this,CustomerAddActivity.class);
				intent.putExtra("binding_object_extra", bo);
				CustomerActivity.this.startActivityForResult(intent, RE_LOAD_CUSTOMER);              
		    }
		});

		mClientListView = (ListView) findViewById(R.id.clientlistView);
		mEditTextCliet = (EditText) findViewById(R.id.syrenia_search_box_input);
		mEditTextCliet.setHint("搜索客户");

		ImageView mSeachImageView = (ImageView) findViewById(R.id.syrenia_search_box_img);
		mSeachImageView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			    search();
			}
		});
	
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

       // Only a RESULT_OK result reaches the switch, so a cancelled add does not reload.
       if(Activity.RESULT_OK == resultCode )//-1
       switch (requestCode) {
            case RE_LOAD_CUSTOMER:
                try {
                    // Reloading rebuilds the adapter over a fresh list.
                    load();
                } catch (Exception e) {
                   e.printStackTrace();
                }
                break;
            default:
               break;
       }
    
    }

    public void search() {
        
        // mData is the same list the adapter holds, so clearing it first makes the new results
        // replace the old rows rather than append to them.
        mData.clear();//删除原先保存的客户项
        String inputData = mEditTextCliet.getText().toString();
        // The connection state picks local or online search, and the typed text is passed
        // unchanged, even when empty.
        if(mApp.isDisConnected()){
            m_adapter.searchOffLine(inputData);
        }else{
            m_adapter.searchOnLine(inputData);
        }
    
    }

}
