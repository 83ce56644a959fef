/*
 * Shows one record time image full-screen in a zoomable view, fetching the full file when it is
 * not on the device. onCreate reads the file from the arguments and looks up any pending transfer
 * by its saved download session id. onActivityCreated then shows the local file, or a thumbnail
 * with progress while a transfer is still running, or hands off to fileNotExist, which may start a
 * new download. While resumed the fragment is registered as a file transfer listener, and
 * currentFile filters events so only this image's transfer updates the view or shows a toast.
 */
package com.bradatro.oa.im.photomanage.recordtimeimgload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bradatro.oa.R;
import com.bradatro.oa.enums.RecordTimeType;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.RecordTimeService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.MessageSendStatusEnum;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.bradatro.oa.im.photomanage.BitmapCache;
import com.bradatro.oa.provider.RecordTimeFile;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows a single record time image, downloading the full image if it is not available locally.
 */
public class ImageDetailFragment extends Fragment implements FileTransferHandler {
    /**
     * Comes from the arguments; downLoad writes its filePath and downLoadSessionId, and
     * currentFile compares against its id and session id.
     */
    private RecordTimeFile timeFile;
    private ProgressBar progressBar;
    private PhotoViewAttacher mAttacher;
    private ImageView mImageView;
    /**
     * Stays null when there is no saved session id or the lookup throws; only fileDownloading
     * reads it.
     */
    private PendTransferFile pendTransferFile;


    /**
     * Factory method to generate a new instance of the fragment for a record time file.
     *
     * @param timeFile The record time file to show
     * @return A new instance of ImageDetailFragment with the file in its arguments
     */
    public static ImageDetailFragment newInstance(RecordTimeFile timeFile) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        // The file is stored as a Serializable under key "url", the same key onCreate reads back.
        args.putSerializable("url", timeFile);
        f.setArguments(args);

        return f;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public ImageDetailFragment() {
    }

    /**
     * Reads the record time file from the arguments and looks up its pending download, if any.
     * Use the factory method {@link ImageDetailFragment#newInstance(RecordTimeFile file)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timeFile = getArguments() != null ? (RecordTimeFile)
                getArguments().getSerializable("url") : null;


        // A session id exists only when an earlier downLoad saved one, for example when the viewer
        // is reopened while that download runs.
        if (timeFile != null && timeFile.getDownLoadSessionId() != null) {
            try {
                pendTransferFile = PendTransferFile.getPendTransferFile(getActivity(), CursorUtil.getWhere("sessionId", timeFile.getDownLoadSessionId().toString()));
            } catch (Exception ex) {
                // A failed lookup leaves pendTransferFile null, so fileDownloading returns false
                // and onActivityCreated may start another download.
                ex.printStackTrace();
            }
        }
    }

    /**
     * True only for a pending row whose status string equals the name of Sending or init; any
     * other status makes onActivityCreated fall through to fileNotExist.
     */
    private boolean fileDownloading() {
        return pendTransferFile != null
                &&
                (
                        pendTransferFile.getTransferStatuse().equals(MessageSendStatusEnum.Sending.name())
                                ||
                                pendTransferFile.getTransferStatuse().equals(MessageSendStatusEnum.init.name())
                );
    }


    /**
     * Inflate a layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher
                .setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                    @Override
                    public void onPhotoTap(View arg0, float arg1, float arg2) {
                        // Tapping the photo closes the host activity instead of only dismissing
                        // this fragment.
                        getActivity().finish();
                    }
                });
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Bitmap bitmap;
            // There are three cases. A set path to an existing file shows the full image with
            // progress hidden. A set path to a missing file while a transfer is still Sending or
            // init shows the thumbnail or default image with progress visible and starts nothing
            // new. An empty path, or a missing file with no running transfer, goes to
            // fileNotExist.
            if(!TextUtils.isEmpty(timeFile.getFilePath())){
                File file = new File(timeFile.getFilePath());
                if(file != null && file.exists()){//加载成功后
                    bitmap = BitmapCache.createImageThumbnail(file.getAbsolutePath(), 1024 * 1024,false);
                    mImageView.setImageBitmap(bitmap);

                    progressBar.setVisibility(View.GONE);
                }else{
                    if(fileDownloading()){
                        bitmap = null;
                        if(!TextUtils.isEmpty(timeFile.getThumbnailPath())){
                            // The thumbnail is decoded with 1024 * 64 = 65536 where the full image
                            // uses 1024 * 1024 = 1048576; a missing or undecodable thumbnail falls
                            // back to the default drawable.
                            bitmap = BitmapCache.createImageThumbnail(timeFile.getThumbnailPath(), 1024 * 64,true);
                        }
                        if(bitmap == null){
                            bitmap  = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chat_item_photo_default);//默认图片
                        }
                        mImageView.setImageBitmap(bitmap);

                        progressBar.setVisibility(View.VISIBLE);

                    }else{//重新下载
                        fileNotExist(timeFile);
                    }
                }
            }else{
                fileNotExist(timeFile);
            }
        } catch (Exception ex) {
            // Any decode or lookup failure is only printed, and the view keeps whatever bitmap was
            // already set.
            ex.printStackTrace();
        }
    }

    private void fileNotExist(RecordTimeFile timeFile) throws Exception{
        // A file that was never uploaded cannot be fetched, so only the default image is shown and
        // progress is hidden. Otherwise a placeholder is shown and a download starts. Exceptions
        // propagate to the catch in onActivityCreated.
        if (!timeFile.isFileUploaded()) {//未上传成功
                Bitmap defaut = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chat_item_photo_default);//未上传成功
                mImageView.setImageBitmap(defaut);

                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);

                Bitmap bitmap = null;
                if(!TextUtils.isEmpty(timeFile.getThumbnailPath())){
                    bitmap = BitmapCache.createImageThumbnail(timeFile.getThumbnailPath(),1024 * 64,true);
                }
                if(bitmap == null){
                    bitmap  = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chat_item_photo_default);//默认图片
                }
                mImageView.setImageBitmap(bitmap);

                downLoad();
            }
    }

    private void downLoad() {
        try {
            File file = FileUtils.getUniqueFilename(FileUtils.creatImRecordTime(timeFile.getFileName()));
            // The local path is fixed before the request is made. On a later open the path is then
            // non-empty, and the file's existence decides between showing it and checking the
            // transfer.
            timeFile.setFilePath(file.getAbsolutePath());
            PeerId target = new PeerId("", "");
            PeerId to = new PeerId(String.valueOf(timeFile.getId()), "personal");
            UUID sessionId = ServiceUtils.receiveFileMessage(getActivity(), UUID.randomUUID(), target, timeFile.getFileId(), timeFile.getFileName(), timeFile.getFileSize(), RecordTimeType.IMAGE.name(), file);
            // The pending row is saved under the returned session id with status Sending, so a
            // later onCreate can find it and fileDownloading treats it as running.
            PendTransferFile.savePendTransferFileFRecordFile(getActivity(), to, target, timeFile, RecordTimeType.IMAGE.name(), sessionId, file, MessageSendStatusEnum.Sending.toString(), FileTransferInfo.FileTransferWay.Incoming);
            // currentFile matches incoming events against this session id, so it must be set
            // before any event for the transfer is handled. updateSessionId then persists it for
            // later opens.
            timeFile.setDownLoadSessionId(sessionId);
            progressBar.setVisibility(View.VISIBLE);

            RecordTimeService.newInstance(getActivity()).updateSessionId(timeFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events that arrive while the fragment is paused are not delivered to it.
        ServiceUtils.addFileTransferListener(getActivity(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //Stop listening to file transfer events.
        ServiceUtils.removeFileTransferListener(getActivity(), this);
    }

    @Override
    public void onComplete(FileTransferInfo fileTransferInfo) {
        if (currentFile(fileTransferInfo)) {
            try {
                progressBar.setVisibility(View.GONE);
                String where = "sessionId =\"" + fileTransferInfo.getSessionId().toString() + "\" ";
                // The final path is read from the pending row for the event's session rather than
                // from timeFile.
                PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(getActivity(), where);
                if (!TextUtils.isEmpty(pendTransferFile.getFilePath())) {
                    File file = new File(pendTransferFile.getFilePath());
                    if (file.exists()) {
                        Bitmap bitmap = BitmapCache.createImageThumbnail(file.getAbsolutePath(), 1024 * 1024,false);
                        // After the new bitmap arrives, a fresh attacher is built with the same
                        // tap-to-close behaviour.
                        mAttacher = new PhotoViewAttacher(mImageView);
                        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                            @Override
                            public void onPhotoTap(View view, float v, float v1) {
                                getActivity().finish();
                            }
                        });
                        mImageView.setImageBitmap(bitmap);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(FileTransferInfo fileTransferInfo) {

    }

    @Override
    public void onData(FileTransferInfo fileTransferInfo, long size, long l1) {

    }

    @Override
    public void onError(FileTransferInfo fileTransferInfo) {
        if (currentFile(fileTransferInfo)) {
            progressBar.setVisibility(View.GONE);
            // The failure toast appears only for this image's transfer, and progress is hidden
            // first.
            ToastUtil.showToast(getActivity(), 0, getResources().getString(R.string.toast_hand_fail));
        }
    }

    private boolean currentFile(FileTransferInfo fileTransferInfo) {
        boolean handler = false;
        try {
            String where = "sessionId =\"" + fileTransferInfo.getSessionId().toString() + "\" ";
            PendTransferFile pendTransferFile = PendTransferFile.getPendTransferFile(getActivity(), where);
            // This is a match only when the row found by the event's session id has a msg id equal
            // to timeFile's id and a session id equal to timeFile's download session id. For
            // example, with timeFile id 42 and session S, an event for S whose row has msg id "42"
            // matches. An event for another image's session is ignored.
            if (timeFile != null && timeFile.getRecordId() != null && String.valueOf(timeFile.getId()).equals(pendTransferFile.getMsgId()) && timeFile.getDownLoadSessionId().toString().equals(pendTransferFile.getSessionId().toString())) {
                handler = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Returning from finally turns any exception, such as a missing row or a timeFile
            // without a session id, into false.
            return handler;
        }
    }
}
