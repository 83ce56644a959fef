/*
 * Shows function tiles in a grid, with each icon loaded from a web app's folder, a bundled
 * drawable or a drawable named by the item. Icons are tinted with the app color, or greyed with a
 * downloading overlay while a web app is downloading. The constructor registers a UI-thread
 * wrapper of this adapter with the APP_DOWNLOAD_JOB executor, so finish redraws the grid when a
 * download ends. removeAppDownloadListener must be called to unregister that same wrapper. Drag
 * support moves items inside the shared list and records which position is hidden.
 */
package com.eltetec.widgets.viewadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.eltetec.db.PersistException;
import com.eltetec.entity.WebApp;
import com.eltetec.entity.WebAppId;
import com.eltetec.functions.FunctionItem;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.AppDownloadJobExecutor;
import com.eltetec.services.webapp.AppDownloadListener;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.io.File;
import java.util.List;

public class FunctionAdapter extends AbstractAdapter<FunctionItem> implements AppDownloadListener {

    private List<FunctionItem> mDatas;
    private EltetecApplication application;
    /**
     * Set by hideView and swapView and reset to -1 by showHideView, each followed by a redraw.
     */
    private int hidePosition = -1;
    private int color_2;
    /**
     * The wrapper, not this object, is what gets registered, so it must be kept to remove it
     * later.
     */
    private AppDownloadListener appDownloadListener;
    public FunctionAdapter(Context context, List<FunctionItem> datas) {
        super(context, datas, R.layout.function_fragment_item);
        mDatas = datas;
        color_2 = context.getResources().getColor(R.color.app_color);
        // 创建APP下载监听的UI线程关联对象
        appDownloadListener = UIListenerWrapper.wrap(AppDownloadListener.class, this);
        application = (EltetecApplication) context.getApplicationContext();
        // The cast assumes the executor registered as APP_DOWNLOAD_JOB is an
        // AppDownloadJobExecutor.
        AppDownloadJobExecutor appDownloadJobExecutor = (AppDownloadJobExecutor) application.getJobManager().getJobExecutor("APP_DOWNLOAD_JOB");
        appDownloadJobExecutor.addAppDownloadListener(appDownloadListener);
    }

    public void removeAppDownloadListener(){
        AppDownloadJobExecutor appDownloadJobExecutor = (AppDownloadJobExecutor) application.getJobManager().getJobExecutor("APP_DOWNLOAD_JOB");
        appDownloadJobExecutor.removeAppDownloadListener(appDownloadListener);
    }

    @Override
    public void convert(BaseViewHolder holder, final FunctionItem functionItem, int position) {
        LinearLayout downloadingView = holder.getView(R.id.download_app);
        // The overlay is reset for every bind, because recycled rows may still show it from
        // another item.
        downloadingView.setVisibility(View.GONE);
        if (functionItem.getWebAppId() != null) {
            String imageFile;
            if (functionItem.isDevApp()) {
                // Dev apps are identified by a String id and production apps by a WebAppId, so the
                // cast depends on isDevApp.
                imageFile = application.getWebAppService().getDevAppRoot((String) functionItem.getWebAppId()) + File.separator + functionItem.getIcon();
            } else {
                imageFile = application.getWebAppService().getProdAppRoot((WebAppId) functionItem.getWebAppId()) + File.separator + functionItem.getIcon();
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With source density 160 and the device dpi as target, BitmapFactory scales the file.
            // For example, a 48-pixel icon decodes to 144 pixels on a 480 dpi device.
            opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            opts.inTargetDensity = (mContext.getResources().getDisplayMetrics().densityDpi);
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile, opts);
            if (bitmap == null) {
                // A missing or unreadable icon file falls back to the daily_paper drawable, so
                // bitmap is non-null from here on.
                bitmap = BitmapFactory.decodeResource(application.getResources(), R.drawable.daily_paper);
            }
            try {
                if (functionItem.getWebAppId() instanceof WebAppId) {
                    // Only production apps are checked for an active download, through the entity
                    // manager; if the lookup throws PersistException, the icon stays untinted.
                    WebApp webApp = application.getEntityManager().get(WebApp.class, (WebAppId) functionItem.getWebAppId());
                    if (webApp != null && webApp.getDownloading()) {
                        downloadingView.setVisibility(View.VISIBLE);
                        holder.setText(R.id.download_app_msg, "下载中…");
                        // Greyed icon plus overlay while downloading; if grey returns null, the
                        // original bitmap is kept.
                        Bitmap gry = BitmapUtil.grey(bitmap);
                        if (gry != null) {
                            bitmap = gry;
                        }
                    } else {
                        Bitmap gry = BitmapUtil.createAppColorBitmap(bitmap, color_2);
                        if (gry != null) {
                            bitmap = gry;
                        }
                    }
                } else {
                    Bitmap gry = BitmapUtil.createAppColorBitmap(bitmap, color_2);
                    if (gry != null) {
                        bitmap = gry;
                    }
                }
            } catch (PersistException e) {
                e.printStackTrace();
            }
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            drawable.setTargetDensity(mContext.getResources().getDisplayMetrics());
            holder.setImageBitmapDrable(R.id.img_app_icon, drawable);
        } else {
            // Apps without a web app id use a tinted built-in web app icon, falling back to the
            // plain drawable when tinting returns null.
            if (functionItem.isInterEntApp()) {
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.functio_webapp);
                Bitmap bitmap = BitmapUtil.createAppColorBitmap(bmp, color_2);
                if (bitmap != null) {
                    holder.setImageBitmap(R.id.img_app_icon, bitmap);
                } else {
                    holder.setImageResource(R.id.img_app_icon, R.drawable.functio_webapp);
                }
            } else {
                holder.setImageBitmap(R.id.img_app_icon, toImageId(functionItem.getIcon()));
            }
        }
        holder.setText(R.id.txt_app_name, functionItem.getName());
    }

    // 按名称反射查找drawable资源并着色，找不到时使用默认图标
    private Bitmap toImageId(String icon) {
        Bitmap bmp;
        try {
            // The icon string must be a field name of R.drawable; a name with no such field, such
            // as a typo, raises NoSuchFieldException and yields the tinted unknown-file icon.
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.class.getDeclaredField(icon)
                    .getInt(R.drawable.class));
            bmp = BitmapUtil.createAppColorBitmap(bmp, color_2);
        } catch (IllegalAccessException e) {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.filelist_unknowfile);
            bmp = BitmapUtil.createAppColorBitmap(bmp, color_2);
        } catch (NoSuchFieldException e) {
            bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.filelist_unknowfile);
            bmp = BitmapUtil.createAppColorBitmap(bmp, color_2);
        }
        return bmp;
    }


    @Override
    public void finish(WebAppId id) {
        notifyDataSetChanged();
    }

    @Override
    public void fial(WebAppId id) {

    }

    public void hideView(int pos){
        // Stores the position to hide and redraws.
        hidePosition = pos;
        notifyDataSetChanged();
    }


    /**
     * 显示放下的item
     */
    public void showHideView() {
        hidePosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 交换条目
     */
    public void swapView(int draggedPos, int destPos) {
        // getItem(draggedPos) is read before the list shifts. Moving down from 1 to 3 adds a copy
        // at 4 and removes index 1, so the item lands at 3. Moving up from 3 to 1 adds at 1, which
        // pushes the original to 4, and removes index 4.
        if (draggedPos < destPos) {
            mDatas.add(destPos + 1, getItem(draggedPos));
            mDatas.remove(draggedPos);
        } else if (draggedPos > destPos) {
            mDatas.add(destPos, getItem(draggedPos));
            mDatas.remove(draggedPos + 1);
        }
        // The destination becomes the hidden position, so the dragged item's new slot is marked
        // until showHideView resets it.
        hidePosition = destPos;
        notifyDataSetChanged();
    }
}
