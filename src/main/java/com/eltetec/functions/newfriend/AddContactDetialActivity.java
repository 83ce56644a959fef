/*
 * Shows the person found by AddContactActivity and sends a friend request to them. The ImNewFriend
 * from the imNewContact extra fills in the name, the spaced IM number and the photo. If the local
 * store already holds this number as a friend, the remark box and add button are hidden. Otherwise
 * the add button builds a WaitContactInfo from the user's own identity and the target and sends it
 * through the new-friend service. On success it stores the entry as an outgoing request and
 * notifies listeners before closing.
 */
package com.eltetec.functions.newfriend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.packet.WaitContactInfo;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.db.PersistException;
import com.eltetec.entity.Contact;
import com.eltetec.entity.ImNewFriend;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

public class AddContactDetialActivity extends BaseActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_add_contact_detail);


      // finish() does not end onCreate; without the extra, imNewContact is null, and its first use
      // inside the try below lands in the outer catch, which shows the failure toast.
      if (!getIntent().hasExtra("imNewContact")) {
         ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
         finish();
      }

      final ImNewFriend imNewContact = (ImNewFriend) getIntent().getSerializableExtra("imNewContact");

      ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
         }
      });

      ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.add_im_contact));
      ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
      final EditText remarkEd = (EditText) findViewById(R.id.remark);
      try {

         ((TextView) findViewById(R.id.name)).setText(imNewContact.getNickName());

         String str = imNewContact.getImNumber();
         // Numbers longer than 4 characters get a space after the fourth, e.g. "12345678" becomes
         // "1234 5678"; shorter ones are shown unchanged.
         if (str.length() > 4) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(str.substring(0, 4));
            buffer.append(" ");
            buffer.append(str.substring(4, str.length()));
            str = buffer.toString();
         }
         ((TextView) findViewById(R.id.nickName)).setText("管信号: " + str);
         Bitmap photoBm;
         // Photo bytes from the lookup are decoded when present; otherwise the default icon is
         // used.
         if (imNewContact.getPhoto() != null) {
            photoBm = BitmapFactory.decodeByteArray(imNewContact.getPhoto(), 0, imNewContact.getPhoto().length);
         } else {
            photoBm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default);
         }
         ((ImageView) findViewById(R.id.icon)).setImageBitmap(photoBm);
         // The local contact is looked up by IM number. A friend match hides the add controls and
         // returns, so the button never gets a listener. Any exception from the lookup is ignored,
         // and the add flow is set up as for someone who is not yet a friend.
         try {
            Contact contact = application.getEntityManager().get(Contact.class, imNewContact.getImNumber());
            if (contact != null && contact.getFriend()) {
               remarkEd.setVisibility(View.GONE);
               findViewById(R.id.add_friend).setVisibility(View.GONE);
               return;
            }
         } catch (Exception e) {

         }
         //填写备注信息
         if (!TextUtils.isEmpty(imNewContact.getRemark())) {
            // A stored remark is reused; otherwise the box defaults to an introduction built from
            // the user's own name.
            remarkEd.setText(imNewContact.getRemark());
         } else {
            remarkEd.setText("我是" + application.getContactService().getMyName());
         }
         // Puts the cursor after the prefilled text so that typing appends to it.
         remarkEd.setSelection(remarkEd.getText().toString().length());
         findViewById(R.id.add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               final WaitContactInfo info = new WaitContactInfo();
               //im号
               info.setRequestUser(application.getContactService().getMyImNumber());
               //昵称
               info.setRequestNickName(application.getContactService().getMyName());
               //手机号
               String mobile = application.getUserPreference().getUserInfo().getMobile() == null ? "" : application.getUserPreference().getUserInfo().getMobile();
               // A missing mobile number of the user's own is sent as an empty string.
               info.setRequestMobilePhone(mobile);
               //备注信息
               String remark = ((EditText) findViewById(R.id.remark)).getText().toString();
               // The remark is read when the button is tapped, so edits made after the prefill are
               // sent.
               info.setRequestRemark(remark);

               //imNumber
               info.setToUser(imNewContact.getImNumber());
               //手机号
               info.setToMobilePhone(imNewContact.getMobile());
               //姓名
               info.setToNickName(imNewContact.getNickName());

               application.getNewFriendService().addFriend(AddContactDetialActivity.this, info, new SuccessCallback<Command>() {
                  @Override
                  public void onResult(Command result) {
                     // The local entry is marked read, with state to and incoming type outgoing,
                     // and keeps the remark that was actually sent.
                     imNewContact.setRemark(info.getRequestRemark());
                     imNewContact.setUnread(false);
                     imNewContact.setState(NewFriendState.to);
                     imNewContact.setIncomingType(NewFriendIncomingType.outgoing);
                     //提交到数据库

                     try {
                        // Deleting by IM number before persisting leaves one stored entry per
                        // number, replacing any earlier request or incoming entry.
                        application.getEntityManager().delete(ImNewFriend.class, imNewContact.getImNumber());
                        application.getEntityManager().persist(imNewContact);
                        //更新
                        application.getNewFriendService().fireNewFriendListener();
                        ToastUtil.showToast(AddContactDetialActivity.this, 0, getResources().getString(R.string.handler_success));
                        finish();
                     } catch (PersistException e) {
                        e.printStackTrace();
                     }
                  }
               }, new FailureCallback() {
                  @Override
                  public void onFailure(Throwable e) {
                     ToastUtil.showToast(AddContactDetialActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
                  }
               });
            }
         });
      } catch (Exception e) {
         ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
      }

   }


}
