/*
 * Shows a dialog of record kinds and, when one is tapped, starts the matching creation screen for
 * a result through the owning activity, then closes. The constructor sets the layout before
 * looking up the seven buttons, and all of them share this dialog as click listener.
 */
package com.eltetec.functions.recordtime;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.eltetec.chat.zone.activitys.GxZoneAddMessageInputLinkActivity;
import com.eltetec.res.R;
import com.eltetec.widgets.BaseDialog;

public class FreeTipsSendSelectDialog extends BaseDialog implements android.view.View.OnClickListener{

    private Activity activity;
    private LinearLayout album,camera,text,file,voice,link,freetip_remind;

    public FreeTipsSendSelectDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.activity_recordtime_send_dialog_view);
        link= (LinearLayout) findViewById(R.id.link);
        album = (LinearLayout) findViewById(R.id.album);
        camera = (LinearLayout) findViewById(R.id.camera);
        text = (LinearLayout) findViewById(R.id.text);
        file = (LinearLayout) findViewById(R.id.file);
        voice = (LinearLayout) findViewById(R.id.voice);
        freetip_remind = (LinearLayout) findViewById(R.id.freetip_remind);
        link.setOnClickListener(this);
        album.setOnClickListener(this);
        camera.setOnClickListener(this);
        text.setOnClickListener(this);
        file.setOnClickListener(this);
        voice.setOnClickListener(this);
        freetip_remind.setOnClickListener(this);
        // A tap outside the buttons closes the dialog without starting any screen.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void createView() {


    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.text){
            // Screens are started through the activity with request code 1001, the same value as
            // FreeTipsListActivity.REF_VIEW, so the result returns to that activity.
            activity.startActivityForResult(new Intent(activity, RecordTimeTxtActivity.class), 1001);
        } else if(v.getId() == R.id.camera){
            // Camera and album share RecordTimePhotoActivity; only the camera branch adds
            // camera_type true.
            Intent intent = new Intent(activity, RecordTimePhotoActivity.class);
            intent.putExtra("camera_type", true);
            activity.startActivityForResult(intent, 1001);
        } else if(v.getId() == R.id.album){
            activity.startActivityForResult(new Intent(activity, RecordTimePhotoActivity.class), 1001);
        } else if(v.getId() == R.id.voice){
            activity.startActivityForResult(new Intent(activity, RecordTimeVoiceActivity.class), 1001);
        } else if(v.getId() == R.id.file){
            activity.startActivityForResult(new Intent(activity, RecordTimeFileActivity.class), 1001);
        } else if(v.getId() == R.id.link){
            Intent intent = new Intent(activity, GxZoneAddMessageInputLinkActivity.class);
            intent.putExtra("sendType","freeTips");
            activity.startActivityForResult(intent,1001);
        } else if(v.getId()==R.id.freetip_remind){
            activity.startActivityForResult(new Intent(activity, RecordTimeRemindActivity.class), 1001);
        }
        // dismiss runs after every tap, whichever branch matched, so the dialog closes once a
        // button is clicked.
        dismiss();
    }


}
