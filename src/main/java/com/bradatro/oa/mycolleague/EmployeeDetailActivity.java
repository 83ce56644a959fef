/*
 * Shows one employee's details and lets the user call or text the mobile number, call the office
 * number, copy the person into the phone's contacts, or mark them as a favorite. Every value
 * arrives as an intent extra read once in onCreate. The values that clicks need are copied into
 * fields, and onClick reads them from there. The favorite state lives in mIsFav; each star tap
 * flips it, saves it through ContactUtil.favorite, and refreshFavIcon redraws the icon to match.
 */
package com.bradatro.oa.mycolleague;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.ImageViewActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.User;
import com.bradatro.oa.util.ContactUtil;
import com.bradatro.oa.util.OaUtil;

public class EmployeeDetailActivity extends BaseActivity implements View.OnClickListener, IOaInterface{
	
	private static final String TAG = "EmployeeDetailActivity";
	private User mUser;
	private String mMobileNum;
	private String mOfficeNum;
	private OaApplication mApp;
	private String mEmail;
	private String mQQ;
	private String mName;
	private OaUtil mUtil;
	/**
	 * Starts from the is_fav extra, flips on each star tap, and is the only input refreshFavIcon
	 * reads.
	 */
	private boolean mIsFav;
	private ImageView mImgFav;
	/**
	 * Employee id from the emp_id extra, 0 when the extra is absent. onClick has a local id that
	 * hides this field, so it reaches the field as this.id.
	 */
	private int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mApp = (OaApplication) getApplication();
		
		setContentView(R.layout.employee_view);
		
		Intent intent = getIntent();
		
		if(intent != null) {
		
			// A missing string extra comes back null, the id defaults to 0 and the favorite flag
			// defaults to false; later checks use TextUtils.isEmpty, so null and empty are treated
			// alike.
			int _id = intent.getIntExtra("emp_id", 0);
			String cName = intent.getStringExtra("cname");
			String eName = intent.getStringExtra("ename");
			String deptName = intent.getStringExtra("dept_name");
			String qqNum = intent.getStringExtra("qq_num");
			String empNum = intent.getStringExtra("emp_num");
			String email = intent.getStringExtra("email");			
			String mobileNum = intent.getStringExtra("mobile_num");
			String officeNum = intent.getStringExtra("office_num");
			byte [] photo = intent.getByteArrayExtra("photo");
			String sex = intent.getStringExtra("sex");
			boolean isFav = intent.getBooleanExtra("is_fav", false);
			
			// 成员变量导入
			mMobileNum = mobileNum;
			mOfficeNum = officeNum;
			mName = cName;
			mEmail = email;
			mQQ = qqNum;
			id = _id;
			mIsFav = isFav;
			
			TextView txt_titleName = (TextView) findViewById(R.id.employee_title_name);
			TextView txtName = (TextView) findViewById(R.id.txt_name);
			TextView txtDept = (TextView) findViewById(R.id.txt_dept);
			TextView txtEmpNum = (TextView) findViewById(R.id.txt_emp_num);
			TextView txtQQNum = (TextView) findViewById(R.id.txt_qq_num);
			TextView txtEmail = (TextView) findViewById(R.id.txt_email);
			TextView txtMobileNum = (TextView) findViewById(R.id.txt_mobile_num);
			TextView txtOfficeNum = (TextView) findViewById(R.id.txt_office_num);
			ImageView imgPhoto = (ImageView) findViewById(R.id.img_photo);
			ImageButton btnMobilePhone = (ImageButton) findViewById(R.id.btn_phone);
			ImageButton btnSms = (ImageButton) findViewById(R.id.btn_sms);
			ImageButton btnOfficePhone = (ImageButton) findViewById(R.id.btn_office_phone);
			ImageButton btnExport = (ImageButton) findViewById(R.id.btn_export);
			ImageButton btnEmergency = (ImageButton) findViewById(R.id.btn_emergency);
			mImgFav = (ImageView) findViewById(R.id.img_fav);
			
			// Runs only after mImgFav has been found, so the star shows the state passed in the
			// intent from the first frame.
			refreshFavIcon();
			
			// With an English name both labels show English then Chinese, e.g. eName "Ann" and
			// cName "Li" give "Ann Li". Without one, only cName is shown.
			if(!TextUtils.isEmpty(eName)) {
				txtName.setText(eName + " " + cName);
				txt_titleName.setText(eName + " " + cName);
			} else {
				txtName.setText(cName);
				txt_titleName.setText(cName);
			}
			txtDept.setText(deptName);
			txtEmpNum.setText(empNum);
			txtQQNum.setText(qqNum);
			txtEmail.setText(email);
			txtMobileNum.setText(mobileNum);
			txtOfficeNum.setText(officeNum);
			
			// Stored photo bytes are decoded straight into a bitmap. With no bytes, the view and
			// the sex extra are handed to ContactUtil.bindPhoto instead.
			if(photo != null) {
				imgPhoto.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
			} else {
				ContactUtil.bindPhoto(imgPhoto, sex);
			}
					
			btnMobilePhone.setOnClickListener(this);
			btnSms.setOnClickListener(this);
			btnOfficePhone.setOnClickListener(this);
			btnExport.setOnClickListener(this);
			btnEmergency.setOnClickListener(this);
			imgPhoto.setOnClickListener(this);
			mImgFav.setOnClickListener(this);
			
			// A missing mobile number hides both the call and SMS buttons. INVISIBLE rather than
			// GONE keeps their space, so the row layout does not shift.
			if (TextUtils.isEmpty(mobileNum)) {
				btnMobilePhone.setVisibility(View.INVISIBLE);
				btnSms.setVisibility(View.INVISIBLE);
			} else {
				btnMobilePhone.setVisibility(View.VISIBLE);
				btnSms.setVisibility(View.VISIBLE);
			}
			
			if(TextUtils.isEmpty(officeNum)) {
				btnOfficePhone.setVisibility(View.INVISIBLE);
			} else {
				btnOfficePhone.setVisibility(View.VISIBLE);
			}
		}
		if(OaUtil.isNetworkAvailable(this)) {
			
		}
	}
	
	private void GetSmallPhoto(int id) {
	}
	
	/**
	 * The null check covers calls made before onCreate has looked up the star view.
	 */
	private void refreshFavIcon() {
		if(mImgFav != null) {
			if(mIsFav) {
				mImgFav.setBackgroundResource(R.drawable.ic_fav_enable);
			} else {
				mImgFav.setBackgroundResource(R.drawable.ic_fav_disable);
			}
		}
	}
	
	public void onClick(View v) {
		// This local id is a view id and hides the employee id field of the same name.
		int id = v.getId();
		
		if (id == R.id.btn_phone) {
			ContactUtil.callPhone(this, mMobileNum);
		} else if (id == R.id.btn_sms) {
			ContactUtil.sendSmsWithNumber(this, mMobileNum);
		} else if (id == R.id.btn_office_phone) {
			ContactUtil.callPhone(this, mOfficeNum);
		} else if (id == R.id.btn_export) {
			// A contact is added only when ContactUtil.checkContact reports none for this name and
			// mobile number. Each of the three outcomes (already present, added, failed) shows its
			// own short toast.
			boolean exists = ContactUtil.checkContact(this, mName, mMobileNum);
			if (exists) {
				Toast.makeText(this, "系统电话簿中已经有该联系人的信息", Toast.LENGTH_SHORT).show();
			} else {
				String companyName = "CompanyName";
				boolean isSuccess = ContactUtil.addContact(this, mName, companyName, mMobileNum, mEmail, mQQ);
				if (isSuccess) {
					Toast.makeText(this, "导出联系人成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "导出联系人失败", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (id == R.id.img_fav) {
			// The flag is flipped first so ContactUtil.favorite receives the new state, and the
			// icon is redrawn last so it matches what was saved.
			mIsFav = !mIsFav;
			ContactUtil.favorite(this, mIsFav, this.id);
			refreshFavIcon();
		} else if (id == R.id.btn_emergency) {
			// The emergency lookup runs only when OaUtil reports a network connection; a tap while
			// offline does nothing.
			if(OaUtil.isNetworkAvailable(this)) {
				GetEmergencyContact();
			}
		}
	}
	
	private void GetEmergencyContact() {
	}
	
	/**
	 * Opens ImageViewActivity for the given employee, passing the id under the same emp_id key
	 * this screen receives.
	 */
	private void getFullImage(int id) {
		Intent iin = new Intent(this, ImageViewActivity.class);
		
		iin.putExtra("emp_id", id);
		
		startActivity(iin);
	}
	
	/**
	 * Shows the given text in a dialog titled with the emergency contact string. The OK handler is
	 * empty, so pressing it simply closes the dialog.
	 */
	private void showEmergencyContact(String message) {
		new AlertDialog.Builder(EmployeeDetailActivity.this)
        .setIcon(R.drawable.alert_dialog_icon)
        .setTitle(R.string.emergency_contact)
        .setMessage(message)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create().show();	
	}
}
