/*
 * Shows a contact-us screen: a top bar with a back button, and a section inflated into a
 * LinearLayout that holds two phone numbers, a website and an email entry. The phone numbers and
 * the website are fully underlined through getUnderLineSpan. Tapping a number calls callPhone,
 * tapping the website opens its shown text as a URL, and tapping email starts an email to a fixed
 * support address. onCreate must set the content view and assign linSor before initSorView,
 * because initSorView ends by adding the section to linSor.
 */
package com.bradatro.oa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.utils.EmailUtil;
import com.bradatro.oa.util.OpenUrlUtil;

public class ContactUsActivity extends BaseActivity{
	private TextView textViewTel1,textViewTel2,textViewWebsit;
	private LinearLayout linSor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OaApplication application = (OaApplication) this.getApplication();
		setContentView(R.layout.activity_contactus);

		TextView textView = (TextView) this.findViewById(R.id.topbar_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getResources().getString(R.string.contact_us));
		ImageView back = (ImageView) this.findViewById(R.id.topbar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must be assigned before initSorView runs, since that method adds the inflated section to
		// this container.
		linSor = (LinearLayout) this.findViewById(R.id.activity_settint_sorlin);
		initSorView();
	}
	
	private void initSorView(){
		View view=LayoutInflater.from(this).inflate(R.layout.setting_activity_sorr, null);
		textViewTel1=(TextView) view.findViewById(R.id.setting_tel1);
		textViewTel2=(TextView) view.findViewById(R.id.setting_tel2);
		// Looked up in the activity's own layout, unlike the two phone views, which come from the
		// inflated section.
		textViewWebsit=(TextView) findViewById(R.id.setting_websit);
		
		String t1="010-00000000";
		String t2="400-000-0000";
		String t3=getResources().getString(R.string.setting_websit);
		textViewTel1.setText(getUnderLineSpan(ContactUsActivity.this,t1,0,t1.length()));				
		textViewTel2.setText(getUnderLineSpan(ContactUsActivity.this,t2,0,t2.length()));				
		textViewWebsit.setText(getUnderLineSpan(ContactUsActivity.this,t3,0,t3.length()));				
		((TextView) view.findViewById(R.id.setting_email)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					EmailUtil.sendEmail(ContactUsActivity.this, "support@mail.example");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		textViewTel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					callPhone("010-00000000");	
			}
		});
		textViewTel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					callPhone("400-000-0000");	
			}
		});
		textViewWebsit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The URL is read from the view's text at click time, so it is the
				// R.string.setting_websit value that was displayed.
				new OpenUrlUtil(ContactUsActivity.this, textViewWebsit.getText().toString()).open();
			}
		});
		linSor.addView(view);
	}
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer. Any exception from
	 * startActivity, such as a SecurityException when the CALL_PHONE permission is missing, is
	 * caught and dropped, so the tap then does nothing.
	 */
	public void callPhone(String phone_number){
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number));
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	/**
	 * Underlines characters from start (inclusive) to end (exclusive). Callers pass 0 and the text
	 * length, so the whole string is underlined. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
	 * growing when text is inserted at its edges.
	 */
	public SpannableString getUnderLineSpan(Context context,
			String text, int start, int end) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new UnderlineSpan(), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
}
