/*
 * Picks one contact and keeps its identifier as the value, showing the contact's display name when
 * one can be found. Unless the editor is read-only, tapping the second child opens the member
 * picker in single-choice mode with request code 100. The hosting activity, when it is an
 * ActivityResultObservable, sends results back through accept and then handle. A shared pick
 * counter makes sure only the editor that launched the latest picker accepts its result.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.view.activity.ActivityResultHandler;
import com.eltetec.chat.bpmchat.ui.view.activity.ActivityResultObservable;
import com.eltetec.entity.Contact;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.widgets.activitys.ImAddMemberActivity;

import java.util.ArrayList;

public class EmployeeEditorObject extends AbstractEditorObject implements
        ActivityResultHandler {

    private Object value;
    private boolean readOnly;
    /**
     * Passed to the picker as its title extra and read at click time, so it can be set after
     * construction.
     */
    private String title;
    // Counts picker launches by all employee editors, so a pick left by cancelling goes stale.
    private static int lastPick;
    /**
     * This editor's launch number, or 0 once a result for request 100 has been seen.
     */
    private int pick;

    public void setTitle(String title) {
        this.title = title;
    }

    public EmployeeEditorObject(String bindField, View view, View editView,
            View labelView, boolean readOnly, Boolean isNullable) {
        // The second and third view arguments go to the base class in swapped order. The argument
        // called editView becomes the label view, and labelView becomes the edit view that
        // setValue writes into.
        super(bindField, view, editView, labelView,  isNullable);
        this.readOnly = readOnly;
        if (view.getContext() instanceof ActivityResultObservable) {
            ActivityResultObservable aro = (ActivityResultObservable) view
                    .getContext();
            aro.addResultHandler(this);
        }
        if (!readOnly) {
            LinearLayout linearLayout = (LinearLayout) getView();
            if (linearLayout.getChildAt(1) instanceof FrameLayout){
                linearLayout.getChildAt(1).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getView().getContext(),
                                        ImAddMemberActivity.class);
                                intent.putExtra("choice_model",
                                        ImAddMemberActivity.ChoiceModel.single.name());
                                intent.putExtra("title", title);
                                // Example: editor A is tapped, so A.pick and lastPick are both 1.
                                // Editor B is tapped later, so B.pick and lastPick are both 2. A
                                // result then reaches A with 1 not equal to 2, so only B accepts
                                // it.
                                pick = ++lastPick;
                                ((Activity) getView().getContext()).startActivityForResult(intent,
                                        100);
                            }
                        });
            }
        }
    }

    @Override
    public void setValue(Object value) {
        // A null value is ignored, and the previous value and text stay.
        if (value != null) {
            this.value = value;
            String showName = null;
            TextView textViewName = (TextView) getEditView();
            EltetecApplication application = (EltetecApplication) getContext().getApplicationContext();
            try {
                // The contact is looked up by the value's string form. Any failure leaves showName
                // null, and the raw value is shown instead.
                Contact contact = application.getEntityManager().get(
                        Contact.class, value.toString());
                showName = application.getContactService().getContactShowName(
                        contact);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(showName)) {
                if(value==null)
                    showName="";
                textViewName.setText(showName.toString());
            } else {
                textViewName.setText(value.toString());
            }
        }
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean accept(int requestCode, Intent data) {
        // Every request-100 result resets pick to 0, whether accepted or not. A later stray result
        // therefore cannot match until this editor is tapped again.
        boolean accepted = requestCode == 100 && pick == lastPick;
        if (requestCode == 100) {
            pick = 0;
        }
        return accepted;
    }

    @Override
    public boolean handle(int requestCode, Intent data) {
        boolean handled = false;

        if (requestCode == 100 && data != null
                && data.hasExtra("list")) {
            ArrayList<Contact> list = (ArrayList<Contact>) data
                    .getSerializableExtra("list");
            // The result counts as handled only when exactly one contact comes back. A contact
            // with an empty IM number is still reported as handled, but the value does not change.
            handled = list != null && list.size() == 1;

            if (handled && !TextUtils.isEmpty(list.get(0).getImNumber())) {
                setValue(list.get(0).getImNumber());
            }
        }

        return handled;
    }
}
