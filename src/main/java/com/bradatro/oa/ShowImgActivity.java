/*
 * Shows a contact's avatar for the IM number passed in the "imNumber" extra. A thumbnail from the
 * ImIcon provider's photoUrl, or the default drawable, is shown at once. When the provider row has
 * a non-empty locCrc, a background thread asks the server for the full image and waits for the
 * reply carrying the same command id. A reply other than type 2 has its bytes saved to a local
 * file and handed to ShowImgUtil, and this activity closes. Otherwise a failure toast appears.
 */
package com.bradatro.oa;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imiconmanage.IconCash;
import com.bradatro.oa.im.improvider.ImIcon;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.im.imutil.FileUtils;
import com.eltetec.utils.album.showimage.ShowImgUtil;
import com.bradatro.oa.im.photomanage.ZoomImageView;
import com.eltetec.utils.BitmapUtil;
import com.bradatro.oa.util.ToastUtil;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Packet;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.ArrayList;

/**
 * 显示图片
 * */
public class ShowImgActivity extends BaseActivity {
	
	private ZoomImageView zoomImageView;
	//正在加载动画
	private ProgressBar progressBar;
	/**
	 * The IM number from the intent; it keys both provider queries and the download request.
	 */
	private String imNumber ;
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_showimg);
			
			// Without the imNumber extra, the user sees a failure toast and finish is requested.
			if (!getIntent().hasExtra("imNumber")){
				ToastUtil.showToast(ShowImgActivity.this, 0, getResources().getString(R.string.toast_hand_fail));
		    	finish();
	        }
			
			progressBar = (ProgressBar)findViewById(R.id.progressBar);
			imNumber = getIntent().getStringExtra("imNumber");
			zoomImageView = (ZoomImageView)findViewById(R.id.zoom_image_view);
			// The thumbnail goes up first, so the screen has an image while the full one
			// downloads.
			setMinBg();
			
			// Only a provider row with a non-empty locCrc triggers the download and shows the
			// progress bar.
			if(hasIcon()){
				progressBar.setVisibility(View.VISIBLE);
				//下载大图
				downLoadMaxIcon();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks only at the first row matching imNumber. Because the return sits in finally, an
	 * exception yields whatever isIcon holds at that point instead of propagating.
	 */
	private boolean hasIcon() {
		Boolean isIcon = false;
		Cursor cursor = null;
		try{
			  cursor = getContentResolver().query(ImIcon.CONTENT_URI, null, CursorUtil.getWhere("imNumber", imNumber), null,null);
	          if (cursor != null) {
	        	  if(cursor.moveToNext()){
	        		  if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("locCrc")))){
	        			  isIcon = true;
		              }
	        	  }
	          }
	          CursorUtil.close(cursor);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			return isIcon;
		}
	}
	
	/**
     * 设置缩略图图片
     */
    @SuppressWarnings("deprecation")
	private void setMinBg() {
    	Bitmap bitmap = null;
    	Cursor cursor = null;
        try{
            // The photoUrl of the first matching row is made into a thumbnail, passing 1024*1024
            // (1,048,576) as the limit argument.
            cursor = getContentResolver().query(ImIcon.CONTENT_URI, null, CursorUtil.getWhere("imNumber", imNumber), null,null); 
            if (cursor != null) {
                if(cursor.moveToNext()){
                    String filePath = cursor.getString(cursor.getColumnIndex("photoUrl"));
                    if (!TextUtils.isEmpty(filePath)){
                        bitmap = IconCash.createImageThumbnail(filePath, 1024*1024);
                    }
                } 
            }
            CursorUtil.close(cursor);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Falls back to the icon_default drawable when no row, no path or an error left bitmap
            // null. If even that decode throws, no image is set.
            if(bitmap==null) {
                try{
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default);
                }catch (Exception e1){
                    e1.printStackTrace();
                    return;
                } 
            }
            try{
                zoomImageView.setImageBitmap(bitmap);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
	
	public void downLoadMaxIcon() {
		Thread thread = new Thread() {
	        public void run() {
		        Command revCmd = null;
		        Boolean flag = false;
		        try {
		            OaApplication application = (OaApplication)getApplication();
		            // The request is command type 0 with id 104, sent from the user's own IM
		            // number to the "accounts" peer, with the wanted imNumber as string attribute
		            // 1.
		            Command cmd = new Command();
		            cmd.setCommandType(0);
		            cmd.setCommandId(104);
		            cmd.setFrom(new PeerId(RosterService.newInstance(ShowImgActivity.this).getMyImNumber()));
		            cmd.setTo(new PeerId("", "accounts"));
		            cmd.setStringAttribute(1, imNumber);
		            revCmd = (Command) ServiceUtils.getServiceHandler(ShowImgActivity.this).getConnection().sendPacketAndWait(cmd, new PacketFilter(){
						@Override
						public boolean accept(Packet packet) {
							// Only a Command whose id equals the request's id is accepted, so
							// other packets on the shared connection do not end the wait. The wait
							// lasts up to 50*1000 ms (50 s).
							if (packet instanceof com.syrenia.im.protocol.packet.Command){
								com.syrenia.im.protocol.packet.Command temp = (com.syrenia.im.protocol.packet.Command)packet;
								return temp.getId().equals(cmd.getId());
						    }
						    return false;
						}
		        	},50*1000L);
		            // A type 2 reply returns early with flag still false, so the finally block
		            // shows the failure toast. Exceptions, including a wait that ends without a
		            // reply, end the same way.
		            if (revCmd.getCommandType() == 2) {
		                return;
		            }
		            flag = true;
		        } catch (Exception e) {
		            e.printStackTrace();
		        }finally{
		        	// flag is set only after revCmd was read, so here the reply exists and
		        	// attribute 1 holds the image bytes.
		        	if(flag==true){
		                final byte[] bb = revCmd.getByteArrayAttribute(1);
		                runOnUiThread(new Runnable() {
		                	@Override
		                	public void run() {
		                		try {
		                			//大图保存地址
		                			File creatImIcon = FileUtils.creatImPhotoIcon(imNumber+"big");
	                                String localUrl = BitmapUtil.saveSignBitmap(creatImIcon.getAbsolutePath(), bb);
	                                ArrayList<String> urls = new ArrayList<String>();
	                                urls.add(localUrl);
	                                progressBar.setVisibility(View.GONE);
	                                ShowImgUtil.show(ShowImgActivity.this, 0, urls);
	                                finish();
		                        } catch (Exception e1) {
	                                e1.printStackTrace();
		                        }
		                	}
	                    });
		        	}else{
		        		// 图片下载失败
		                runOnUiThread(new Runnable() {
		                    @Override
		                	public void run() {
		                    	 ToastUtil.showToast(ShowImgActivity.this, 0, "图片下载失败");
		                    }
		                });
		        	}
		        }
	        }
	    };
	    thread.setDaemon(true);
	    thread.start();
	}
}
