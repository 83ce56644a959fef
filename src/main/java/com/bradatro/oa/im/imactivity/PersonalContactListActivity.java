/*
 * Shows the user's personal contacts in a lazily loaded list that can be searched online or
 * offline. It offers three ways to add contacts: a blank entry form, contacts picked from the
 * phone's address book, or a photographed business card. A single picked contact opens the form
 * prefilled, while several are uploaded one request each. A card photo is shrunk, written to a new
 * file and read by a recognition thread that reports back through the handler. Each launched
 * screen uses a request code that onActivityResult maps back to a refresh: load() rebuilds the
 * list and adapter, while doSearch() refills the existing list. The card flow and the batch upload
 * both use the imProgressDialog field, and the batch upload also uses the two counters.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharp.android.ncr.ocr.OCRItems;
import cn.sharp.android.ncr.ocr.OCRManager;
import cn.sharp.android.ncr.thread.RecFromFileThread;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.businesscard.DisplayRecResult;
import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.PersonalContactAddActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.imwedgit.SyreniaPopWindow;
import com.bradatro.oa.im.imwedgit.SyreniaPopWindow.PopItem;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MyDialogContact;
import com.bradatro.oa.provider.PersonalContact;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CallPhoneDialog;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.ImProgressDialog;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalContactListActivity extends BaseActivity implements
		IOaInterface {

	private ImageView mImgSearch;
	private ListView mListView;
	private ArrayList<PersonalContact> mData;
	private CustomerAdapter mCustomerAdapter;
	private EditText mEditTextSearch;
	private OaApplication mApp;
	/**
	 * Request code for the entry form; an OK result rebuilds the whole list with load().
	 */
	private static final int ADD_PERSONAL_CONTACT_SUCCESS = 1002;
	/**
	 * Request code for the card recognition result screen; an OK result reruns the current search.
	 */
	private static final int CONTACT_ADD_SUCCESS = 3002;
	/**
	 * Request code for the contact detail screen opened from a row click; an OK result reruns the
	 * current search.
	 */
	public final static int REF_VIEW = 3004;
	/********************************* 名片识别 ************************************/
	private OCRItems ocrItems;
	private OCRManager ocrManager;
	private RecFromFileThread recFromFileThread;
	private ImProgressDialog imProgressDialog;
	/**
	 * Request code for the camera capture; on an OK result the photo at systemCameraFileUrl is
	 * compressed and recognized.
	 */
	public static final int TAKE_SYSTEM_PHOTO_REQUEST_CODE = 3003;
	/**
	 * Path of the file the camera is told to write into, stored before the camera launches because
	 * onActivityResult reads the photo from this path.
	 */
	private String systemCameraFileUrl;
	
	/**
	 * Runs on the main thread and receives the recognition thread's result, so it can close the
	 * dialog and start screens. what 0 carries the OCRItems, while 3 and 1000 both show the same
	 * failure toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 识别名片成功
			case 0:
				// The dialog was shown in onActivityResult before the thread started and cannot be
				// closed with back, so only this handler closes it.
				imProgressDialog.dismissD();
				ocrItems = (OCRItems) msg.obj;
				Intent intent = new Intent(PersonalContactListActivity.this,
						DisplayRecResult.class);
				intent.putExtra("ocritems", ocrItems);
				// Uses CONTACT_ADD_SUCCESS so that saving on the result screen refreshes the list
				// through doSearch.
				startActivityForResult(intent, CONTACT_ADD_SUCCESS);
				break;
			// 识别名片失败
			case 3:
				imProgressDialog.dismissD();
				ToastUtil.showToast(
						PersonalContactListActivity.this,
						0,
						getResources().getString(
								R.string.toast_namecard_recong_fail));
				break;
			case 1000:
				imProgressDialog.dismissD();
				ToastUtil.showToast(
						PersonalContactListActivity.this,
						0,
						getResources().getString(
								R.string.toast_namecard_recong_fail));
				break;
			
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_im);
		mApp = ((OaApplication) getApplication());
		// Created once here and handed to each recognition thread.
		ocrManager=new OCRManager();
		// initView must run first, because load() reads mEditTextSearch and attaches the adapter
		// to mListView.
		initView();
		load();
	}

	/**
	 * 添加pop弹出window
	 */
	private void createPopWindow(TextView btn) {

		// Entry form bound to an empty PersonalContact, so the user starts with a blank contact.
		PopItem item1 = new PopItem(R.drawable.add_contact_input,
				getResources().getString(R.string.cus_add_contact_input),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						 BeanBindObject bo = new BeanBindObject(new PersonalContact());
						 Intent it = new Intent(PersonalContactListActivity.this, PersonalContactAddActivity.class);
						 it.putExtra("binding_object_extra", bo);
						startActivityForResult(it, ADD_PERSONAL_CONTACT_SUCCESS);
					}
				});
		PopItem item2 = new PopItem(R.drawable.add_contact_contactbox,
				getResources().getString(R.string.cus_add_contact_box),
				new OnClickListener() {
					public void onClick(View v) {
						Intent intent;
						try {
							intent = new Intent(PersonalContactListActivity.this, ContactsListActivity.class);
							Bundle bundle =  new Bundle();
							// Passes an empty preselection under "selectList"; case 1001 reads the
							// user's choice back under the same key.
							bundle.putSerializable("selectList",  new ArrayList<MyDialogContact>());
							intent.putExtras(bundle);
							// The picker's result comes back under the literal request code 1001.
							PersonalContactListActivity.this.startActivityForResult(intent, 1001);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		PopItem item3 = new PopItem(R.drawable.add_contact_card,
				getResources().getString(R.string.cus_add_contact_card),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startSystemCameraActivity();
					}
				});
		PopItem[] items = { item1, item2,item3 };
		SyreniaPopWindow syreniaPopWindow = new SyreniaPopWindow(
				PersonalContactListActivity.this, items);
		syreniaPopWindow.show(btn);

	}
	
	/**
	 * Creates a file whose name is a second-resolution timestamp, then asks the system camera to
	 * write the full photo into it. Two captures within the same second get the same file name.
	 */
	private void startSystemCameraActivity() {
		Uri imageUri = null;
		try {
			String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());  
		
			File file = FileUtils.creatSignCardFile(time+".jpg");  

			imageUri = Uri.fromFile(file);

		} catch (Exception ex) {

			ex.printStackTrace();

		}
		try {

			// imageUri stays null when the file could not be created, so the camera is not
			// launched.
			if (imageUri == null) {

				Toast.makeText(PersonalContactListActivity.this, "操作失败",
						Toast.LENGTH_SHORT).show();

			} else {
				// The path is kept because a capture with EXTRA_OUTPUT writes the image to that
				// URI, not into the returned intent.
				systemCameraFileUrl =imageUri.getPath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, TAKE_SYSTEM_PHOTO_REQUEST_CODE);

			}

		} catch (Exception ex) {

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CONTACT_ADD_SUCCESS:
			case REF_VIEW:
				doSearch();
				break;
			case ADD_PERSONAL_CONTACT_SUCCESS:
				load();
				break;
			case TAKE_SYSTEM_PHOTO_REQUEST_CODE:
				// A null or empty path means decoding or writing the compressed copy failed, so
				// recognition is not attempted.
				String compPhotoPath=	compressBitmap(systemCameraFileUrl);
				if (TextUtils.isEmpty(compPhotoPath)) {
					ToastUtil.showToast(this, 0, getResources()
							.getString(R.string.toast_namecard_recong_fail));
					return;
				}
				try {
					imProgressDialog = new ImProgressDialog(this, getResources()
							.getString(R.string.loading));
					imProgressDialog.setCancelable(false);
					// Swallowing the back key keeps the dialog up until the handler reports a
					// result.
					imProgressDialog.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					});
					imProgressDialog.show();
					File jpegFile=new File(compPhotoPath);
					//启动一个线程去识别jpg文件
					recFromFileThread = new RecFromFileThread(handler, ocrManager,
							jpegFile);
					// The thread posts its outcome to handler, and the dialog is closed there.
					recFromFileThread.start();

				} catch (Exception e) {
					ToastUtil.showToast(this, 0, getResources()
							.getString(R.string.toast_namecard_recong_fail));
					imProgressDialog.dismissD();
					break;
				}
				break;
			case 1001:
				try {
					// Exactly one picked contact opens the add screen prefilled for editing; its
					// mobile number fills both mobile and phone, and sex defaults to Male.
					ArrayList<MyDialogContact> tempList =  (ArrayList<MyDialogContact>)  data.getSerializableExtra("selectList");
					// Exactly one picked contact opens the add screen prefilled for editing. Two
					// or more are uploaded directly without editing, and an empty list is
					// ignored.
					if(tempList!=null&&tempList.size()==1){
						MyDialogContact item = tempList.get(0);
						PersonalContact personalContact = new PersonalContact();
						personalContact.setName(item.getcName());
						personalContact.setMobile(item.getMobileNum());
						personalContact.setPhone(item.getMobileNum());
						personalContact.setSex(SexEnum.Male);
						BeanBindObject bo = new BeanBindObject(personalContact);
						Intent it = new Intent(PersonalContactListActivity.this, PersonalContactAddActivity.class);
						it.putExtra("binding_object_extra", bo);
						startActivityForResult(it, ADD_PERSONAL_CONTACT_SUCCESS);
					}else{
						if(tempList!=null&&!tempList.isEmpty()){
							loadPersonalContacts(tempList);
							
					}
					
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		}
	}
	}
	/**
	 * Decodes the photo at a reduced sample size, writes JPEG bytes to a new "_comp.jpg" file and
	 * returns that file's path. It returns null when the photo cannot be decoded or the file
	 * cannot be written.
	 */
	private String  compressBitmap(String uri){
		String newPath=null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();	
		String path =uri;
		Log.i("syrenia", "path="+path);
		BitmapFactory.Options options=new BitmapFactory.Options(); 
		// The first decode only fills options.outWidth and outHeight, without allocating pixels,
		// so the sample size can be computed from them.
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			// BitmapUtil.computeSampleSize picks the subsampling factor from the measured bounds;
			// the second decode then loads the reduced image.
			options.inSampleSize = BitmapUtil.computeSampleSize(options, -1,1920000);
			Bitmap bm = BitmapFactory.decodeFile(path, options);
			if(bm == null)
			{
				return newPath;
			}
			// After a full decode, outWidth and outHeight hold the sampled bitmap's size, so they
			// match bm and are valid bounds for createBitmap.
			int w = options.outWidth ;
			int h = options.outHeight;
			int size = 0;
			// size becomes the longer side of the image.
			if(w > h){
				size=w;
			}else if(w <= h){
				size=h;
			}
			
			float scale=1;
			
			//缩放
			if(size>800){
				scale = ((float)800)/((float)size); 
			}
			Matrix m = new Matrix();
			m.setScale(scale, scale);
			Bitmap newBm=Bitmap.createBitmap(bm,0,0, w, h,m,true);
			//压缩
			bm.compress(CompressFormat.JPEG,100,bos);			
			recycleBitmap(newBm);
			recycleBitmap(bm);
		} catch (Exception e) {
		}
		FileOutputStream fos = null;
		try {
			String time=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File file=FileUtils.creatSignCardFile(time+"_comp.jpg");
			fos = new FileOutputStream(file);
			fos.write(bos.toByteArray());
			fos.flush();
			// newPath is set only after the write and flush succeed, so any exception leaves the
			// method returning null.
			newPath=file.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}	
		}
		return newPath;
		
	}
	/**
	 * Checks isRecycled so that a bitmap is not recycled twice, for example when createBitmap
	 * returned the same instance. bm must not be null.
	 */
	private void recycleBitmap(Bitmap bm){
		if(!bm.isRecycled()){
			bm.recycle();
		}
	}
	// 添加联系人列表
	private void loadPersonalContacts(final ArrayList<MyDialogContact> tempList) {
		// 显示旋转等待页面
		imProgressDialog = new ImProgressDialog(this, getResources().getString(R.string.loading));
		imProgressDialog.setCancelable(false);
		imProgressDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		imProgressDialog.show();
		this.contactAddSuccCount=0;
		this.contactAddFailCount=0;
		try {
			for (MyDialogContact item : tempList) {
				PersonalContact personalContact = new PersonalContact();
				personalContact.setName(item.getcName());
				personalContact.setMobile(item.getMobileNum());
				personalContact.setPhone(item.getMobileNum());
				personalContact.setSex(SexEnum.Male);
				JSONObject parms = personalContact.getPersonalJsonObjLoad();
				ServiceInvokers serviceInvokers = new ServiceInvokers();
				serviceInvokers.invoke(this,
						"psnAddPersonalContact",
						"personal",
						parms,
						getResources().getString(R.string.loading),
						new SuccessCallback<JSONObject>() {
							@Override
							public void onSuccess(JSONObject ret) {
								// Guards against counting one contact twice: if parsing throws
								// after addUser(true), the catch must not also record a failure.
								boolean counted = false;
								try {
									boolean success = ret.getBoolean("success");
									// An add counts as successful only when "success" is true and
									// "messages" contains an "id".
									if (success && ret.getJSONObject("messages").has("id")){
										addUser(success, tempList.size());
										counted = true;
										// 添加联系人到手机本地数据库
										JSONObject data = ret
												.getJSONObject("messages");
										PersonalContact c = JsonAnalysis
												.getPersonalContactItem(data);
										// Stores the contact returned by the server in the local
										// provider, so it also appears when the list is read
										// offline.
										Uri uri=c.save(PersonalContactListActivity.this); 
										uri.toString();
									}else {
										addUser(false, tempList.size());
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (!counted) {
										addUser(false, tempList.size());
									}
								}
							}
						}, new FailureCallback() {
							@Override
							public void onFailure(Throwable e) {
								addUser(false, tempList.size());
							}
						});

			}
		} catch (Exception e) {
			// Closes the dialog if the request loop itself throws. Callbacks for requests already
			// sent still update the counters.
			if (e != null)
				imProgressDialog.dismissD();
		}
	}
	
	
	/**
	 * Count the finished add requests of the current batch; they are reset in loadPersonalContacts
	 * and compared against the batch size in addUser.
	 */
	private int contactAddSuccCount;
	private int contactAddFailCount;
	/**
	 * Records one finished request. When successes plus failures equal size, it closes the dialog
	 * and reloads the list. For example, with 3 contacts, 2 successes and 1 failure, the third
	 * report shows the dialog "1个联系人新增失败".
	 */
	private void addUser(boolean success, int size) {
		try {
			if(success){
				contactAddSuccCount++;
			}else{
				contactAddFailCount++;
			}
			if(this.contactAddSuccCount+this.contactAddFailCount==size){
				imProgressDialog.dismissD();
				// 添加成功后刷新页面
				if(this.contactAddFailCount==0){
					ToastUtil.showToast(PersonalContactListActivity.this, 1, getResources().getString(R.string.add_contact_success));
					load();
				}else{
					initDialogView(contactAddFailCount+"个联系人新增失败");
					load();
				}	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Shows a notice with only the confirm button, which closes it. The cancel button is hidden.
	 */
	public void initDialogView(String msg) {
		final CustomDialog dialogView = new CustomDialog(this,
				R.layout.dialog_view, R.style.Transparent);
		dialogView.setCanceledOnTouchOutside(true);
		dialogView.setTitle("提示");
		TextView item = dialogView.getTextTitle();
		item.setText(msg);
		dialogView.setCancelable(false);
		dialogView.showD();
		dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
				}
			}
		});
		dialogView.getBtnCancel().setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds the list from scratch: the search text is trimmed into params, a new mData and a
	 * new adapter are created, and the adapter fetches pages through the DbSynchronizeHandler
	 * defined here. This local handler is distinct from the handler field that the recognition
	 * thread uses.
	 */
	private void load() {
		JSONObject params = new JSONObject();
		JsonHelper.setString(params, "search",
				mEditTextSearch.getText().toString().trim());
		JsonHelper.setString(params, "personal",
				"personal");

		DbSynchronizeHandler handler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				try {
					ArrayList<PersonalContact> list = JsonAnalysis
							.getPersonalContactList(jsonArray);
					if (list != null) {
						mData.addAll(list);
					}
					if (mCustomerAdapter.isOnLineSearch()) {
						PersonalContact.savePersonalContactList(
								PersonalContactListActivity.this, list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public JSONArray getLocalData(Activity activity, JSONObject params,
					int start, int limit) {
				
				/**
				 * 此方法是从本地数据库获取数据的方法。
				 */
				
				JSONArray locArr = new JSONArray();
				try {
					locArr = PersonalContact.getLocDataFromDb(
							PersonalContactListActivity.this, params, start,
							limit);
					JsonAnalysis.getPersonalContactList(locArr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return locArr;
			}
			
		};
		// The activity and the adapter hold this same list instance, so doSearch's clear() also
		// empties the adapter's data.
		mData = new ArrayList<PersonalContact>();
		mCustomerAdapter = new CustomerAdapter(this, mData, mListView, handler,
				"psnGetPersonalContacts", params);
		mListView.setAdapter(mCustomerAdapter);
		mListView.setOnScrollListener(mCustomerAdapter);
		mListView.setOnItemClickListener(mCustomerAdapter);

		// 当断网的时候直接把滤筛条件设置为空
		if (mApp.isDisConnected()) {
			mCustomerAdapter.searchOffLine("");
		}
	}

	/**
	 * Binds the top bar (back, title, and the "新增" button that opens the add popup) and the search
	 * box. It also looks up the list view that load() later fills.
	 */
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.personal_contact));

		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("新增");
		final TextView create=(TextView) findViewById(R.id.syrenia_topview_btnOk);
		create.setVisibility(View.VISIBLE);
		create.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createPopWindow(create);
			}
		});

		mEditTextSearch = (EditText) findViewById(R.id.syrenia_search_box_input);
		mEditTextSearch.setHint(getResources().getString(R.string.search_contact));
		mImgSearch = (ImageView) findViewById(R.id.syrenia_search_box_img);
		mImgSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		mListView = (ListView) findViewById(R.id.customer_im_listView);
	}

	/**
	 * Empties the shared list, then searches with the raw, untrimmed text locally or on the server
	 * depending on connectivity. It relies on load() having set mData and mCustomerAdapter.
	 */
	protected void doSearch() {
		mData.clear();
		String input = mEditTextSearch.getText().toString(); 
		if (mApp.isDisConnected()) {
			mCustomerAdapter.searchOffLine(input);
		} else {
			mCustomerAdapter.searchOnLine(input);
		}
	}

	/**
	 * Lazy-loading list adapter. The parent class handles paging, and this class supplies the row
	 * layout, fills each row from the shared PersonalContact list and opens the detail screen on a
	 * click.
	 */
	class CustomerAdapter extends LazyLoadImAdapter implements
			AdapterView.OnItemClickListener, IOaInterface {
		private Activity activity;
		private ArrayList<PersonalContact> mData;

		public CustomerAdapter(Activity activity,
				ArrayList<PersonalContact> mData, ListView mClientListView,
				DbSynchronizeHandler handler, String command, JSONObject params) {
			super(activity, mClientListView, handler, command, params);
			this.activity = activity;
			this.mData = mData;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position indexes the shared list directly, which assumes its order matches
			// the rows the adapter shows.
			PersonalContact item = mData.get(position);
			Intent intent = new Intent(activity,
					PersonalContactDetialActivity.class);
			Bundle bundle = new Bundle();
			if (item != null) {
				bundle.putSerializable("PersonalContact", item);
				intent.putExtras(bundle);
			    // Started from the outer activity so the REF_VIEW result reaches its
			    // onActivityResult.
			    PersonalContactListActivity.this.startActivityForResult(intent, REF_VIEW);
			}
		}

		@Override
		protected android.view.View createItemView(android.view.View convertView, int position,
				android.view.ViewGroup parent) {
			View view = activity.getLayoutInflater().inflate(
					R.layout.activity_customerim_adapter_item, parent, false);
			return view;
		}

		@Override
		protected void updateItemView(int position, JSONObject itemData,
				View convertView) {
			// Rows whose position has no entry in the list yet are left as they are.
			if (mData == null
					|| (mData != null && mData.size() <= position)||(mData != null && mData.size()==0)) {
				return;
			}
			TextView txtEmpName = (TextView) convertView
					.findViewById(R.id.customer_adapter_item_name);
			TextView txtDeptName = (TextView) convertView
					.findViewById(R.id.customer_adapter_item_customername);
			ImageView imageViewIcon = (ImageView) convertView
					.findViewById(R.id.customer_adapter_item_icon);
			final ImageView callImg = (ImageView) convertView.findViewById(R.id.customer_adapter_item_call);
			final PersonalContact item = mData.get(position);
			if (item != null) {
				// 通讯录信息组合（姓名和手机号码）
				StringBuffer buffer = new StringBuffer();
				buffer.append(item.getName());
				// Shows the mobile number, falling back to the phone number. For a contact with an
				// empty mobile and phone "123", the row reads "Name 123"; with both empty, only
				// the name appears.
				String tel="";
				if(TextUtils.isEmpty(item.getMobile())){
					tel=item.getPhone();
				}else{
					tel=item.getMobile();
				}
				if(!TextUtils.isEmpty(tel)){
					buffer.append(" ").append(tel);
				}
				txtEmpName.setText(buffer.toString());
				// 设定公司
				if (!TextUtils.isEmpty(item.getCompany())) {
					txtDeptName.setText(item.getCompany());
				} else {
					txtDeptName.setText("");
				}
				// The call icon is hidden when the contact has neither a mobile nor a phone
				// number.
				if(TextUtils.isEmpty(item.getMobile())&&TextUtils.isEmpty(item.getPhone())){
					callImg.setVisibility(View.GONE);
				}else{
					callImg.setVisibility(View.VISIBLE);
					callImg.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							// The number is chosen again at click time with the same mobile-first
							// rule.
							String tel=TextUtils.isEmpty(item.getMobile())?item.getPhone():item.getMobile();
							CallPhoneDialog callPhoneDialog = new CallPhoneDialog(activity, tel, item.getName());
							callPhoneDialog.setCanceledOnTouchOutside(true);
							callPhoneDialog.showD();
						}
					});
				}	
				// Every row shows the same default icon.
				imageViewIcon.setBackgroundResource(R.drawable.icon_default);
			}
		}
	}
}
