/*
 * Shows an image field that can only be viewed; getValue always returns null. Given a CtImage with
 * a file id, it asks the file-transfer peer for a thumbnail and shows it. Tapping the image then
 * downloads the full file and opens it in the image viewer. Any other value hides both the image
 * and its text. A placeholder bitmap is shown until a thumbnail arrives.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.chat.bpmchat.ui.model.CtImage;
import com.eltetec.chat.ctchat.CtFileDownloadDialog;
import com.eltetec.res.R;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ImageEditorObject extends AbstractEditorObject {
    /**
     * This field shadows the inherited editView and holds the same view, assigned in the
     * constructor.
     */
    private View editView;
    private ImageView imageView;
    private Bitmap defaultBitmap;
    private boolean downSnapshotImg=false;

    public ImageEditorObject(String bindField, View view, View labelView,
            View editView, Boolean isNullable) {
        super(bindField, view, labelView, editView, isNullable);
        this.editView=editView;
        defaultBitmap = BitmapFactory.decodeResource(
                getContext().getResources(), R.drawable.chat_item_photo_default);
        // The edit view must contain a view with id ct_image, or the next line throws on a null
        // view.
        imageView = (ImageView) editView.findViewById(R.id.ct_image);
        imageView.setImageBitmap(defaultBitmap);
    }

    @Override
    public void setValue(Object value) {
        if(value!=null&&value instanceof CtImage){
            final CtImage ctImage=(CtImage)value;
            TextView txt = (TextView) editView.findViewById(R.id.ct_hand_txt);
            // With an empty file id, a not-found message is shown, no thumbnail is requested, and
            // no tap handler is set.
            if (TextUtils.isEmpty(ctImage.getFileId())) {
                txt.setText("找不到图片");
            } else {
                downSnapshotImg(ctImage.getFileId());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                        // Each tap downloads to a new file with a random UUID name, so repeated
                        // taps never reuse an earlier download.
                        File f = application.getFileService().creatImFileReceiveFile(
                                UUID.randomUUID().toString());
                        new CtFileDownloadDialog(getContext(), ctImage.getFileId(),
                                f.getAbsolutePath(), new CtFileDownloadDialog.CtFileDownload() {
                                    @Override
                                    public void finishDownload(final String filePath) {
                                      // The viewer opens only when a path came back and the file
                                      // exists on disk.
                                      if (filePath != null && new File(filePath).exists()) {
                                          ArrayList<String> l = new ArrayList<String>();
                                          l.add(filePath);
                                          // The list holds only the downloaded path, so index 0
                                          // selects it.
                                          ShowImgUtil.show(getContext(), 0, l);
                                      }
                                    }
                                }).showD();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else{
            imageView.setVisibility(View.GONE);
            TextView txt = (TextView) editView.findViewById(R.id.ct_hand_txt);
            txt.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getValue() {
        return null;
    }
    
    public void downSnapshotImg( final String fileId) {
        // The flag turns true only after a thumbnail arrives. Until then, each setValue sends a
        // new request. After that, later calls send none, even for a different file id.
        if (!downSnapshotImg) {
            Command cmd = new Command();
            cmd.setCommandType(0);
            // The request goes from the user's own IM number to the filetransfer peer. String
            // attribute 1 carries the file id, and int attribute 2 carries the PxUtil.dip2px value
            // for 66 on this device.
            cmd.setFrom(new PeerId(application.getContactService().getMyImNumber()));
            cmd.setTo(new PeerId("", "filetransfer"));
            cmd.setCommandId(501);
            cmd.setStringAttribute(1, fileId);
            cmd.setIntAttribute(2, PxUtil.dip2px(getContext(), 66));
            Invoke invoke = new Invoke(getContext(), null);
            invoke.getStreamCommandInvokeTask(new SuccessCallback<Command>() {
                @Override
                public void onResult(Command result) {
                    // command type 2 marks an error response
                    if (result.getCommandType() != 2) {
                        String error = result.getStringAttribute(1);
                        byte[] picBytes = result.getByteArrayAttribute(1);
                        // A thumbnail is drawn only when the error string is empty and the byte
                        // array is non-empty. Otherwise the placeholder stays and the flag stays
                        // false.
                        if (TextUtils.isEmpty(error) && picBytes != null && picBytes.length > 0) {
                            try {
                                // The flag is set before decoding, so a decode exception still
                                // blocks later thumbnail requests.
                                downSnapshotImg = true;
                                Bitmap bitmap = BitmapUtil.createImageThumbnail(picBytes, true );
                                imageView.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                }
            }).executeTask(cmd);
        }
    }


}
