/*
 * Fills ImageViews with small previews of record time files, fetching missing thumbnails from the
 * file transfer service. getSnapshot shows the default image, then the local thumbnail if its file
 * exists, or else calls down when the file has a file id. down uses the ImageView tag, holding the
 * file id string, both to skip repeat requests and to check in the callback that the view still
 * shows the same file. On success the bytes are written to a new file, and the path is set on
 * timeFile, shown if the tag still matches and stored in the content provider row with the same
 * id.
 */
package com.bradatro.oa.im.photomanage.recordtimeimgload;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.bradatro.oa.provider.RecordTimeFile;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.widget.NoScrollGridAdapter;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.CommandCallback;
import com.bradatro.platform.service.FailureCallback;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.UUID;

public class RecordTimeSnapshot {
    /**
     * The activity supplies resources, the roster lookup, service invocation and the content
     * resolver for every call.
     */
    private Activity activity;

    public static RecordTimeSnapshot newInstance(Activity activity) {
        return new RecordTimeSnapshot(activity);
    }

    private RecordTimeSnapshot(Activity activity) {
        this.activity = activity;
    }

    public void getSnapshot(ImageView imageView, RecordTimeFile timeFile) {
        try {
            // The default image is set first, so a reused view never keeps another file's picture
            // while a thumbnail loads or when neither path succeeds.
            Bitmap defaut = BitmapFactory.decodeResource(activity.getResources(), R.drawable.chat_item_photo_default);//默认图片
            imageView.setImageBitmap(defaut);
            if(!TextUtils.isEmpty(timeFile.getThumbnailPath())){
                File file = new File(timeFile.getThumbnailPath());
                if(file != null && file.exists()){
                    Bitmap bitmap = BitmapCache.createImageThumbnail(timeFile.getThumbnailPath(),1024 * 64,true);
                    // Clearing the tag means a reply still pending for an earlier file no longer
                    // matches, so it cannot overwrite this local thumbnail.
                    imageView.setTag(null);
                    imageView.setImageBitmap(bitmap);
                }else{
                    if(timeFile.getFileId() != null){
                        down(imageView,timeFile);
                    }
                }
            }else{
                if(timeFile.getFileId() != null){
                    down(imageView,timeFile);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void down(final ImageView imageView,final RecordTimeFile timeFile) {
        // The request is skipped when the tag already equals this file id, for example when the
        // same view is bound again before the reply. The cast assumes any tag set on the view is a
        // String.
        if (imageView.getTag() == null
                ||
                !((String) imageView.getTag()).equals(timeFile.getFileId().toString())) {
            imageView.setTag(timeFile.getFileId().toString());
            // Request a thumbnail of the file from the file transfer service
            Command cmd = new Command();
            cmd.setCommandType(0);
            cmd.setFrom(new PeerId(RosterService.newInstance(activity).getMyImNumber()));
            cmd.setTo(new PeerId("", "filetransfer"));
            cmd.setCommandId(501);
            cmd.setStringAttribute(1, timeFile.getFileId().toString());
            cmd.setIntAttribute(2, NoScrollGridAdapter.getPicWidth(activity));

            ServiceInvokers invokers = new ServiceInvokers();
            invokers.invokeStream(activity, cmd, null, new CommandCallback() {
                @Override
                public void onResult(Command result) {
                    // Results with command type 2 are dropped without touching the view.
                    if (result.getCommandType() == 2) {
                        return;
                    }

                    String error = result.getStringAttribute(1);
                    byte[] pic = result.getByteArrayAttribute(1);

                    // A non-empty string attribute 1, or a null or empty byte array, ends the
                    // callback, and the view keeps the default image.
                    if (!TextUtils.isEmpty(error) || pic == null || pic.length <= 0) {
                        return;
                    }

                    try{
                        // A random name gives each fetched thumbnail its own file.
                        File file = FileUtils.creatImRecordTime(UUID.randomUUID().toString());
                        String photoUrl = BitmapUtil.saveSignBitmap(file.getAbsolutePath(), pic);
                        if(!TextUtils.isEmpty(photoUrl)){
                            timeFile.setThumbnailPath(photoUrl);
                            // The view may have been rebound while the request ran. If a view sent
                            // for file A now carries tag "B", A's bitmap is not shown, but A's
                            // path is still saved to its row.
                            if (imageView.getTag() != null) {
                                String tag = ((String) imageView.getTag());
                                if (tag.equals(timeFile.getFileId().toString())) {
                                    File f = new File(timeFile.getThumbnailPath());
                                    if (f != null && f.exists()) {
                                        Bitmap bitmap = BitmapCache.createImageThumbnail(photoUrl,1024 * 64,false);
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            }

                            //保存到本地库中
                            ContentValues values = new ContentValues();
                            if(!TextUtils.isEmpty(photoUrl)){
                                values.put("thumbnailPath", photoUrl);
                            }

                            // The row whose id equals timeFile's id gets the new thumbnailPath, so
                            // a later getSnapshot finds the local file without another request.
                            activity.getContentResolver().update(RecordTimeFile.CONTENT_URI,values, CursorUtil.getWhere("id",String.valueOf(timeFile.getId())),null);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    // Failures are only printed; the view keeps the default image and its tag.
                    throwable.printStackTrace();
                }
            });
        }
    }

}
