/*
 * Shows the profile of the user whose IM number was scanned and lets the viewer send that user a
 * friend request. viewCreate inflates the layout and returns it at once, while getFriend asks
 * RosterService for the contact's details. The reply arrives in a callback, which fills the same
 * view through bindDate2View. The add button then sends a request built from the viewer's own
 * roster data and the loaded contact, and on a success reply stores the contact and closes the
 * activity. The view field links these steps, so it must be inflated before getFriend runs.
 */
package com.bradatro.oa.im.codescan.contentviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.improvider.ImNewContact;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.WaitContactInfo;

public class ImNumberContentView extends AbstractContentView {
    /**
     * Inflated in viewCreate and filled in later by the lookup callback; each viewCreate call
     * replaces it with a fresh layout.
     */
    private View view;
    public ImNumberContentView(Activity activity,String result) {
        super(activity, result);
    }

    @Override
    public View viewCreate() {
        view = getActivity().getLayoutInflater().inflate(R.layout.scan_code_contact_detail, null);
        // The lookup is asynchronous, so the returned view shows the layout's default content
        // until the reply arrives.
        getFriend(getResult());
        return view;
    }

    /**
     * Called only when the lookup returned a non-empty IM number, so the number formatting below
     * always has a string to work on.
     */
    private void bindDate2View(final ImNewContact imNewContact) {
        EditText remarkEd = (EditText) view.findViewById(R.id.remark);
        if(!TextUtils.isEmpty(imNewContact.getRemark())){
            remarkEd.setText(imNewContact.getRemark());
        }else{
            // When the contact has no remark, the request text is prefilled from the viewer's own
            // name.
            remarkEd .setText("我是"+ RosterService.newInstance(getActivity()).getMyName());
        }
        // Puts the cursor after the prefilled text so the user can add to it.
        remarkEd.setSelection(remarkEd.getText().toString().length());
        try {
            ((TextView) view.findViewById(R.id.name)).setText(imNewContact.getNickName());
            String user = imNewContact.getImNumber();
            // Splits the number after its fourth character for display, so "123456789" becomes
            // "1234 56789", while numbers of four characters or fewer are shown unchanged. Only
            // the label changes; the request later reads getImNumber, not this text.
            if(user.length()>4){
                StringBuffer buffer = new StringBuffer();
                buffer.append(user.substring(0,4));
                buffer.append(" ");
                buffer.append(user.substring(4,user.length()));
                user = buffer.toString();
            }
            ((TextView) view.findViewById(R.id.nickName)).setText("管信号: "+user);
            Bitmap bitmap ;
            // A missing photo falls back to the bundled default icon.
            if (imNewContact.getPhoto() != null) {
                bitmap = BitmapFactory.decodeByteArray(imNewContact.getPhoto(), 0, imNewContact.getPhoto().length);
            } else {
                bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_default);
            }
            ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(bitmap);

            ((Button) view.findViewById(R.id.add_friend)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final WaitContactInfo info = new WaitContactInfo();
                        info.setRequestUser(RosterService.newInstance(getActivity()).getMyImNumber());
                        info.setRequestNickName(RosterService.newInstance(getActivity()).getMyName());
                        info.setRequestMobilePhone(RosterService.newInstance(getActivity()).getMyMobilePhone());
                        // The remark is read when the button is clicked, so edits made after the
                        // view was filled are sent.
                        String editRemark = ((EditText) view.findViewById(R.id.remark)).getText().toString();
                        info.setRequestRemark(editRemark);
                        info.setToUser(imNewContact.getImNumber());
                        info.setToMobilePhone(imNewContact.getMobile());
                        info.setToNickName(imNewContact.getNickName());

                        RosterService.newInstance(getActivity()).addFriendRequest(getActivity(), info, new CommandCallback() {
                            @Override
                            public void onResult(Command result) {
                                try {
                                    // Command type 1 is treated as success; any other reply leaves
                                    // the screen open with no message.
                                    if (result.getCommandType() == 1) {
                                        // The contact is stored locally only after the server
                                        // accepts the request, and then the scan screen closes.
                                        RosterService.newInstance(getActivity()).addNewContact(info);
                                        ToastUtil.showToast(getActivity(), 0, getActivity().getResources().getString(R.string.handler_success));
                                        getActivity().finish();
                                    }
                                } catch (Exception E) {
                                    LogUtil.print(E);
                                }
                            }
                        }, new FailureCallback() {
                            @Override
                            public void onFailure(Throwable throwable) {
                                ToastUtil.showToast(getActivity(), 0, getActivity().getResources().getString(R.string.toast_hand_fail));
                            }
                        });
                    } catch (Exception e) {
                        LogUtil.print(e);
                        ToastUtil.showToast(getActivity(), 0, getActivity().getResources().getString(R.string.toast_hand_fail));
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while filling the view is logged and shown as the generic failure
            // toast; fields set before the exception keep their values.
            LogUtil.print(e);
            ToastUtil.showToast(getActivity(), 0, getActivity().getResources().getString(R.string.toast_hand_fail));
        }
    }
    /**
     * Requests details for the scanned number. A reply of type 1 carries the nickname, mobile, IM
     * number and photo in attributes 1 to 4.
     */
    private void getFriend(String numer) {
        RosterService.newInstance(getActivity()).friendDetial(getActivity(), numer, new CommandCallback() {
            @Override
            public void onResult(Command result) {
                try {
                    if (result.getCommandType() == 1) {
                        ImNewContact imNewContact = new ImNewContact();
                        imNewContact.setNickName(result.getStringAttribute(1));
                        imNewContact.setMobile(result.getStringAttribute(2));
                        imNewContact.setImNumber(result.getStringAttribute(3));
                        imNewContact.setPhoto(result.getByteArrayAttribute(4));
                        // An empty number in a success reply means no such user, so only a toast
                        // is shown and the view stays unfilled.
                        if(TextUtils.isEmpty(imNewContact.getImNumber())){
                            ToastUtil.showToast(getActivity(), 0, getActivity().getResources().getString(R.string.no_friend));
                        }else{
                            bindDate2View(imNewContact);
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), 0, getActivity().getResources().getString(R.string.toast_hand_fail));
                    }
                } catch (Exception e) {
                    LogUtil.print(e);
                }
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // A transport failure is only logged, so the user sees the unfilled layout with no
                // toast.
                LogUtil.print(throwable);
            }
        });

    }
}
