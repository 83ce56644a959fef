/*
 * Shows a contact page: a title bar whose back button finishes the activity, and an inflated
 * section with two phone numbers, a website and an email entry. The phone and website texts are
 * underlined to mark them as tappable. Tapping a number places a call, the website opens its
 * displayed text as a URL, and the email entry goes through EmailUtil.
 */
package com.eltetec.widgets.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.EmailUtil;
import com.eltetec.utils.OpenUrlUtil;

//联系我们
public class ContactUsActivity extends BaseActivity {

    private LinearLayout linSor;
    private TextView textViewWebsit, textViewTel1, textViewTel2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactus);

        TextView textView = (TextView) findViewById(R.id.topbar_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.contact_us));

        ImageView back = (ImageView) findViewById(R.id.topbar_back);
        back.setVisibility(View.VISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linSor = (LinearLayout) findViewById(R.id.activity_settint_sorlin);
        initSorView();
    }

    private void initSorView() {
        View view = LayoutInflater.from(this).inflate(R.layout.setting_activity_sorr, null);

        textViewTel1 = (TextView) view.findViewById(R.id.setting_tel1);
        textViewTel2 = (TextView) view.findViewById(R.id.setting_tel2);
        // Looked up in the activity's own layout, not in the inflated section, so this view must
        // exist in activity_contactus.
        textViewWebsit = (TextView) findViewById(R.id.setting_websit);
        // Passing 0 and the full length to getUnderLineSpan underlines each whole string.
        String t1 = "0000-00000001",t2 = "400-000-0000",t3=getResources().getString(R.string.setting_websit);
        textViewTel1.setText(getUnderLineSpan(this, t1, 0, t1.length()));
        textViewTel2.setText(getUnderLineSpan(this, t2, 0, t2.length()));
        textViewWebsit.setText(getUnderLineSpan(this, t3, 0, t3.length()));

        TextView textViewSorEmail = (TextView) view.findViewById(R.id.setting_email);
        textViewSorEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EmailUtil.sendEmail(ContactUsActivity.this, "support@company.example");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        textViewTel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("0000-00000001");
            }
        });
        textViewTel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("400-000-0000");
            }
        });
        textViewWebsit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whatever text the view currently shows, which is the underlined website
                // string set above.
                new OpenUrlUtil(ContactUsActivity.this, textViewWebsit.getText().toString()).open();
            }
        });

        linSor.addView(view);

    }


    public void callPhone(String phone_number) {
        try {
            // ACTION_CALL dials immediately without a confirmation step and needs the CALL_PHONE
            // permission. Any failure is swallowed, so the tap then does nothing.
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone_number));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /** 获取带下划线的文本 **/
    public SpannableString getUnderLineSpan(Context context, String str, int start, int end) {
        SpannableString ss = new SpannableString(str);
        // Exclusive at both ends, so text inserted right at either edge of the range is not
        // underlined.
        ss.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

}
