/*
 * Edits a field that holds one colleague's IM number and shows that colleague's name. When
 * editable, tapping the row's second child starts a single-choice member picker for result with
 * request code 100; a hosting activity that is an ActivityResultObservable routes results to this
 * editor through accept and handle. The static lastPick counter and the per-editor pick let
 * several employee editors on one screen share code 100 without one taking another's result.
 */
package com.bradatro.oa.ui.view.impl.editobjects;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.im.imactivity.ImAddMemberActivity;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.ui.view.activity.ActivityResultHandler;
import com.bradatro.oa.ui.view.activity.ActivityResultObservable;

import java.util.ArrayList;

public class EmployeeEditorObject extends AbstractEditorObject implements ActivityResultHandler {

    /**
     * Holds whatever was last passed to setValue; handle stores an IM number string here.
     */
    private Object value;
    /**
     * Sent to the picker as its "title" extra, so it must be set before the user taps.
     */
    private String title;
    private boolean readOnly;
    // Counts picker launches by all employee editors, so a pick left by cancelling goes stale.
    private static int lastPick;
    private int pick;

    public void setTitle(String title) {
        this.title = title;
    }

    public EmployeeEditorObject(String bindField, View view, View editView, View labelView,boolean readOnly) {
        super(bindField, view, editView, labelView);
        this.readOnly = readOnly;

        // Registration happens only for such a context; otherwise picker results never reach this
        // editor.
        if(view.getContext() instanceof ActivityResultObservable){
             ActivityResultObservable observable = (ActivityResultObservable) view.getContext();
            observable.addResultHandler(this);
        }
        if(!readOnly){
            LinearLayout linearLayout = (LinearLayout) getView();
            if (linearLayout.getChildAt(1) instanceof FrameLayout) {
                linearLayout.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getView().getContext(), ImAddMemberActivity.class);
                        intent.putExtra("choice_model", ImAddMemberActivity.ChoiceModel.single.name());
                        intent.putExtra("title",title);

                        // Marks this editor as owner of the newest launch: if editor A launches
                        // (pick 1) and then editor B launches (pick 2), a code 100 result is
                        // accepted by B and not by A. The context must be an Activity for the cast
                        // below.
                        pick = ++lastPick;
                        ((Activity)getView().getContext()).startActivityForResult(intent,100);
                    }
                });
            }
        }
    }

    @Override
    public void setValue(Object value) {
        // A null value is ignored, so this editor cannot be cleared through setValue.
        if( value == null ){
            return ;
        }
        this.value = value;
        TextView textView = (TextView) getEditView();
        // Looks the contact up by the value's string form; an empty name falls back to showing
        // that string.
        String showName = RosterService.newInstance(getContext()).getImUnifyContact(value.toString()).getName();
        if(!TextUtils.isEmpty(showName)) {
            if (value == null) {
                showName = "";
            }
            textView.setText(showName);
        }
        else{
            textView.setText(value.toString());
        }

    }

    @Override
    public Object getValue() {
        return value;
    }


    /**
     * Accepts request code 100 only when this editor launched the latest picker.
     */
    @Override
    public boolean accept(int requestCode, Intent data) {
        return requestCode == 100 && pick == lastPick;
    }

    @Override
    public boolean handle(int requestCode, Intent data) {
        boolean handled = false;
        if (requestCode == 100) {
            // Any code 100 result, including a cancel with no data, resets pick so this editor
            // stops matching lastPick once a launch has happened.
            pick = 0;
        }
        if (requestCode == 100 && data != null && data.hasExtra("list")) {

            ArrayList<ImUnifyColleague> list = (ArrayList<ImUnifyColleague>) data.getSerializableExtra("list");
            // A selection of exactly one colleague is used; an empty IM number leaves the value
            // unchanged, yet the result still counts as handled.
            if (list != null && list.size() == 1) {
                if(!TextUtils.isEmpty( list.get(0).getImNumber())) {
                    setValue(list.get(0).getImNumber());
                }
                handled = true;
            }
        }
        return handled;
    }
}
