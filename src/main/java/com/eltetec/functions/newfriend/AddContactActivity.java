/*
 * Lets the user find a contact by number and open its detail screen. The search button passes the
 * typed text to getFriend, which asks the contact service for details. When a non-empty IM number
 * comes back, getFriend starts AddContactDetialActivity with an ImNewFriend in the extras. A scan
 * route through CaptureActivity feeds the same lookup, and the top-bar button opens group search
 * instead.
 */
package com.eltetec.functions.newfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.res.R;
import com.eltetec.utils.ImUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.cardscan.CaptureActivity;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

public class AddContactActivity extends BaseActivity {
   private TextView notMsg;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_add_contact);
      initView();
   }

   private void initView() {

      findViewById(R.id.syrenia_topview_backimg).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
         }
      });

      ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.add_im_contact));
      ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("搜索群");
      findViewById(R.id.syrenia_topview_btnOk).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {
            Intent intent = new Intent(AddContactActivity.this, SearchGroupActivity.class);
            AddContactActivity.this.startActivity(intent);
         }
      });
      ((EditText) findViewById(R.id.syrenia_search_box_input)).setHint(getResources().getString(R.string.hint_add_contact));
      notMsg = (TextView) findViewById(R.id.not_msg_tv);

      findViewById(R.id.syrenia_search_box_img).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {
            // Only an empty box is rejected; text made only of spaces is still looked up.
            String number = ((EditText) findViewById(R.id.syrenia_search_box_input)).getText().toString();
            if (TextUtils.isEmpty(number)) {
               ToastUtil.showToast(AddContactActivity.this, 0, getResources().getString(R.string.hint_add_contact));
            } else {
               getFriend(number);
            }
         }
      });
      ((TextView) findViewById(R.id.im_cus_sorr_1)).setText(getResources().getString(R.string.code_scren));
      // The scan row is hidden, so its click listener fires only if something makes the row
      // visible again.
      findViewById(R.id.im_cus_sorr_lin_1).setVisibility(View.GONE);
      findViewById(R.id.im_cus_sorr_lin_1).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {
            sacnCode();
         }
      });
   }

   //扫描
   private void sacnCode() {
      Intent intent = new Intent(AddContactActivity.this, CaptureActivity.class);
      intent.setAction("CODE_ADD_CONTACT");
      // 3334 is the request code that onActivityResult matches to handle the scan result.
      AddContactActivity.this.startActivityForResult(intent, 3334);
   }

   //扫描结果进行解析
   public boolean addContact(String result) {
      // Returns what ImUtils.gxContact decides for the scanned text; onActivityResult goes on to
      // the lookup only when it is true.
      return ImUtils.gxContact(AddContactActivity.this, result);
   }

   //扫描二维码完成后，跳转
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (resultCode == Activity.RESULT_OK) {
         switch (requestCode) {
            case 3334:
               // A missing intent or a missing result extra shows the failure toast and skips the
               // lookup.
               if (null == data || !data.hasExtra("result")) {
                  ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
                  break;
               }
               if (addContact(data.getStringExtra("result"))) {
                  String result = data.getStringExtra("result");
                  // The number is the text after the first underscore, e.g. "abc_12345" gives
                  // "12345"; with no underscore indexOf returns -1, so the whole string is used.
                  getFriend(result.substring(result.indexOf("_") + 1));
               }

               break;

            default:
               break;
         }
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   private void getFriend(String number) {

      // Attributes 1 to 4 of the reply are read as nickname, mobile, IM number and photo bytes.
      application.getContactService().getContactDetials(this, number, new SuccessCallback<Command>() {
         @Override
         public void onResult(Command result) {

            final ImNewFriend imNewContact = new ImNewFriend();
            imNewContact.setNickName(result.getStringAttribute(1));
            imNewContact.setMobile(result.getStringAttribute(2));
            imNewContact.setImNumber(result.getStringAttribute(3));
            imNewContact.setPhoto(result.getByteArrayAttribute(4));
            // An empty IM number means no match: the not-found message is shown both in place and
            // as a toast, and no screen opens.
            if (TextUtils.isEmpty(imNewContact.getImNumber())) {
               notMsg.setVisibility(View.VISIBLE);
               notMsg.setText(getResources().getString(R.string.no_friend));
               ToastUtil.showToast(AddContactActivity.this, 0, getResources().getString(R.string.no_friend));
            } else {
               notMsg.setVisibility(View.GONE);
               Intent intent = new Intent(AddContactActivity.this, AddContactDetialActivity.class);
               Bundle bundle = new Bundle();
               // The entity is passed as a Serializable under "imNewContact", the key
               // AddContactDetialActivity reads.
               bundle.putSerializable("imNewContact", imNewContact);
               intent.putExtras(bundle);
               AddContactActivity.this.startActivity(intent);
            }
         }
      }, new FailureCallback() {
         @Override
         public void onFailure(Throwable e) {
            ToastUtil.showToast(AddContactActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
         }
      });
   }




}
