/*
 * Lets the user pick users from an org tree, one org level per screen. The top screen, started
 * without a title extra, fetches orgs and users remotely, pre-checks users listed in currentIds,
 * saves both lists to the gx_org preferences and lists the root's children. Tapping an org opens a
 * nested instance for it, which reloads the lists from preferences. When a nested screen returns,
 * its parent reloads them, so selections flow upward. Only the top screen, where finish stays
 * true, returns checked users as Contacts under list.
 */
package com.eltetec.chat.noticechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltetec.entity.Contact;
import com.eltetec.utils.JsonUtil;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceOrgActivity extends BaseActivity {
	private ListView listView;
	private TextView allChoiceTV;
	private TextView btnOK;

	private ArrayList<String> currentIds;
	private String title;
	/**
	 * Org whose children this screen lists; the top screen sets it to the org whose parent is -1
	 * once the tree loads.
	 */
	private long pid=-1;
	/**
	 * True only on the top screen; nested screens are started with false and only save their
	 * state.
	 */
	private boolean finish=true;


	private AddMemberAdapter addMemberAdapter;
	private ArrayList<AllContactItem> curContactItems;
	private List<OrgItem> orgList;
	private List<UserItem> userList;

	/**
	 * Request code for opening a nested level; 101 is the result code backClick sends so the
	 * parent can tell a back press from OK.
	 */
	public final static int CHATTASKACTIVITY_ADDMEM=100;
	public static final int CHATTASKACTIVITY_BACKMEM=101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title="选择人员";
		currentIds=new ArrayList<>();
		if (getIntent().hasExtra("currentIds")) {
			currentIds = getIntent().getStringArrayListExtra("currentIds");
		}
		setContentView(R.layout.activity_choice_org);
		initView();
		// Nested screens load their lists from preferences in initView, so only the top screen
		// fetches the tree.
		if(!getIntent().hasExtra("title")){
			getOrgTree();
		}
	}


	private void initView(){

		ImageView backView = (ImageView) findViewById(com.eltetec.res.R.id.syrenia_topview_backimg);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backClick();
			}
		});
		btnOK =(TextView) findViewById(com.eltetec.res.R.id.syrenia_topview_btnOk);
		listView = (ListView) findViewById(R.id.listView);
		allChoiceTV = (TextView) findViewById(com.eltetec.res.R.id.all_choice);


		btnOK.setVisibility(View.VISIBLE);
		btnOK.setText("选择");

		curContactItems=new ArrayList<>();
		addMemberAdapter = new AddMemberAdapter(this, curContactItems);
		listView.setAdapter(addMemberAdapter);

		// Nested screens read the saved lists before refresh, which needs them; pid defaults to 0
		// if absent.
		if(getIntent().hasExtra("title")){
			title=getIntent().getStringExtra("title");
			pid=getIntent().getLongExtra("pid",0);
			finish=getIntent().getBooleanExtra("finish",false);
			getData2Xml();
			refresh(pid);
		}

		TextView titleTV = (TextView) findViewById(com.eltetec.res.R.id.syrenia_topview_title);
		titleTV.setText(title);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Any non-user row saves the current state and opens a nested screen for that org. A
			// user row toggles itself and mirrors the change into userList.
			AllContactItem contactItem=curContactItems.get(position);
			if(!contactItem.getType().equals(AllContactType.U)){
				addMemberAdapter.saveData2Xml();
				Intent intent=new Intent(ChoiceOrgActivity.this,ChoiceOrgActivity.class);
				intent.putExtra("title",contactItem.getName());
				intent.putExtra("pid",contactItem.getId());
				intent.putExtra("finish",false);
				startActivityForResult(intent, CHATTASKACTIVITY_ADDMEM);
			}else{
				contactItem.setCheck(!contactItem.isCheck());
				refreshTView(contactItem.getGlobalId(),contactItem.isCheck());
				addMemberAdapter.notifyDataSetChanged();
			}

			}
		});


		allChoiceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text itself holds the toggle state; with no rows only a toast is
				// shown.
				if (allChoiceTV.getText().toString().trim().equals("全选")) {
					if(addMemberAdapter.getCount()==0){
						ToastUtil.showToast(getApplicationContext(), "没有可选人员");
					}else{
						allChoiceClick(true);
						allChoiceTV.setText("全不选");
					}
				} else {
					allChoiceClick(false);
					allChoiceTV.setText("全选");
				}
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{

					Intent intent=new Intent();
					// The top screen collects checked users from the whole userList, across all
					// levels. A nested screen only saves, and its parent's onActivityResult then
					// finishes as well, so OK closes the whole chain. Any exception leaves the
					// screen open.
					if(finish){
						ArrayList<Contact> contacts=new ArrayList<>();

						for(UserItem item:userList){
							if(item.isCheck()){
								contacts.add(application.getContactService().getContact(item.getU()));
							}
						}
						intent.putExtra("list",contacts);
					}else{
						addMemberAdapter.saveData2Xml();
					}
					setResult(RESULT_OK, intent);
					finish();

				}catch (Exception e){
					e.printStackTrace();
				}

			}
		});

	}

	private void allChoiceClick(boolean check){
		for (AllContactItem item : curContactItems) {
			// setViewCount cascades into everything under the row's id. User rows are then matched
			// to userList by global id.
			item.setCount(addMemberAdapter.setViewCount(item.getId(),check));
			item.setCheck(check);
			if(item.getType().equals(AllContactType.U)){
				for(UserItem user : userList){
					if(user.getU().equals(item.getGlobalId())){
						user.setCheck(check);
						break;
					}
				}
			}
		}
		addMemberAdapter.notifyDataSetChanged();
		addMemberAdapter.saveData2Xml();
	}

	private void refreshTView(String globalId,boolean check){

		// Counts checked rows only up to the first unchecked one, so count equals the size only
		// when all rows are checked, or when there are none. Example: three rows with the third
		// unchecked give 2, so the select-all label shows.
		int count=0;
		for (AllContactItem item2 : curContactItems) {
			if(item2.isCheck()){
				count++;
			}else{
				break;
			}
		}
		// refresh passes null so that only the label is updated.
		if(!TextUtils.isEmpty(globalId)){
			for(UserItem item : userList){
				if(item.getU().equals(globalId)){
					item.setCheck(check);
					break;
				}
			}
		}

		if(count==curContactItems.size()){
			allChoiceTV.setText("全不选");
		}else{
			allChoiceTV.setText("全选");
		}

	}

	/**
	 * 返回按钮事件
	 */
	private void backClick(){


		// This screen's org is marked checked only when every row here is checked, which also
		// holds with no rows.
		boolean check=true;

		for(AllContactItem item2:curContactItems){
			if(!item2.isCheck()){
				check=false;
				break;
			}
		}
		for(OrgItem orgItem:orgList){
			if(orgItem.getId()==pid){
				orgItem.setCheck(check);
			}
		}

		addMemberAdapter.saveData2Xml();
		final Intent intent = getIntent();
		setResult(CHATTASKACTIVITY_BACKMEM, intent);
		finish();
	}

	private void getOrgTree(){
	// The lists are created before the async call and stay empty until the response arrives.
	orgList=new ArrayList<>();
	userList=new ArrayList<>();
		Invoke invoke=new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getOrgTree, null, new SuccessCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject msg) {

				try{
					// Only a response with success true is used; any parse failure is printed and
					// otherwise ignored.
					if(msg!=null&&msg.getBoolean("success")){

						JSONArray orgs= msg.getJSONObject("messages").getJSONArray("orgs");
						JSONArray users= msg.getJSONObject("messages").getJSONArray("users");

						for(int i=0;i<orgs.length();i++){
							OrgItem item= JsonUtil.json2Entity(orgs.getString(i),OrgItem.class);
							// If several orgs have parent -1, the last one read becomes pid.
							if(item.getP()==-1){
								pid=item.getId();
							}
							orgList.add(item);
						}

						for(int j=0;j<users.length();j++){
							UserItem item= JsonUtil.json2Entity(users.getString(j),UserItem.class);
							item.setName(application.getContactService().getContactShowName(item.getU()));
                            item.setOrgName(application.getContactService().getContactOrgName(item.getU()));
							if(currentIds.contains(item.getU())){
								item.setCheck(true);
							}else{
								item.setCheck(false);
							}
							userList.add(item);
						}

						// Saved right away because nested screens read the lists only from
						// preferences.
						addMemberAdapter.setData(orgList,userList);
						addMemberAdapter.saveData2Xml();
						refresh(pid);
					}

				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {
			@Override
			public void onFailure(Throwable t) {
				ToastUtil.showToast(ChoiceOrgActivity.this,"操作失败");
			}
		});
	}
	private void getData2Xml(){

		SharedPreferencesUtil spu=new SharedPreferencesUtil(this,"gx_org");
		String js_users=spu.getString("users","");
		String js_orgs=spu.getString("orgs","");

		Gson gson=new Gson();
		// With nothing saved, Gson returns null for the empty default string, so the lists become
		// null.
		orgList=gson.fromJson(js_orgs,new TypeToken<List<OrgItem>>(){}.getType());
		userList=gson.fromJson(js_users,new TypeToken<List<UserItem>>(){}.getType());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode ==RESULT_OK&& requestCode == CHATTASKACTIVITY_ADDMEM) {
			try{

				final Intent intent = getIntent();
				// The top screen reloads the lists the nested screen saved and builds Contacts;
				// with no checked user it returns and stays open. A nested screen just passes
				// RESULT_OK up and finishes.
				if(finish){
					getData2Xml();

					ArrayList<Contact> contacts=new ArrayList<>();

					for(UserItem item:userList){
						if(item.isCheck()){
							contacts.add(application.getContactService().getContact(item.getU()));
						}
					}
					if(contacts==null||contacts.size()==0){
						return;
					}
					intent.putExtra("list",contacts);
				}
				setResult(RESULT_OK, intent);
				finish();

			}catch (Exception e){
				e.printStackTrace();
				ToastUtil.showToast(this,0,getResources().getString(com.eltetec.res.R.string.add_customer_fail));
			}
		}
		if(resultCode==CHATTASKACTIVITY_BACKMEM&&requestCode == CHATTASKACTIVITY_ADDMEM){
			try{
				// After a back press from a nested level, the lists are reloaded and this level is
				// redrawn to reflect the child's changes.
				getData2Xml();
				refresh(pid);
			}catch (Exception e){
				e.printStackTrace();
				ToastUtil.showToast(this,0,getResources().getString(com.eltetec.res.R.string.add_customer_fail));
			}
		}
	}

	private void refresh(long id){
		addMemberAdapter.setData(orgList,userList);
		// Rows are rebuilt with child orgs first, then users whose org is id; each org row's count
		// covers checked users in its whole subtree.
		curContactItems.clear();
		try{

			for (OrgItem orgItem:orgList){
				if(orgItem.getP()==id){
					AllContactItem item=new AllContactItem();
					item.setPid(orgItem.getP());
					item.setId(orgItem.getId());
					item.setType(AllContactType.O);
					item.setName(orgItem.getN());
					long count=getUserCount(orgItem.getId());
					item.setCount(count);
					item.setCheck(orgItem.isCheck());
					curContactItems.add(item);
				}
			}
			for (UserItem user:userList){
				if(user.getOid()==id){
					AllContactItem item=new AllContactItem();
					item.setPid(user.getOid());
					item.setType(AllContactType.U);
					item.setName(user.getName());
                    item.setOrgName(user.getOrgName());
					item.setGlobalId(user.getU());
					item.setCheck(user.isCheck());
					curContactItems.add(item);
				}
			}
			addMemberAdapter.notifyDataSetChanged();
			refreshTView(null,false);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private long getUserCount(long id){
		// Example: one checked user directly in org id and two in a child org give 3.
		long count=0;
		for (OrgItem orgItem:orgList){
			if(orgItem.getP()==id){
				count+=getUserCount(orgItem.getId());
			}
		}
		for(UserItem user:userList){
			if(user.getOid()==id&&user.isCheck()){
				count++;
			}
		}
		return count;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backClick, so state is saved and result 101 returned; other
		// keys reach the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			backClick();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

}
