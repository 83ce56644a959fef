/*
 * Shows one personal contact stored locally, found by the "id" extra, and lets the user act on it:
 * call the contact, change which contact groups it belongs to, view or share its business card
 * image, and browse its follow-up plans and follow-up records from the server. onCreate loads the
 * contact, builds the views through initView (which ends in initData) and requests reminders.
 * onStart reloads the contact and runs initData again. getMemoRemind drives the lower part in
 * order: it fills freeTips, then setView and setTopView run, then getFollow builds the paged
 * follow-up list. Card downloads report back through the FileDownloadListener methods, and results
 * from child screens refresh groups and reminders or close this screen.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ContactCard;
import com.eltetec.entity.ContactGroup;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.entity.PersonalContactMebId;
import com.eltetec.entity.PersonalContactMembers;
import com.eltetec.entity.RecordTime;
import com.eltetec.functions.crm.ContactPunlicAdapter;
import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.CardDownloadJobExecutor;
import com.eltetec.functions.crm.crmpersonalcontact.carduploadservice.ContactCardService;
import com.eltetec.functions.recordtime.MemoType;
import com.eltetec.functions.recordtime.PriorityListener;
import com.eltetec.functions.recordtime.RecordTimeRemindActivity;
import com.eltetec.functions.recordtime.RecordTimeService;
import com.eltetec.res.R;
import com.eltetec.services.filedownload.FileDownloadListener;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.share.ShareService;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.ListViewForScrollView;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.crm.widget.MultiSelectTDialog;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.TypeDialogAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalContactBaseDetailsActivity extends BaseActivity implements FileDownloadListener {
	/**
	 * The contact being shown, reloaded from the entity manager in onStart. initContactGroup
	 * overwrites its group list and setImgBg overwrites its card.
	 */
	private CrmPersonalContact personalContact;
	/**
	 * Request code for PersonalContactShowActivity. When that screen returns RESULT_OK, this
	 * activity hands its own intent back as RESULT_OK and finishes.
	 */
	public static final int CONTACT_BIND_CUSTOMER = 3001;
	/**
	 * Request code for the follow-up add and reminder screens. When either returns RESULT_OK,
	 * groups and reminders are reloaded.
	 */
	private static final int REF_VIEW = 3002;

	private LinearLayout im_cus_contact_detail;
	private TextView companyName;
	private TextView companyDuty;
	private TextView name;
	private TextView phone;
	private TextView contactGroup;
	private View callImg;
	private ListViewForScrollView mListView;
	private ContactPunlicAdapter adapter;
	/**
	 * Follow-up records shown by the adapter. getFollow clears it and the adapter callback appends
	 * each parsed batch.
	 */
	private ArrayList<FollowUp> mData;
	private ScrollView sv;
	/**
	 * List header inflated from contact_top_plan. Its lin_sorr container holds the plan rows built
	 * by setTopView.
	 */
	private View view;

	/**
	 * Reminders for this contact whose remind flag is set. They feed the plan header and the
	 * empty-state check in setView.
	 */
	private ArrayList<RecordTime> freeTips;
	private ImageView cardBg;

	/**
	 * Wrapped listener registered with the card download job. It is kept so onDestroy can
	 * unregister that same instance.
	 */
	private FileDownloadListener fileDownloadListener;

	/**
	 * Handed to RecordTimeService when a plan row is tapped, so that changes made to a reminder
	 * trigger a fresh getMemoRemind.
	 */
	private PriorityListener refreshListener = new PriorityListener() {
		@Override
		public void refreshPriorityUI() {
			getMemoRemind();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cus_contact_im_detail_new);
		try {
			// The id extra must be present and must not equal -1, the default used here, otherwise
			// a failure toast is shown and finish() is called.
			boolean isHasID = getIntent().hasExtra("id") && getIntent().getLongExtra("id", -1) != -1;
			if (!isHasID) {
				ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
				finish();
			}
			// A missing entity gives a failure toast and finish. Otherwise the views are built and
			// reminders are requested. Any exception is printed and swallowed.
			personalContact = application.getEntityManager().get(CrmPersonalContact.class, getIntent().getLongExtra("id", 0l));
			freeTips=new ArrayList<>();

			if (personalContact == null) {

				ToastUtil.showFailToast(this);
				finish();

			} else {
				initView();
				getMemoRemind();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// This also runs on first launch, so initData runs a second time right after initView.
			// Reloading here means returning to this screen shows the stored state of the contact.
			personalContact = application.getEntityManager().get(CrmPersonalContact.class, getIntent().getLongExtra("id", 0l));
			if (personalContact != null) {
				initData();
			}
		} catch (PersistException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() throws Exception {
		// The title bar action opens PersonalContactShowActivity with the contact id and waits for
		// a CONTACT_BIND_CUSTOMER result.
		initTopView(personalContact.getName(), getResources().getString(R.string.details), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalContactBaseDetailsActivity.this, PersonalContactShowActivity.class);


				intent.putExtra("PersonalContactId", personalContact.getId());
				startActivityForResult(intent, CONTACT_BIND_CUSTOMER);

			}
		});
		sv = (ScrollView) findViewById(R.id.scrollView1);
		sv.smoothScrollTo(0, 0);
		mListView = (ListViewForScrollView) findViewById(R.id.listView);
		view = getLayoutInflater().inflate(R.layout.contact_top_plan, null);
		// The header is added here, before getFollow attaches the adapter to the list.
		mListView.addHeaderView(view);
		mData = new ArrayList<>();

		im_cus_contact_detail = (LinearLayout) findViewById(R.id.im_cus_contact_detail);
		companyName = (TextView) findViewById(R.id.im_cus_contact_detail_company_name);
		companyDuty = (TextView) findViewById(R.id.im_cus_contact_detail_duty);

		name = (TextView) findViewById(R.id.im_cus_contact_detail_name);
		phone = (TextView) findViewById(R.id.im_cus_contact_detail_phone);
		contactGroup = (TextView) findViewById(R.id.im_cus_contact_group);
		callImg = findViewById(R.id.im_cus_contact_detail_top);
		cardBg= (ImageView) findViewById(R.id.im_cus_contact_card_scan_detail);
		TextView addFollowLog = (TextView) findViewById(R.id.add_follow_log);
		TextView nextFollowPlan = (TextView) findViewById(R.id.next_follow_plan);
		TextView noData=(TextView)findViewById(R.id.no_data);
		noData.setVisibility(View.GONE);
		addFollowLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalContactBaseDetailsActivity.this, PersonalFollowAddActivity.class);
				Bundle b = new Bundle();
				// The contact is put into the bundle with no group list. The in-memory list is
				// only filled again when initContactGroup runs, for example after a REF_VIEW
				// result.
				personalContact.setContactGroup(null);
				b.putSerializable("PersonalContact", personalContact);
				intent.putExtras(b);
				startActivityForResult(intent, REF_VIEW);
			}
		});
		nextFollowPlan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalContactBaseDetailsActivity.this, RecordTimeRemindActivity.class);
				intent.putExtra("sourceType", MemoType.personalContact.name());
				// Source type personalContact plus the contact id as text is the same pair
				// getMemoRemind uses, so reminders created there show up here.
				intent.putExtra("sourceId", String.valueOf(personalContact.getId()));
				intent.putExtra("name",String.valueOf(personalContact.getName()));
				startActivityForResult(intent, REF_VIEW);
			}
		});

		initData();

	}

	/**
	 * Builds one white 14-size text row for the address and phone lines in the detail block.
	 */
	private TextView getOtherLayoutTextView(String des) {
		TextView emailtextView = new TextView(this);
		emailtextView.setTextSize(14);
		emailtextView.setTextColor(getResources().getColor(R.color.white));
		emailtextView.setText(des);
		return emailtextView;
	}

	/**
	 * Fills the header from the current personalContact and can run repeatedly. Company and duty
	 * are only written when non-empty, so earlier text stays when they are blank.
	 */
	private void initData() {

		if (!TextUtils.isEmpty(personalContact.getCompany())) {
			companyName.setText(personalContact.getCompany());
		}
		if (!TextUtils.isEmpty(personalContact.getDuty())) {
			companyDuty.setText(personalContact.getDuty());
		}
		// Clearing the detail rows first stops repeated calls from stacking duplicate address and
		// phone lines.
		im_cus_contact_detail.removeAllViews();
		if (!TextUtils.isEmpty(personalContact.getAddress())) {
			im_cus_contact_detail.addView(getOtherLayoutTextView("地址：" + personalContact.getAddress()));
		}
		if (!TextUtils.isEmpty(personalContact.getPhone())) {
			im_cus_contact_detail.addView(getOtherLayoutTextView("电话：" + personalContact.getPhone()));
		}

		name.setText(personalContact.getName());
		String tel;
		// Mobile wins over phone. Example: mobile empty and phone "123" gives tel "123", and "123"
		// also appears as the phone detail row.
		if (TextUtils.isEmpty(personalContact.getMobile())) {
			tel = personalContact.getPhone();
		} else {
			tel = personalContact.getMobile();
		}
		if (!TextUtils.isEmpty(tel)) {
			callImg.setVisibility(View.VISIBLE);
			phone.setText(tel);
			phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 加下划线
			phone.getPaint().setAntiAlias(true);// 加抗锯齿
			final String finalTel = tel;
			callImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CallPhoneDialog callPhoneDialog = new CallPhoneDialog(PersonalContactBaseDetailsActivity.this, finalTel, personalContact.getName());
					callPhoneDialog.setCanceledOnTouchOutside(true);
					callPhoneDialog.showD();
				}
			});
		} else {
			// With no number, the call area is hidden. It is the same view as callImg.
			findViewById(R.id.im_cus_contact_detail_top).setVisibility(View.GONE);
		}

		contactGroup.setText("");
		initContactGroup();
		// The group picker lists every ContactGroup row and pre-checks the groups found in the
		// contact's membership list.
		findViewById(R.id.im_cus_contact_group_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					List<TypeDialogAdapter.TypeChoice> nameList = new ArrayList<TypeDialogAdapter.TypeChoice>();
					List<ContactGroup> cusTypes = application.getEntityManager().query(ContactGroup.class, null, null, null);
					if (cusTypes != null && cusTypes.size() > 0) {
						for (ContactGroup cusT : cusTypes) {
							if(personalContact.getContactGroup()!=null&&hasContactGroup(personalContact.getContactGroup(),cusT.getId())){
								nameList.add(new TypeDialogAdapter.TypeChoice(cusT.getId().toString(), cusT.getName(),true));
							}else{
								nameList.add(new TypeDialogAdapter.TypeChoice(cusT.getId().toString(), cusT.getName(),false));
							}
						}
					}
					// The names shown are joined with ", " and no trailing separator, so
					// selections A and B give "A, B". Only ids not already in the contact's list
					// go to saveContactGroup. Unchecking a group sends no request.
					MultiSelectTDialog multiSelectDialog=new MultiSelectTDialog(PersonalContactBaseDetailsActivity.this, "选择联系人组", new MultiSelectTDialog.OnSelectFinish() {
						@Override
						public void finish(List<TypeDialogAdapter.TypeChoice> selectedTypes) {
							contactGroup.setText("");
							String[] arrId=new String[selectedTypes.size()];
							for (int i = 0; i < selectedTypes.size(); i++) {
								if(i==selectedTypes.size()-1){
									contactGroup.setText(contactGroup.getText()+selectedTypes.get(i).getName());
								}else{
									contactGroup.setText(contactGroup.getText() + selectedTypes.get(i).getName()+", ");
								}
								arrId[i]=selectedTypes.get(i).getId();
							}
							if(arrId!=null&&arrId.length>0){
								for (int j=0;j<arrId.length;j++) {
									if(personalContact.getContactGroup()==null||personalContact.getContactGroup().size()==0){
										saveContactGroup(Long.valueOf(arrId[j]),personalContact.getId());
									}else{
										if(!hasContactGroup(personalContact.getContactGroup(),Long.valueOf(arrId[j]))){
											saveContactGroup(Long.valueOf(arrId[j]),personalContact.getId());
										}
									}
								}
							}
						}
					},nameList);
					multiSelectDialog.showD();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		// The card image is set last, after the text fields and groups.
		setImgBg();
	}

	/**
	 * Loads membership rows whose CONTACT_ID is this contact, stores them on the contact for
	 * hasContactGroup checks, and rebuilds the group text by looking up each group's name.
	 */
	private void initContactGroup() {
		try{
			List<PersonalContactMembers> contactGroups = application.getEntityManager().
					query(PersonalContactMembers.class, QueryWhereUtil.toWhereClause("CONTACT_ID"), new Object[]{personalContact.getId()}, null);
			personalContact.setContactGroup(contactGroups);
			contactGroup.setText("");
			for (int i=0;i<contactGroups.size();i++) {
				ContactGroup aContactGroup=null;
					aContactGroup = application.getEntityManager().get(ContactGroup.class, contactGroups.get(i).getGroupId());
					if(i==contactGroups.size() -1){
						contactGroup.setText(contactGroup.getText()+ aContactGroup.getName());
					}else{
						contactGroup.setText(contactGroup.getText() +  aContactGroup.getName()+", ");
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Scans the members in order and returns true at the first one whose group id matches groupID
	 * under ==. An empty list gives false. The list must not be null, and the callers shown check
	 * for null first.
	 */
	public static boolean hasContactGroup(List<PersonalContactMembers> arr,Long groupID){
		boolean resultis=false;
		for (PersonalContactMembers pcm:arr) {
			if(pcm.getGroupId()==groupID){
				resultis=true;
				break;
			}
		}
		return resultis;
	}
	/**
	 * 服务器完成本地入库操作
	 */
	private void saveContactGroup(final long groupID,final long meberID){
		Invoke serviceInvokers = new Invoke(this);
		JSONObject params = new JSONObject();
		JSONArray jsonArray=new JSONArray();
		try {
			// Payload shape: contact 42 joining group 5 sends {"id":5,"members":[42]}.
			params.put("id", groupID);
			jsonArray.put(meberID);
			params.put("members",jsonArray);
		}catch (Exception e){

		}
		serviceInvokers.getPersonalCommandCall().jsonInvoke(CmdUrl.psnAddPersonalContactsToGroup,
				params, new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject result) {
						boolean success;
						try {
							success = result.getBoolean("success");

							if (success) {
								PersonalContactMembers personalContactMembers=new PersonalContactMembers();
								personalContactMembers.setContactMebId(new PersonalContactMebId(groupID,meberID));
								application.getEntityManager().persist(personalContactMembers);
								initContactGroup();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable t) {

					}
				});
	}


	/**
	 * 根据file id 自动下载
	 */
	private void downLoad(ContactCard card){
		try {
			fileDownloadListener = UIListenerWrapper.wrap(FileDownloadListener.class,this); // 监听下载进度
			CardDownloadJobExecutor job = (CardDownloadJobExecutor) application.getJobManager().getJobExecutor("CARD_DOWNLOAD_JOB");
			job.addFileDownloadListener(fileDownloadListener);
			ContactCardService.getInstance(this).downloadCard(card.getId().toString(),card.getFileId(), UUID.randomUUID().toString());

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only for a non-empty path that points to an existing file.
	 */
	private boolean validLocalFile(String path) {
		boolean isValid = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file != null && file.exists()) {
				isValid = true;
			}
		}
		return isValid;
	}

	// 设置 跟进计划UI
	private void setTopView() throws Exception {
		LinearLayout topLin = (LinearLayout) view.findViewById(R.id.lin_sorr);
		topLin.removeAllViews();
		for (int i = 0; i < freeTips.size(); i++) {
				if (!TextUtils.isEmpty(freeTips.get(i).getContent())) {
					addPlanView(freeTips.get(i), String.valueOf(i + 1), topLin, i != freeTips.size() - 1);
				}
		}

	}

	// 添加一个计划项

	public void addPlanView(final RecordTime freeTips, String pre, LinearLayout topLin, boolean isline) throws Exception {
		LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.followup_plan_item, null);
		TextView coutent = (TextView) lin.findViewById(R.id.coutent);
		TextView state = (TextView) lin.findViewById(R.id.state);

		StringBuffer buff = new StringBuffer();
		buff.append("[计划");
		if (freeTips.getRemindTime() != null) {
			buff.append("：").append(DateUtil.dateToString(freeTips.getRemindTime(), "M月d日"));
		}
		buff.append("] ");
		buff.append(freeTips.getContent());
		coutent.setText(buff.toString());

		StringBuffer bufferState = new StringBuffer();
		if (freeTips.getRemindTime() != null) {
			bufferState.append(DateUtil.dateToString(freeTips.getRemindTime(), "M月d日"));
		}
		bufferState.append("(").append("未完成").append(")");

		state.setText(bufferState.toString());
		lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordTimeService.getInstance(PersonalContactBaseDetailsActivity.this,PersonalContactBaseDetailsActivity.this).setListViewItemClick(freeTips, refreshListener);
			}
		});
		if (!isline) {
			lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
		}
		topLin.addView(lin);

	}

	// 获得 全部 跟进记录
	private void getFollow() {
		DbSynchronizeHandler callback = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray jsonArray) {
				try {
					ArrayList<FollowUp> list = JsonUtil.getFollowUpList(jsonArray);
					if (list != null) {
						mData.addAll(list);
					}
					setView();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
				return new JSONArray();
			}
		};
		if (mData != null) {
			mData.clear();
		}
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "contactId", personalContact.getId().toString());
		adapter = new ContactPunlicAdapter(PersonalContactBaseDetailsActivity.this, mData, mListView, callback, CmdUrl.findContactFollowups, params, true);
		adapter.setWork(false);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(adapter);
		mListView.setOnItemClickListener(adapter);
	}


	/**
	 * The list is hidden and no_data shown only when both follow-ups and reminders are empty. It
	 * runs after reminders load, before follow-ups arrive, and again after each follow-up batch.
	 */
	private void setView(){
		if(mData.size()==0&&freeTips.size()==0){
			mListView.setVisibility(View.GONE);
			TextView textViewnoData=(TextView)findViewById(R.id.no_data);
			textViewnoData.setVisibility(View.VISIBLE);
		}else{
			mListView.setVisibility(View.VISIBLE);
			TextView textViewNoData=(TextView)findViewById(R.id.no_data);
			textViewNoData.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server for reminders with source personalContact and this contact's id. On success,
	 * freeTips is replaced by the returned messages that have their remind flag set, and then
	 * setView, setTopView and getFollow run. So every reminder refresh also reloads the follow-up
	 * records. Failures are ignored.
	 */
	private void getMemoRemind(){
		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "query", "");
		JsonUtil.setString(params, "source", MemoType.personalContact.name());
		JsonUtil.setString(params, "sourceId", personalContact.getId().toString());
		Invoke invoke = new Invoke(this, null);
		invoke.getPersonalCommandCall().jsonInvoke(CmdUrl.findFreeTipsBySource, params, new SuccessCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				try {
					boolean b = result.getBoolean("success");
					if (b) {
						freeTips.clear();
						JSONArray array = JsonUtil.getJSONArray(result, "messages");
						ArrayList<RecordTime> freeTipsT = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							RecordTime memo = JsonUtil.getItemRecord(array.getJSONObject(i));
							if (memo != null) {
								if (memo.getRemind())
									freeTipsT.add(memo);
							}
						}
						freeTips.addAll(freeTipsT);
						setView();
						setTopView();
						getFollow();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable t) {

			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Request codes 10 and 1001 get the same refresh as REF_VIEW.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 10:
				case 1001:
				case REF_VIEW:
					initContactGroup();
					getMemoRemind();
					break;
				case CONTACT_BIND_CUSTOMER:
					setResult(Activity.RESULT_OK, getIntent());
					finish();
					break;
				default:
					break;
			}
		}
	}
	/**
	 * True only when fileId equals the id of the loaded contact's card. This filters out callbacks
	 * from the shared download job that concern other cards.
	 */
	private boolean current(String fileId) {
		boolean isCurrent = false;
		if (personalContact == null || fileId == null) {
			return isCurrent;
		}

		ContactCard card=personalContact.getContactCard();
		if(card!=null&&card.getId()!=null&&fileId.equals(card.getId().toString())){
			isCurrent=true;
		}

		return isCurrent;
	}
	/**
	 * Set before the first download starts, so later setImgBg calls made while the file is still
	 * missing do not start another one. The shown code never clears it.
	 */
	private boolean downloadInImg=false;
	@Override
	public void fileDownloadFinish(String id, String filePath) {
		// Downloads of other cards are ignored. For this card, setImgBg reloads the card entity
		// and shows the file if it now exists.
		if (!current(id)) {
			return;
		}
		setImgBg();

	}
	@Override
	public void fileDownloadError(String id) {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when downLoad has registered a listener.
		if (fileDownloadListener != null) {
			CardDownloadJobExecutor job = (CardDownloadJobExecutor) application.getJobManager().getJobExecutor("CARD_DOWNLOAD_JOB");
			job.removeFileDownloadListener(fileDownloadListener);
		}
	}

	/**
	 * 设置名片图片，本地没有时自动下载
	 */
	private void setImgBg() {
		try {
			personalContact.setContactCard(application.getEntityManager().get(ContactCard.class, personalContact.getId()));

			if (personalContact.getContactCard() != null && personalContact.getContactCard().getId()!=null) {
				final ContactCard card = personalContact.getContactCard();

				if (validLocalFile(card.getFilePath())) {
					Bitmap bitmap= BitmapUtil.createImageThumbnail(card.getFilePath(), 1 * 1024 * 1024, false);
					cardBg.setImageBitmap(bitmap);
					cardBg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<String> paths = new ArrayList<String>();
							paths.add(card.getFilePath());
							ShowImgUtil.show(PersonalContactBaseDetailsActivity.this, 0, paths);
						}
					});
					cardBg.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View view) {
							boolean result = false;
							try {
								// Long press writes a compressed copy to a new randomly named jpg
								// and shares it. It returns true only when that copy exists, so
								// otherwise the long press is not consumed.
								File to = application.getFileService().creatImRecordTime(UUID.randomUUID().toString() + ".jpg");
								BitmapUtil.compressFileToFile(new File(card.getFilePath()), to, 500);
								if (to != null && to.exists()) {
									ShareService.newShareService(PersonalContactBaseDetailsActivity.this).shareChatImg(to.getAbsolutePath());
									result = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return result;
						}
					});
				} else {
					// A card with no local file and no file id leaves the image unchanged.
					if (card.getFileId() != null&&!downloadInImg) {
						downloadInImg=true;
						downLoad(card);
					}
				}
			}else{
				cardBg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gx_zone_hend_bg));
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(),e);
		}


	}
}
