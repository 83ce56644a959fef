/*
 * Lets the user pick one reminder offset from a fixed list and hands the choice back to the
 * activity that started it. onCreate needs a serializable "Remind" extra; it becomes the current
 * choice and preselects the matching row, and without it the screen closes at once. Row taps go
 * through RemindAdapter.setSelectIndex, which toggles the check mark and tells the click handler
 * whether to fall back to Remind.getInitRemid() or take the tapped row. The top-bar confirm button
 * returns the current choice as the result, while the back image closes with no result set.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.model.Remind;

import java.util.ArrayList;

public class RemindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("Remind")) {
			finish();
		}else {
			remind=(Remind)getIntent().getSerializableExtra("Remind");
			setContentView(R.layout.activity_remind_list);
			initView();
		}

	}
	/**
	 * Set from the intent, then replaced on each row tap; the confirm button returns whatever it
	 * holds at that moment.
	 */
	private Remind remind=null;
	private void initView(){
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list is built from two parallel static arrays indexed together; the loop is bounded
		// by minuContext, so minutes must be at least as long.
		final ArrayList<Remind> reminds=new ArrayList<Remind>();
		for (int i = 0; i < Remind.minuContext.length; i++) {
			reminds.add(new Remind(Remind.minutes[i], Remind.minuContext[i]));
		}
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.remind));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Remind", remind);
				intent.putExtras(bundle);
				// RESULT_OK is the only result code the caller acts on; the
				// chosen Remind goes back under the same "Remind" key it arrived with.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		ListView listView=(ListView)findViewById(R.id.listView);
		final RemindAdapter remindAdapter=new RemindAdapter(this,reminds);
		listView.setAdapter(remindAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// A true return means the tapped row was already checked and has just been
				// cleared, so the choice reverts to Remind.getInitRemid() rather than staying on a
				// row the user unchecked.
				if (remindAdapter.setSelectIndex(index)) {
					remind=Remind.getInitRemid();
				}else {
					remind=reminds.get(index);
				}
				remindAdapter.notifyDataSetChanged();
					
				
			}
		});
		// Preselects the first row whose minute equals the incoming one; selectIndex starts at -1,
		// so this call selects rather than toggles off, and if no row matches nothing is checked.
		for (int i = 0; i < reminds.size(); i++) {
			if(reminds.get(i).minute==remind.minute){
				remindAdapter.setSelectIndex(i);
				remindAdapter.notifyDataSetChanged();
				break;
			}
		}
		
		
	}
	/**
	 * Request code UpdatePlanActivity uses to start this screen and to recognise its result.
	 */
	public static final int REMIND=3;
	static class ViewHold {
		TextView title;
		ImageView imageViewCheck;

	}
	class RemindAdapter extends BaseAdapter{
		private ArrayList<Remind> mData;
		private LayoutInflater inflater;
		public RemindAdapter(Activity activity,ArrayList<Remind> reminds){
			this.mData = reminds;
			this.inflater = LayoutInflater.from(activity);
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Remind getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		private int selectIndex=-1;
		/**
		 * Toggle: with selectIndex 2, tapping row 2 sets -1 and returns true, while tapping row 3
		 * sets 3 and returns false.
		 */
		public boolean setSelectIndex(int i){
			if (selectIndex==i) {
				selectIndex=-1;
				return true; //已点击
			}else {
				selectIndex=i;
				return false; //没点击
			}
		} 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			if (convertView==null) {
				viewHold=new ViewHold();
				convertView=inflater.inflate(R.layout.activity_remind_adapter_item, null);
				viewHold.title=(TextView)convertView.findViewById(R.id.title);
				viewHold.imageViewCheck=(ImageView)convertView.findViewById(R.id.box);
				convertView.setTag(viewHold);
			}else {
				viewHold=(ViewHold)convertView.getTag();
			}
			try {
				final Remind object = mData.get(position);
				if(object != null) {
					// Both branches set visibility because a recycled row keeps whatever check
					// state it last showed.
					if(position==selectIndex){
						viewHold.imageViewCheck.setVisibility(View.VISIBLE);
					}else {
						viewHold.imageViewCheck.setVisibility(View.GONE);
					}
					viewHold.title.setText(object.title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
}
