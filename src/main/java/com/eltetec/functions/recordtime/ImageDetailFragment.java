/*
 * Shows one record image full screen with pinch zoom and closes the host activity on a tap.
 * setView picks a path: a complete local file is decoded at once; a record with a server file id
 * that is flagged uploaded shows its thumbnail and either waits on a running download or starts
 * one; anything else gets the default picture. Download results reach this fragment through a
 * FileDownloadListener registered with the shared RECORDTIME_DOWNLOAD executor, and onDestroy
 * removes it. The record's path, status and session id are saved before a download starts, so a
 * record that carries them takes the waiting path.
 */
package com.eltetec.functions.recordtime;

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

import com.eltetec.entity.RecordTimeFile;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.filedownload.FileDownloadListener;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;

import java.io.File;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 展示单张记录图片，本地不存在时启动下载
 */
public class ImageDetailFragment extends Fragment implements FileDownloadListener {

    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private RecordTimeFile timeFile;
    private ProgressBar progressBar;
    private EltetecApplication application;
    /**
     * Set only when this fragment registers with the download executor; onDestroy removes exactly
     * this wrapped instance.
     */
    private FileDownloadListener doanloadListener;

    /**
     * The whole record, not a URL, is stored under the key "url", which onCreate reads back.
     */
    public static ImageDetailFragment newInstance(RecordTimeFile timeFile) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putSerializable("url", timeFile);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (EltetecApplication) getActivity().getApplication();
        // Without arguments timeFile stays null, and setView then throws on its first access;
        // onActivityCreated catches and logs that, leaving the layout as inflated.
        timeFile = getArguments() != null ? (RecordTimeFile) getArguments().getSerializable("url") : null;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // 页面销毁时释放下载监听
        if(doanloadListener != null)
        {
            // Only a registered listener is removed, so it stops receiving callbacks
            // after this fragment is gone.
            TimeFileDownloadJobExecutor downloadJobExecutor = (TimeFileDownloadJobExecutor) application.getJobManager()
                    .getJobExecutor("RECORDTIME_DOWNLOAD");
            downloadJobExecutor.removeFileDownloadListener(doanloadListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);

        mImageView = (ImageView) v.findViewById(R.id.image);
        // The attacher adds zoom and pan to the image view; a tap on the photo finishes the host
        // activity.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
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
            setView();
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * A local copy counts only if the path is set, the file exists and its length equals the
     * recorded size; a partial file of 400 of 1000 bytes fails this check and goes to the download
     * path.
     */
    private boolean validLocalFile() {
        if (!TextUtils.isEmpty(timeFile.getFilePath())) {
            File file = new File(timeFile.getFilePath());
            if (file != null && file.exists() && file.length() == timeFile.getFileSize()) {
                return true;
            }
        }
        return false;
    }

    private void setView() throws Exception {
        if (validLocalFile()) {// 本地图片已经存在，直接展示
            Bitmap bitmap = BitmapUtil.createImageThumbnail(timeFile.getFilePath(), 1048576, false);
            // 加载本地图片
            mImageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        } else {// 本地图片不存在，需要从服务器下载
            // Downloading needs a server file id and the uploaded flag; without both only the
            // default picture can be shown.
            if ((timeFile.getFileId() != null) && (timeFile.getFileUploaded() == true)) {
                // A session id and an unfinished status mean a download is already running, so
                // only the thumbnail and progress show. A listener is registered in this case, so
                // this fragment still gets the finish callback.
                if ((timeFile.getDownLoadSessionId()!=null) && (timeFile.getStatuse() != null) && (timeFile.getStatuse() != RecordFileStatuse.finish)) {
					/*
					 * 之前已经启动了下载，但未下载完成。
					 * 不再次启动下载，等待下载完成通知
					 */
                    // 显示缩略图
                    Bitmap bitmap = null;
                    if (!TextUtils.isEmpty(timeFile.getThumbnailPath())) {
                        // A thumbnail that is missing or that decodes to null falls back to the
                        // default drawable below.
                        bitmap = BitmapUtil.createImageThumbnail(timeFile.getThumbnailPath(), 65536, true);
                    }
                    if (bitmap == null) {
                        // 加载缩略图默认图片
                        bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chat_item_photo_default);
                    }
                    mImageView.setImageBitmap(bitmap);
                    // 显示进度条
                    progressBar.setVisibility(View.VISIBLE);
                    TimeFileDownloadJobExecutor downloadJobExecutor = (TimeFileDownloadJobExecutor) application
                            .getJobManager().getJobExecutor("RECORDTIME_DOWNLOAD");
                    // The executor receives the wrapper, not this fragment, so the same wrapper is
                    // kept in doanloadListener for removal in onDestroy.
                    doanloadListener = UIListenerWrapper.wrap(FileDownloadListener.class, this);
                    downloadJobExecutor.addFileDownloadListener(doanloadListener);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // 先设置缩略图
                    Bitmap bitmap = null;
                    if (!TextUtils.isEmpty(timeFile.getThumbnailPath())) {
                        bitmap = BitmapUtil.createImageThumbnail(timeFile.getThumbnailPath(), 65536, true);
                    }
                    if (bitmap == null) {
                        // 加载缩略图默认图片
                        bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chat_item_photo_default);
                    }
                    // 加载缩略图
                    mImageView.setImageBitmap(bitmap);
                    // 再启动下载
                    downLoad();
                }
            } else {// 缩略图和原图均不存在，设置默认图片
                // 加载默认图片
                Bitmap defaut = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.chat_item_photo_default);
                mImageView.setImageBitmap(defaut);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // 启动文件下载
    private void downLoad() {
        try {
			/*
			 * 创建下载文件存储路径
			 */
            String fileName = timeFile.getFileName();
            // The target file comes from the record's file name and is then made unique, so an
            // existing file with that name is not overwritten.
            File mediaFile = application.getFileService().creatImRecordTime(fileName);
            // 取一个不冲突的文件名
            File downloadFile = FileUtils.getUniqueFilename(mediaFile);
            // Path, sending status and a fresh session id are saved through the entity manager
            // before the download starts; a record carrying a session id and a status other than
            // finish takes the waiting branch in setView.
            timeFile.setFilePath(downloadFile.getAbsolutePath());
            // 更新状态为发送中
            timeFile.setStatuse(RecordFileStatuse.sending);
            UUID downloadSeesinId = UUID.randomUUID();
            timeFile.setDownLoadSessionId(downloadSeesinId.toString());
            application.getEntityManager().update(timeFile);
            // 启动带下载监听的文件下载
            RecordTimeService.getInstance(getActivity()).downloadFile(timeFile.getId(), timeFile.getFileId(), timeFile.getFilePath(),
                    downloadSeesinId);
			/*
			 * 注册文件下载监听
			 */
            TimeFileDownloadJobExecutor downloadJobExecutor = (TimeFileDownloadJobExecutor) application
                    .getJobManager().getJobExecutor("RECORDTIME_DOWNLOAD");
            // Registration follows the download request; a failure anywhere above is logged and
            // leaves the thumbnail and progress bar showing.
            doanloadListener = UIListenerWrapper.wrap(FileDownloadListener.class, this);
            downloadJobExecutor.addFileDownloadListener(doanloadListener);

        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * 文件下载完成回调
     *
     * @param filePath
     *            文件路径
     */
    @Override
    public void fileDownloadFinish(String id, String filePath) {
        // The executor is shared, so callbacks for other records arrive too; only the one whose id
        // matches this record is handled.
        if (timeFile.getId().toString().equals(id)) {
            try {
                progressBar.setVisibility(View.GONE);
                // The progress bar is hidden first, so an empty path or a missing file leaves the
                // thumbnail shown without a spinner.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        // The full image is decoded, then a new attacher with the same
                        // tap-to-close listener is made before the image replaces the thumbnail.
                        Bitmap bitmap = BitmapUtil.createImageThumbnail(file.getAbsolutePath(), 1048576,
                                false);
                        // 重新创建缩放器并设置点击监听
                        mAttacher = new PhotoViewAttacher(mImageView);
                        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                            @Override
                            public void onPhotoTap(View view, float x, float y) {
                                getActivity().finish();
                            }
                        });
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 文件下载失败回调
     */
    @Override
    public void fileDownloadError(String id) {
        // On failure for this record the spinner is hidden and a toast is shown, while the
        // thumbnail stays.
        if (timeFile.getId().toString().equals(id)) {
            progressBar.setVisibility(View.GONE);
            // 提示用户下载失败
            ToastUtil.showToast(getActivity(), 0, getResources().getString(R.string.toast_hand_fail));
        }
    }
}
