/*
 * Shows one image identified by file IDs. The original file is fetched through the connection of
 * the application's IM service on a background thread and decoded; when that gives no bitmap, the
 * thumbnail file is fetched and drawn instead. onCreate reads the three IDs that newInstance put
 * into the arguments, onCreateView shows a placeholder with a spinner, and onActivityCreated
 * starts the load. The bitmap field is written by the loader thread, read by the UI-thread
 * callback and recycled in onDestroy. Tapping the photo finishes the host activity, and a long
 * press on a loaded image offers to copy its file into the file service's folder.
 */
package com.eltetec.utils.album.showimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.ImSimpleDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 根据文件ID显示图片，原图加载失败时显示缩略图.
 */
class ImageFileIdFragment extends Fragment {
    /**
     * ID of the original image; when non-empty it must parse with UUID.fromString.
     */
    private String fileId;
    /**
     * ID of the thumbnail, used only when the original gives no bitmap; it follows the same UUID
     * rule as fileId.
     */
    private String thumbFileId;
    private EltetecApplication application;
    private Activity activity;
    private ProgressBar loading;
    /**
     * Decoded original image; null here after loading selects the thumbnail branch.
     */
    private Bitmap bitmap = null;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    /**
     * Name for a saved copy; when empty, the copy is named after the fetched file with ".jpg"
     * appended.
     */
    private String fileName;

    /**
     * Factory method for ImageFileIdFragment.
     *
     * @param thumbFileId id of the thumbnail file
     * @param fileId id of the original image file
     * @param fileName name used when saving the image
     * @return a new instance of ImageFileIdFragment
     */
    public static ImageFileIdFragment newInstance(String thumbFileId, String fileId, String fileName) {
        ImageFileIdFragment f = new ImageFileIdFragment();

        // The values are Strings stored with putSerializable, so onCreate can read them back with
        // getString under the same keys.
        Bundle args = new Bundle();
        args.putSerializable("fileId", fileId);
        args.putSerializable("thumbFileId", thumbFileId);
        args.putSerializable("fileName", fileName);
        f.setArguments(args);
        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The cast assumes the application object is a EltetecApplication; any other application
        // class fails here with ClassCastException.
        application = (EltetecApplication) getActivity().getApplicationContext();
        // Without arguments all three IDs stay null, which sends onActivityCreated into the
        // placeholder branch.
        thumbFileId = getArguments() != null ? getArguments().getString("thumbFileId") : null;
        fileId = getArguments() != null ? getArguments().getString("fileId") : null;
        fileName = getArguments()!=null?getArguments().getString("fileName"):null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		try {
			// Skips a null or already recycled bitmap, and the catch swallows any failure so
			// destruction is not interrupted.
			if (bitmap!=null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
		}
	}

    // 在onCreate之后调用，准备UI
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        try {
            mImageView = (ImageView) v.findViewById(R.id.image);
            loading = (ProgressBar) v.findViewById(R.id.loading);
            // Tapping anywhere on the photo closes the host activity; later steps replace this
            // attacher with a new one that keeps the same tap behaviour.
            mAttacher = new PhotoViewAttacher(mImageView);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {
                    getActivity().finish();
                }
            });
            // The placeholder and spinner stay until the loader's UI callback hides the spinner.
            mImageView.setImageResource(R.drawable.pictures_no);
            loading.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // With both IDs empty there is nothing to fetch, so the placeholder is decoded into
            // bitmap, the spinner is hidden and a load-failure toast is shown, all on the UI
            // thread.
            if (TextUtils.isEmpty(fileId) && TextUtils.isEmpty(thumbFileId)) {
                mAttacher = new PhotoViewAttacher(mImageView);
                mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View arg0, float arg1, float arg2) {
                        getActivity().finish();
                    }
                });
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pictures_no);
                Log.d("Feng","@@@");
                if (null != bitmap) {
                    mImageView.setImageBitmap(bitmap);
                    loading.setVisibility(View.GONE);
                    ToastUtil.showToast(activity, "加载图片失败");
                }
            } else {
                // Fetching and decoding run off the UI thread, and only view changes are posted
                // back through runOnUiThread.
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        try {
                            File originalFile = null;
                            // An IOException leaves originalFile null; an ID that is not a UUID
                            // throws IllegalArgumentException instead, which reaches the outer
                            // catch of run, so no UI callback runs and the spinner stays visible.
                            try {
                                // 只有缩略图ID时直接走缩略图分支
                                originalFile = TextUtils.isEmpty(fileId) ? null : application.getImService().getConnection()
                                        .createImFileInputStream(UUID.fromString(fileId));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Copied into a final local so the anonymous listeners below can
                            // capture it.
                            final File file = originalFile;

                            if (null == file) {
                                bitmap = null;
                            } else {
                                // A null result from BitmapUtil, called with the limit 1 * 1024 *
                                // 1024 = 1048576, counts as a failed original and leads to the
                                // thumbnail fetch below.
                                bitmap = BitmapUtil.createImageThumbnail(file.getAbsolutePath(), 1 * 1024 * 1024, false);
                            }

                            File fetchedThumb = null;
                            // The thumbnail is fetched only when the original gave no bitmap and a
                            // thumbnail ID exists; otherwise thumbFile stays null.
                            if (null == bitmap && !TextUtils.isEmpty(thumbFileId)) {
                                try {
                                    fetchedThumb = application.getImService().getConnection()
                                            .createImFileInputStream(UUID.fromString(thumbFileId));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            final File thumbFile = fetchedThumb;

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mAttacher = new PhotoViewAttacher(mImageView);
                                    mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                        @Override
                                        public void onPhotoTap(View arg0, float arg1, float arg2) {
                                            getActivity().finish();
                                        }
                                    });
                                    loading.setVisibility(View.GONE);
                                    // A non-null bitmap means the original decoded, and the save
                                    // action then copies that original file rather than the
                                    // bitmap.
                                    if (null != bitmap) {
                                        mImageView.setImageBitmap(bitmap);
                                        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                                            @Override
                                            public boolean onLongClick(View view) {
                                                List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
                                                items.add(new ImSimpleDialog.Item("保存图片到手机", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // fileName is used when non-empty; otherwise the
                                                        // fetched file's name gets ".jpg" appended, so a
                                                        // file named abc is saved as abc.jpg.
                                                        File targetFile = application.getFileService().createH5FilePath(TextUtils.isEmpty(fileName) ? file.getName() + ".jpg" : fileName);
                                                        FileUtils.copyFile(file, targetFile);
                                                        ToastUtil.showToast(application, "文件已保存至szjg/file/文件夹下");
                                                    }
                                                }));

                                                new ImSimpleDialog(getActivity()).createItems(items).showD();
                                                // Returning false reports the long click as not
                                                // consumed.
                                                return false;
                                            }
                                        });

                                    } else {
                                        // The original image failed, so the thumbnail fetched by
                                        // the background thread is tried next.
                                        ToastUtil.showToast(activity, "加载原图失败");

                                        if (!TextUtils.isEmpty(thumbFileId)) {
                                            try {
                                                final File file = thumbFile;
                                                if (file != null) {
                                                    // createFromPath returns null when the file cannot
                                                    // be decoded; the placeholder from onCreateView then
                                                    // stays and no long-press action is set.
                                                    Drawable d = Drawable.createFromPath(file.getAbsolutePath());
                                                    if (d != null) {
                                                        mImageView.setImageDrawable(d);
                                                        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                                                            @Override
                                                            public boolean onLongClick(View view) {
                                                                List<ImSimpleDialog.Item> items = new ArrayList<ImSimpleDialog.Item>();
                                                                items.add(new ImSimpleDialog.Item("保存图片到手机", new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // Same naming rule as for the original, applied to
                                                                        // the thumbnail file.
                                                                        File targetFile = application.getFileService().createH5FilePath(TextUtils.isEmpty(fileName) ? file.getName() + ".jpg" : fileName);
                                                                        FileUtils.copyFile(file, targetFile);
                                                                        ToastUtil.showToast(application, "文件已保存至szjg/file/文件夹下");
                                                                    }
                                                                }));

                                                                new ImSimpleDialog(getActivity()).createItems(items).showD();
                                                                return false;
                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                // As a daemon thread it does not keep the JVM alive.
                thread.setDaemon(true);
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
