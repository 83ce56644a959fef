/*
 * Shows a searchable employee list, read from the employee view of the content provider and
 * grouped by the nameSort column. Each edit in the search box cancels the running
 * SearchContactTask and starts a new one. The task queries on a worker thread and builds both a
 * row list and a map from each nameSort to its first row. On the UI thread it swaps both into the
 * activity and sets a new adapter. The adapter shows a header on the first row of each nameSort
 * group, and the letter strip uses the map to jump the list and briefly show an overlay window
 * that is added in onCreate and removed in onDestroy.
 */
package com.bradatro.oa.mycolleague;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.util.ContactUtil;
import com.bradatro.oa.util.GetNameSortUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for the row phone and SMS buttons, the list item listener, and the
 * search box's TextWatcher.
 */
public class SearchContactActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher

{

	private static final String TAG = "SearchContactActivity";

	private FavContactAdapter mAdapter;

	private ListView mListView;

	/**
	 * Rows now shown, replaced as a whole by each finished search; the adapter wraps this same
	 * list, so list positions index it directly.
	 */
	private ArrayList<Employee> mEmpList;

	private EditText mSearchView = null;

	/**
	 * The newest search started by a text change; it is cancelled when a newer one starts.
	 */
	private SearchContactTask mSearchContactTask;

	/**
	 * Letter bubble shown while the letter strip is touched; it lives in its own window, not in
	 * the layout.
	 */
	private TextView overlay;

	private OverlayThread overlayThread;

	/**
	 * Posts overlayThread to hide the overlay after a delay.
	 */
	private Handler handler;

	private MyLetterListView letterListView;


	/**
	 * Maps a nameSort value to the index of its first row in mEmpList. Each search builds a new
	 * map, which replaces this one on the UI thread when its results are shown.
	 */
	private HashMap<String, Integer> alphaIndexer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features cannot be requested after content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		OaApplication app = (OaApplication) getApplication();
		setContentView(R.layout.search_list);

		mListView = (ListView) this.findViewById(R.id.search_list);

		mEmpList = new ArrayList<Employee>();

		mSearchView = (EditText) this.findViewById(R.id.search_view);
		mSearchView.addTextChangedListener(this);

		letterListView = (MyLetterListView) this
				.findViewById(R.id.cityLetterListView);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Starts empty, so touching a letter before the first search finishes finds no entry and
		// does nothing.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();

		// An empty query leaves the selection and arguments null, so this first search loads every
		// row.
		new SearchContactTask("").execute();

		mListView.setOnItemClickListener(this);
	}

	/**
	 * The overlay is added straight to the WindowManager with NOT_TOUCHABLE and NOT_FOCUSABLE
	 * flags, so touches pass through to the list and letter strip beneath it. It starts invisible
	 * until a letter is touched, and it must be removed in onDestroy or the window leaks.
	 */
	private void initOverlay() {
		LayoutInflater inflaterInflater = LayoutInflater.from(this);
		overlay = (TextView) inflaterInflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.removeView(overlay);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "onItemClick");
		// The position maps straight into mEmpList because the adapter was built on this same list
		// object.
		Employee emp = mEmpList.get(position);
		ContactUtil.employeeDetail(this, emp);
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick");
		int id = v.getId();

		if (id == R.id.btn_phone) {
			// The Employee tag is set on each button in getView.
			Employee emp = (Employee) v.getTag();
			ContactUtil.callPhone(this, emp.getMobileNum());
		} else if (id == R.id.btn_sms) {
			Employee emp = (Employee) v.getTag();
			ContactUtil.sendSmsWithNumber(this, emp.getMobileNum());
		}

	}



	public boolean onQueryTextChange(String newText) {
		// Does the same restart as afterTextChanged: it cancels the previous task, then starts a
		// search for the new text.
		if (mSearchContactTask != null) {
			mSearchContactTask.cancel(true);
			// cancel(true) stops the AsyncTask, and cancel() also sets the task's own flag, which
			// onPostExecute checks before it publishes.
			mSearchContactTask.cancel();
		}
		mSearchContactTask = new SearchContactTask(newText);
		mSearchContactTask.execute();
		return true;
	}

	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The whole box content is the query; clearing the box starts an unfiltered search that
		// brings back every row.
		String newText = s.toString();
		Log.d("login", "===========");
		if (mSearchContactTask != null) {
			mSearchContactTask.cancel(true);
			mSearchContactTask.cancel();
		}
		mSearchContactTask = new SearchContactTask(newText);
		mSearchContactTask.execute();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Holds the filter built from one query string, plus a private result list and indexer that
	 * are only published to the activity in onPostExecute.
	 */
	private class SearchContactTask extends AsyncTask<String, String, String> {

		private String mWhere;

		private String[] mWhereArgs;

		private boolean mIsCanceled;

		private ArrayList<Employee> mResultList = new ArrayList<Employee>();

		private HashMap<String, Integer> mResultIndexer = new HashMap<String, Integer>();

		/**
		 * When GetNameSortUtil.isEnglish accepts the first character, nameSort is also searched.
		 * For example, "li" gives mobile_num like 'li%' or c_name like '%li%' or nameSort like
		 * '%LI%'. Otherwise only the mobile number prefix and the c_name substring are matched. A
		 * null or empty query leaves both fields null, which means no filter.
		 */
		public SearchContactTask(String where) {
			String strWhere = null;
			String[] strWhereArgs = null;
			if (!TextUtils.isEmpty(where)) {
				if (GetNameSortUtil.isEnglish(where.substring(0, 1))) {
					strWhere = "mobile_num like ?"
							+ " or "
							+ "c_name like ?"
							+ " or "
							+ "nameSort like ?"
							+ " ";
					strWhereArgs = new String[] { where + "%",
							"%" + where + "%",
							"%" + where.toUpperCase() + "%" };
				} else {
					strWhere = "mobile_num like ?" + " or "
							+ "c_name like ?" + "  ";
					strWhereArgs = new String[] { where + "%",
							"%" + where + "%" };
				}
			}
			mWhere = strWhere;
			mWhereArgs = strWhereArgs;
			Log.i(TAG, "where " + mWhere);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Rows are collected into a list owned by this task, so the list the adapter shows is
			// not touched on the worker thread.
			ArrayList<Employee> mEmpList = mResultList;
			ContentResolver cr = getContentResolver();
			// Sorting by nameSort makes equal nameSort values adjacent, which both the indexer
			// loop below and the adapter's group headers rely on.
			Cursor cursor = cr.query(Employee.EmployeeView.CONTENT_URI, null,
					mWhere, mWhereArgs, "nameSort");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Employee employee = new Employee();
					// Column 0 is taken as the row id; every other column is looked up by name.
					int id = cursor.getInt(0);
					employee.set_id(id);
					
					String cName = cursor
							.getString(cursor
									.getColumnIndex("c_name"));
					employee.setcName(cName);
					String eName = cursor
							.getString(cursor
									.getColumnIndex("e_name"));
					// The English name is shown next to c_name by the adapter.
					employee.seteName(eName);

					String empNum = cursor
							.getString(cursor
									.getColumnIndex("emp_num"));
					employee.setEmpNum(empNum);

					String mobileNum = cursor
							.getString(cursor
									.getColumnIndex("mobile_num"));
					employee.setMobileNum(mobileNum);

					String officeNum = cursor
							.getString(cursor
									.getColumnIndex("office_num"));
					employee.setOfficeNum(officeNum);

					String qqNum = cursor
							.getString(cursor
									.getColumnIndex("qq_num"));
					employee.setQqNum(qqNum);

					String email = cursor
							.getString(cursor
									.getColumnIndex("email"));
					employee.setEmail(email);

					int deptId = cursor.getInt(cursor
							.getColumnIndex("dept_id"));
					employee.setDeptId(deptId);

					int isFavContact = cursor
							.getInt(cursor
									.getColumnIndex("is_fav_contact"));
					// Any value above zero counts as a favourite.
					employee.setFavContact(isFavContact > 0);

					String deptName = cursor
							.getString(cursor
									.getColumnIndex("name"));
					employee.setDeptName(deptName);

					byte[] photo = cursor
							.getBlob(cursor
									.getColumnIndex("photo"));
					employee.setPhoto(photo);

					String sex = cursor.getString(cursor
							.getColumnIndex("sex"));
					employee.setSex(sex);

					String nameSort = cursor.getString(cursor
							.getColumnIndex("nameSort"));
					employee.setNameSort(nameSort);

					mEmpList.add(employee);
				}
			}
			// The cursor is closed once all rows have been copied into Employee objects.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			for (int i = 0; i < mEmpList.size(); i++) {
				Log.d("Feee",
						mEmpList.get(i).getcName() + "---"
								+ mEmpList.get(i).getNameSort());
			}

			for (int i = 0; i < mEmpList.size(); i++) {
				String currentStr = mEmpList.get(i).getNameSort();

				String previewStr = (i - 1) >= 0 ? mEmpList.get(i - 1)
						.getNameSort() : " ";

				if (!previewStr.equals(currentStr)) {
					String name = mEmpList.get(i).getNameSort();
					mResultIndexer.put(name, i);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A task marked cancelled must not overwrite the list and indexer of a newer search.
			if (mIsCanceled) {
				return;
			}
			// The list and indexer are swapped together on the UI thread, so the adapter,
			// onItemClick and the letter strip all see the same result.
			mEmpList = mResultList;
			alphaIndexer = mResultIndexer;
			mAdapter = new FavContactAdapter(SearchContactActivity.this,
					mEmpList);
			mListView.setAdapter(mAdapter);
		}

		/**
		 * Sets the flag that onPostExecute checks before publishing results.
		 */
		public void cancel() {
			mIsCanceled = true;
		}

	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row does not look them up again.
	 */
	class ViewHold {
		TextView alpha;
		TextView txtEmpName;
		TextView txtDeptName;
		ImageView imgPhoto;
		ImageView btnPhone;
		ImageView btnSms;
	}

	private class FavContactAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private ArrayList<Employee> mEmpList;
		private HashMap<String, Integer> alphaIndexer;

		public FavContactAdapter(Context context, ArrayList<Employee> empList) {
			super();
			getLayoutInflater();
			mInflater = LayoutInflater.from(context);
			alphaIndexer = new HashMap<String, Integer>();
			this.mEmpList = empList;
		}

		@Override
		public int getCount() {
			return mEmpList.size();
		}

		@Override
		public Employee getItem(int position) {
			return mEmpList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold = null;
			if (convertView == null) {
				hold = new ViewHold();
				convertView = mInflater.inflate(R.layout.contact_item, parent,
						false);
				hold.alpha = (TextView) convertView.findViewById(R.id.alpha);
				hold.txtDeptName = (TextView) convertView
						.findViewById(R.id.department);
				hold.txtEmpName = (TextView) convertView.findViewById(R.id.name);
				hold.imgPhoto = (ImageView) convertView
						.findViewById(R.id.img_photo);
				hold.btnPhone = (ImageView) convertView
						.findViewById(R.id.btn_phone);
				hold.btnSms = (ImageView) convertView.findViewById(R.id.btn_sms);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			Employee emp = mEmpList.get(position);

			// With an English name the row reads "cName eName"; without one it shows just cName.
			if (TextUtils.isEmpty((emp.geteName()))) {
				hold.txtEmpName.setText(emp.getcName());
			} else {
				hold.txtEmpName.setText(emp.getcName() + " " + emp.geteName());
			}

			hold.txtDeptName.setText(emp.getDeptName());
			// The photo bytes are decoded only when a photo is stored.
			if(emp.getPhoto()!=null)
			hold.imgPhoto.setImageBitmap(BitmapFactory.decodeByteArray(
					emp.getPhoto(), 0, emp.getPhoto().length));
			ContactUtil.bindPhoto(hold.imgPhoto, emp.getSex());
			// Each button carries its row's Employee, which is how onClick knows whose number to
			// use.
			hold.btnPhone.setTag(emp);
			hold.btnPhone.setOnClickListener(SearchContactActivity.this);
			hold.btnSms.setTag(emp);
			hold.btnSms.setOnClickListener(SearchContactActivity.this);

			// This uses the same test as the indexer loop, so the row setSelection jumps to is the
			// one showing the header. For example, in A, A, B the headers appear on rows 0 and 2.
			String currentStr = emp.getNameSort();
			String previewStr = (position - 1) >= 0 ? mEmpList.get(position - 1)
					.getNameSort() : " ";
			if (!previewStr.equals(currentStr)) {
				hold.alpha.setVisibility(View.VISIBLE);
				hold.alpha.setText(currentStr);
			} else {
				hold.alpha.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Hides the letter overlay; it is posted with a delay by the letter strip listener.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {

			// Letters with no matching group in the current results are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mListView.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first means rapid touches restart the 1500 ms timer,
				// instead of an earlier post hiding the new letter too soon.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

}
