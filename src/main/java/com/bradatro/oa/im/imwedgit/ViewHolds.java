/*
 * Builds the views for chat item rows: each public method inflates one row layout through the
 * shared LayoutInflater, looks up that row's child views once, stores them in a matching holder
 * object and attaches the holder to the row with setTag. A caller can keep the returned row and
 * read its children back through getTag and a cast, instead of repeating findViewById every time
 * the row is filled. Rows come in left and right variants for text, photo, file, location, record
 * and share items, plus rows built from the extend_task_close layout that hold only a time and a
 * body. The only state is the inflater given to the constructor, and each call returns a new view
 * that is not attached to any parent.
 */
package com.bradatro.oa.im.imwedgit;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;

public class ViewHolds {

    /**
     * Shared by every builder method and never replaced after construction, so a null passed to
     * the constructor only shows up as a NullPointerException on the first get call.
     */
    private LayoutInflater mInflater;

    /**
     * Nothing is inflated here; views are created only when a get method is called.
     */
    public ViewHolds(LayoutInflater inflate) {
        this.mInflater = inflate;
    }

    /**
     * Builds a left text row. Inflating with a null root returns a detached view, and the layout_
     * attributes on the layout's root are not turned into LayoutParams, so the parent that later
     * adds it decides its size. findViewById returns null for an id missing from the layout, which
     * leaves that holder field null and defers the failure to whoever uses it; a view of a
     * different type throws ClassCastException at the cast.
     */
    public View getHolderTxtLeft() {
        HolderTxtLeft holder = new HolderTxtLeft();
        View view = mInflater.inflate(R.layout.chat_item_txt_left, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.txtLeftName = (TextView) view.findViewById(R.id.chat_item_txt_left_name);
        holder.txtLeftMsgBody = (TextView) view.findViewById(R.id.chat_item_txt_left_msgcount);
        holder.txtLeftTime = (TextView) view.findViewById(R.id.chat_item_txt_left_time);
        holder.txtIcon = (ImageView) view.findViewById(R.id.chat_item_txt_left_icon);
        holder.clickLayout = (RelativeLayout) view.findViewById(R.id.chat_item_txt_left_clicklayout);
        // The tag is how a caller reuses this row. It must cast getTag() back to HolderTxtLeft,
        // and casting to any other holder class fails, so the tag type and the method have to stay
        // in step when row kinds are added.
        view.setTag(holder);
        return view;
    }

    /**
     * Right text row: instead of a name and icon it binds a status image, and its click area is
     * cast to FrameLayout, so this cast must change if that view's type changes in the layout.
     */
    public View getHolderTxtRight() {
        HolderTxtRight holder = new HolderTxtRight();
        View view = mInflater.inflate(R.layout.chat_item_txt_right, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.txtRightMsgBody = (TextView) view.findViewById(R.id.chat_item_txt_right_msgcount);
        holder.txtRightTime = (TextView) view.findViewById(R.id.chat_item_txt_right_time);
        holder.txtRightStatus = (ImageView) view.findViewById(R.id.chat_item_txt_right_status);
        holder.clickLayout = (FrameLayout) view.findViewById(R.id.chat_item_txt_right_rel);
        view.setTag(holder);
        return view;
    }

    /**
     * Left photo row; the progress bar and its text view are looked up together so a caller
     * holding the tag can update both.
     */
    public View getHolderPhotoLeft() {
        HolderPhotoLeft holder = new HolderPhotoLeft();
        View view = mInflater.inflate(R.layout.chat_item_photo_left, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.photoLeftName = (TextView) view.findViewById(R.id.chat_item_photo_left_name);
        holder.photoLeftTime = (TextView) view.findViewById(R.id.chat_item_photo_left_time);
        holder.photoLeftIcon = (ImageView) view.findViewById(R.id.chat_item_photo_left_icon);
        holder.photoLeftTxtPro = (TextView) view.findViewById(R.id.chat_item_photo_left_txtpro);
        holder.photoLeftProgress = (ProgressBar) view.findViewById(R.id.chat_item_photo_left_pd);
        holder.clickLayout = (FrameLayout) view.findViewById(R.id.chat_item_photo_left_click);
        view.setTag(holder);
        return view;
    }

    /**
     * Right photo row; its click area is cast to LinearLayout, while the left photo row casts to
     * FrameLayout, so each cast follows its own layout file.
     */
    public View getHolderPhotoRight() {
        HolderPhotoRight holder = new HolderPhotoRight();
        View view = mInflater.inflate(R.layout.chat_item_photo_right, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.photoRightTime = (TextView) view.findViewById(R.id.chat_item_photo_right_time);
        holder.photoRightTxtPro = (TextView) view.findViewById(R.id.chat_item_photo_right_txtpro);
        holder.photoRightProgress = (ProgressBar) view.findViewById(R.id.chat_item_photo_right_pd);
        holder.photoRightStatus = (ImageView) view.findViewById(R.id.chat_item_photo_right_status);
        holder.clickLayout = (LinearLayout) view.findViewById(R.id.chat_item_photo_right_clicklayout);
        view.setTag(holder);
        return view;
    }

    /**
     * Left file row binds two image views: fileLeftIcon from the row icon id and fileLeftFileIcon
     * from the file icon id. Swapping the ids would show the wrong picture with no error, since
     * both are ImageViews.
     */
    public View getHolderFileLeft() {
        HolderFileLeft holderFileLeft = new HolderFileLeft();
        View view = mInflater.inflate(R.layout.chat_item_file_left, null);
        holderFileLeft.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holderFileLeft.fileLeftName = (TextView) view.findViewById(R.id.chat_item_file_left_name);
        holderFileLeft.fileLeftFileIcon = (ImageView) view.findViewById(R.id.chat_item_file_left_fileicon);
        holderFileLeft.fileLeftMsgBody = (TextView) view.findViewById(R.id.chat_item_file_left_msgcount);
        holderFileLeft.fileLeftTime = (TextView) view.findViewById(R.id.chat_item_file_left_time);
        holderFileLeft.fileLeftIcon = (ImageView) view.findViewById(R.id.chat_item_file_left_icon);
        holderFileLeft.fileLeftStar = (TextView) view.findViewById(R.id.chat_item_file_left_start);
        holderFileLeft.fileLeftProgressBar = (ProgressBar) view.findViewById(R.id.chat_item_file_left_fileicon_progress_bar);
        holderFileLeft.fileLeftSize = (TextView) view.findViewById(R.id.chat_item_file_left_size);
        view.setTag(holderFileLeft);
        return view;
    }

    /**
     * Right file row; HolderFileRight has no click layout field, so click handling for this row
     * goes through other views or the row itself.
     */
    public View getHolderFileRight() {
        HolderFileRight holder = new HolderFileRight();
        View view = mInflater.inflate(R.layout.chat_item_file_right, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.fileRightFileIcon = (ImageView) view.findViewById(R.id.chat_item_file_right_fileicon);
        holder.fileRightMsgBody = (TextView) view.findViewById(R.id.chat_item_file_right_msgcount);
        holder.fileRightTime = (TextView) view.findViewById(R.id.chat_item_file_right_time);
        holder.fileRightStatus = (ImageView) view.findViewById(R.id.chat_item_file_right_status);
        holder.fileRightStar = (TextView) view.findViewById(R.id.chat_item_file_right_start);
        holder.fileRightSize = (TextView) view.findViewById(R.id.chat_item_file_right_size);
        holder.fileRightProgressBar = (ProgressBar) view.findViewById(R.id.chat_item_file_right_progress_bar);
        view.setTag(holder);
        return view;
    }

    /**
     * Reuses the left text layout but binds only the time, body and icon. The name, time and click
     * views still exist in the inflated row, but no holder field points at them. The tag is
     * HolderExtendHandlerCloseL, not HolderTxtLeft, so a row built here cannot be cast as a plain
     * left text row.
     */
    public View getHolderExtendQueryCloseL() {
        HolderExtendHandlerCloseL holder = new HolderExtendHandlerCloseL();
        View view = mInflater.inflate(R.layout.chat_item_txt_left, null);
        holder.extendQueryClose_body_l = (TextView) view.findViewById(R.id.chat_item_txt_left_msgcount);
        holder.extendQueryClose_icon = (ImageView) view.findViewById(R.id.chat_item_txt_left_icon);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        view.setTag(holder);
        return view;
    }

    /**
     * Same approach on the right text layout, binding only body and time; the status image and
     * click area stay unbound.
     */
    public View getHolderExtendQueryCloseR() {
        HolderExtendHandlerCloseR holder = new HolderExtendHandlerCloseR();
        View view = mInflater.inflate(R.layout.chat_item_txt_right, null);
        holder.extendQueryClose_body_r = (TextView) view.findViewById(R.id.chat_item_txt_right_msgcount);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        view.setTag(holder);
        return view;
    }


    /**
     * Builds a row from the extend_task_close layout with only a time and a body; the tag is
     * HolderExtendCenter.
     */
    public View getHolderExtendClose() {
        HolderExtendCenter holder = new HolderExtendCenter();
        View view = mInflater.inflate(R.layout.extend_task_close, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.txtBody = (TextView) view.findViewById(R.id.extend_task_close);
        view.setTag(holder);
        return view;
    }

    /**
     * Produces the same structure as getHolderExtendClose, with the same layout and the same
     * holder class, so a caller can bind the two kinds alike; a change meant for both must be made
     * in both.
     */
    public View getHoldExtendFirstMsg() {
        HolderExtendCenter holder = new HolderExtendCenter();
        View view = mInflater.inflate(R.layout.extend_task_close, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.txtBody = (TextView) view.findViewById(R.id.extend_task_close);
        view.setTag(holder);
        return view;
    }

    /**
     * Left location row; its click area id uses send_left rather than send_loc_left like the other
     * ids here, so it must match the id declared in that layout.
     */
    public View getHolderSendLocationLeft() {
        HolderSendLcoationLeft holder = new HolderSendLcoationLeft();
        View view = mInflater.inflate(R.layout.chat_item_send_loc_left, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.locationLeftIcon = (ImageView) view.findViewById(R.id.chat_item_send_loc_left_icon);
        holder.locationLeftName = (TextView) view.findViewById(R.id.chat_item_send_loc_left_name);
        holder.locationLeftMsgBody = (TextView) view.findViewById(R.id.chat_item_send_loc_left_msgcount);
        holder.locationLeftTime = (TextView) view.findViewById(R.id.chat_item_send_loc_left_time);
        holder.clickLayout = (RelativeLayout) view.findViewById(R.id.chat_item_send_left_clicklayout);
        view.setTag(holder);
        return view;
    }

    /**
     * Right location row, with a status image and a FrameLayout click area like the right text
     * row.
     */
    public View getHolderSendLocationRight() {
        HolderSendLcoationRight holder = new HolderSendLcoationRight();
        View view = mInflater.inflate(R.layout.chat_item_send_loc_right, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.locationRightMsgBody = (TextView) view.findViewById(R.id.chat_item_send_loc_right_msgcount);
        holder.locationRightTime = (TextView) view.findViewById(R.id.chat_item_send_loc_right_time);
        holder.locationRightStatus = (ImageView) view.findViewById(R.id.chat_item_send_loc_right_status);
        holder.clickLayout = (FrameLayout) view.findViewById(R.id.chat_item_send_loc_right_rel);
        view.setTag(holder);
        return view;
    }

    /**
     * The left record row binds ten views, more than any other builder here: besides name, icon
     * and time it keeps a read label, an ImageView for progress, a length label, the
     * recordLefWidContr text view and a separate ProgressBar. All of these must exist in
     * chat_item_record_left, or those fields stay null.
     */
    public View getHolderRecordLeft() {
        HolderRecordLeft holder = new HolderRecordLeft();
        View view = mInflater.inflate(R.layout.chat_item_record_left, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.recordLeftName = (TextView) view.findViewById(R.id.chat_item_record_left_name);
        holder.recordLeftIcon = (ImageView) view.findViewById(R.id.chat_item_record_left_icon);
        holder.recordLeftIsRead = (TextView) view.findViewById(R.id.chat_item_record_left_isread);
        holder.recordLeftProgress = (ImageView) view.findViewById(R.id.chat_item_record_left_progress);
        holder.recordLeftSendTime = (TextView) view.findViewById(R.id.chat_item_record_left_time);
        holder.recordLeftLen = (TextView) view.findViewById(R.id.chat_item_record_left_seconds);
        holder.clickLayout = (RelativeLayout) view.findViewById(R.id.chat_item_record_left_wid_rel);
        holder.recordLefWidContr = (TextView) view.findViewById(R.id.chat_item_record_left_widcontr);
        holder.recordLeftLoad = (ProgressBar) view.findViewById(R.id.chat_item_record_left_time_load);
        view.setTag(holder);
        return view;
    }

    /**
     * The right record row mirrors the left one without name, icon, read label or loading bar, and
     * adds a status image.
     */
    public View getHolderRecordRight() {
        HolderRecordRight holder = new HolderRecordRight();
        View view = mInflater.inflate(R.layout.chat_item_record_right, null);
        holder.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        holder.recordRightProgress = (ImageView) view.findViewById(R.id.chat_item_record_right_progress);
        holder.recordRightSendTime = (TextView) view.findViewById(R.id.chat_item_record_right_time);
        holder.recordRightLen = (TextView) view.findViewById(R.id.chat_item_record_right_seconds);
        holder.recordRightStatus = (ImageView) view.findViewById(R.id.chat_item_record_right_status);
        holder.clickLayout = (RelativeLayout) view.findViewById(R.id.chat_item_record_right_rel);
        holder.recordRightWidContr = (TextView) view.findViewById(R.id.chat_item_record_right_widcontr);
        view.setTag(holder);
        return view;
    }

    /**
     * Left share row with subject, thumbnail and shareLeftCoutent views. The subject id here ends
     * in subjectt, while the right row uses subject, so each lookup follows its own layout.
     */
    public View getHoldShareLeft() {
        HolderShareLeft h = new HolderShareLeft();
        View view = mInflater.inflate(R.layout.chat_item_share_left, null);
        h.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        h.shareLeftName = (TextView) view.findViewById(R.id.chat_item_share_left_name);
        h.shareLeftSubject = (TextView) view.findViewById(R.id.chat_item_share_left_subjectt);
        h.shareLeftCoutent = (TextView) view.findViewById(R.id.chat_item_share_left_coutent);
        h.shareLeftThumbnail = (ImageView) view.findViewById(R.id.chat_item_share_left_thumbnail);
        h.shareLeftTime = (TextView) view.findViewById(R.id.chat_item_share_left_time);
        h.shareLeftIcon = (ImageView) view.findViewById(R.id.chat_item_share_left_icon);
        h.clickLayout = (RelativeLayout) view.findViewById(R.id.chat_item_share_left_clicklayout);
        view.setTag(h);
        return view;
    }

    /**
     * Right share row; its click area is a LinearLayout found under the _rel id, unlike the left
     * share row's RelativeLayout.
     */
    public View getHoldShareRight() {
        HolderShareRight h = new HolderShareRight();
        View view = mInflater.inflate(R.layout.chat_item_share_right, null);
        h.chat_time = (TextView) view.findViewById(R.id.chat_datetime);
        h.shareRightSubject = (TextView) view.findViewById(R.id.chat_item_share_right_subject);
        h.shareRightCoutent = (TextView) view.findViewById(R.id.chat_item_share_right_coutent);
        h.shareRightThumbnail = (ImageView) view.findViewById(R.id.chat_item_share_right_thumbnail);
        h.shareRightTime = (TextView) view.findViewById(R.id.chat_item_share_right_time);
        h.shareRightStatus = (ImageView) view.findViewById(R.id.chat_item_share_right_status);
        h.clickLayout = (LinearLayout) view.findViewById(R.id.chat_item_share_right_rel);
        view.setTag(h);
        return view;
    }

    //=====================================分割线==================================================
    //                                     内部类
    //============================================================================================
    static class HolderTxtLeft {
        /**
         * Holder fields are package-private and are filled only by the matching get method. Every
         * holder has chat_time, bound from the chat_datetime id that each inflated layout is
         * looked up with.
         */
        TextView chat_time, txtLeftName, txtLeftMsgBody, txtLeftTime;
        ImageView txtIcon;
        RelativeLayout clickLayout;
    }

    /**
     * Right holders carry a status image in place of the left holders' name and icon.
     */
    static class HolderTxtRight {
        TextView chat_time, txtRightMsgBody, txtRightTime;
        ImageView txtRightStatus;
        FrameLayout clickLayout;
    }

    static class HolderPhotoLeft {
        TextView chat_time, photoLeftName, photoLeftTime, photoLeftTxtPro;
        ProgressBar photoLeftProgress;
        ImageView photoLeftIcon;
        FrameLayout clickLayout;
    }

    static class HolderPhotoRight {
        TextView chat_time, photoRightTime, photoRightTxtPro;
        ProgressBar photoRightProgress;
        ImageView photoRightStatus;
        LinearLayout clickLayout;
    }

    static class HolderFileLeft {
        TextView chat_time, fileLeftName, fileLeftMsgBody, fileLeftTime, fileLeftStar, fileLeftSize;
        ImageView fileLeftIcon, fileLeftFileIcon;
        ProgressBar fileLeftProgressBar;
        RelativeLayout clickLayout;
    }

    static class HolderFileRight {
        TextView chat_time, fileRightMsgBody, fileRightTime, fileRightStar, fileRightSize;
        ImageView fileRightFileIcon, fileRightStatus;
        ProgressBar fileRightProgressBar;
    }

    /**
     * Unlike HolderTxtLeft, this holder has no name, time or click field, matching the three views
     * its builder binds.
     */
    static class HolderExtendHandlerCloseL {
        TextView chat_time;
        TextView extendQueryClose_body_l;
        ImageView extendQueryClose_icon;
    }

    static class HolderExtendHandlerCloseR {
        TextView chat_time;
        TextView extendQueryClose_body_r;
    }

    /**
     * Used by both extend_task_close builders, so rows from either can be cast to this one class.
     */
    static class HolderExtendCenter {
        TextView chat_time;
        TextView txtBody;
    }

    static class HolderSendLcoationLeft {
        TextView chat_time, locationLeftName, locationLeftTime, locationLeftMsgBody;
        ImageView locationLeftIcon;
        RelativeLayout clickLayout;
    }


    static class HolderSendLcoationRight {
        TextView chat_time, locationRightTime, locationRightMsgBody;
        ImageView locationRightStatus;
        FrameLayout clickLayout;
    }

    /**
     * recordLeftProgress is an ImageView while recordLeftLoad is a ProgressBar; each field type
     * must match the cast in getHolderRecordLeft.
     */
    static class HolderRecordLeft {
        TextView chat_time, recordLeftName, recordLeftLen, recordLeftSendTime, recordLeftIsRead, recordLefWidContr;
        ImageView recordLeftIcon, recordLeftProgress;
        RelativeLayout clickLayout;
        ProgressBar recordLeftLoad;
    }

    static class HolderRecordRight {
        TextView chat_time, recordRightSendTime, recordRightLen, recordRightWidContr;
        ImageView recordRightProgress, recordRightStatus;
        RelativeLayout clickLayout;
    }

    static class HolderShareLeft {
        TextView chat_time, shareLeftName, shareLeftSubject, shareLeftCoutent, shareLeftTime;
        ImageView shareLeftIcon, shareLeftThumbnail;
        RelativeLayout clickLayout;
    }

    /**
     * The LinearLayout click field matches the cast in getHoldShareRight. If the view's type in
     * the layout changes without both being updated, the cast throws ClassCastException.
     */
    static class HolderShareRight {
        TextView chat_time, shareRightSubject, shareRightCoutent, shareRightTime;
        ImageView shareRightStatus, shareRightThumbnail;
        LinearLayout clickLayout;
    }
}
