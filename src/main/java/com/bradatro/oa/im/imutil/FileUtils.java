/*
 * Builds file paths in a fixed folder tree on external storage, formats byte counts, finds MIME
 * types and list icons, picks a free file name, reads the emoji list asset and turns bitmaps into
 * PNG bytes. Each creat* method joins the storage root with ROOT_NODE and one or two more nodes
 * from the constants below. It makes that folder with mkdirs when it is missing and returns a File
 * for the given name without creating the file. Any exception yields null. getMimeBgID relies on
 * getMimeType returning an empty string rather than null. The methods share no state and can be
 * called in any order.
 */
package com.bradatro.oa.im.imutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bradatro.oa.R;
import com.bradatro.oa.util.ToastUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/****************************************************
* introduction: 文件操作
 ****************************************************/
public class FileUtils {
	
	/**
	 * Node names are joined under the storage root by the creat* methods; renaming one changes
	 * where new files go, while files already written stay at the old path.
	 */
	public static final String PHOTO_NODE = "photo";				//线上根目录之下的节点
	public static final String ROOT_NODE = "pelmero";
	public static final String PHOTO_SYRENIA_NODE = "sign";
	public static final String PHOTO_SYRENIA_CARD = "card";
	public static final String FILE_NODE = "file";
	public static final String FILE_SYRENIA_NODE = "syrenia";
	public static final String FILE_SYRENIA_LECTURERACCESS_NODE = "lectur_access";
	
	//即时消息相关的目录结构
	public static final String FILE_IM_NODE = "Im";
	public static final String FILE_IM_RECEIVE_NODE = "receive"; 			//即时消息接收的文件夹
	public static final String FILE_IM_RECORD_NODE = "record"; 			//即时消息录制的文件夹
	public static final String PHOTO_IM_NODE = "Im";
	public static final String PHOTO_IM_SEND_NODE = "send"; 		//即使消息待发送的文件夹
	public static final String PHOTO_IM_ICON = "icon";
	public static final String PHOTO_IM_RECEIVE_NODE = "receive"; 		//即时消息接收的图片文件夹
	/**
	 * creatImRecordTime uses this under the file tree (pelmero/file/Im/recordTime), not under
	 * photo.
	 */
	public static final String PHOTO_IM_RECORDTIME= "recordTime";          //线下录音时长
	
	//日志存放路径
	public static final String LOG_NODE = "logcat";
	
	public static final String RECORD_END = "amr";
	public static final String RECORD_MIMTYPE = "audio/exsyschat";
	
	public static final String MIME_APK    = "application/vnd.android.package-archive";
	public static final String MIME_IMAGE  = "image/";
	public static final String MIME_DOC1   = "application/msword";		//*.doc
	public static final String MIME_DOC2   = "application/vnd.ms-works";
	public static final String MIME_XLC    = "application/vnd.ms-excel";
	public static final String MIME_PPT    = "application/vnd.ms-powerpoint";
	public static final String MIME_PDF    = "application/pdf";
	/**
	 * MIME_IMAGE and MIME_TEXT end in a slash and act as prefixes; getMimeBgID tests MIME_TEXT
	 * with startsWith, so text/plain and text/html both match.
	 */
	public static final String MIME_TEXT   = "text/";
	//检测是否有sd卡
	public static boolean isStorageCardRd(Context activity) {
		// Returns true only for MEDIA_MOUNTED; any other state, a read-only mount included, shows
		// a toast through the given context and returns false.
		boolean s = false;
		String message = Environment.getExternalStorageState();
		if (!message.equals(android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_sdcard_hasexc));
		} else {
			s = true;
		}
		return s;
	}
	
	// 统计文件大小
	public static String FormetFileSize(long fileS) {
		// The #.00 pattern always prints two decimals, so 512 gives 512.00B and 1536 gives 1.50KB
		// (1536 / 1024 = 1.5); each unit starts at 1024 times the one before.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		//如果为0直接返回初始值
		if (fileS == 0){
			return fileSizeString;
		}
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
	
	
	//获取下载的apk
	public static File creatApkFile(String fileName) {
		File file = null;
		try {
			// Writes pelmero and file as literals instead of ROOT_NODE and FILE_NODE, so renaming
			// those constants does not move this folder.
			String fileDirs = Environment.getExternalStorageDirectory() + File.separator
					+ "pelmero";
			File dir = new File(fileDirs, "file");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + File.separator + fileName);
		} catch (Exception e) {
			// An exception before the assignment returns the still-null file instead of throwing,
			// so callers must check for null.
			return file;
		} 
		return file;
	}
	
	
	/**
	 * Same pattern as creatApkFile, under pelmero/file/syrenia/lectur_access. Exceptions are swallowed
	 * and give a null result, so the declared throws never applies.
	 */
	public static File creatSyreniaLecturerAccessFile(String fileTime)throws Exception{
		File file = null;
		try {
			String fileDirs = Environment.getExternalStorageDirectory() + File.separator
					+ ROOT_NODE + File.separator + FILE_NODE + File.separator
					+ FILE_SYRENIA_NODE;
			File dir = new File(fileDirs, FILE_SYRENIA_LECTURERACCESS_NODE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + File.separator  + fileTime);
		} catch (Exception e) {
			return file;
		} 
		return file; 
	}
	

	public static File creatImPhotoSendFile(String time) throws Exception {
		File file = null;
		try {
			// Folder: pelmero/photo/Im/send.
			String fileDirs = Environment.getExternalStorageDirectory()
					+ File.separator + ROOT_NODE + File.separator + PHOTO_NODE
					+ File.separator + PHOTO_IM_NODE;
			File dir = new File(fileDirs, PHOTO_IM_SEND_NODE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + File.separator  + time);
		} catch (Exception e) {
			return file;
		}
		return file;
	}
	
	public static File creatImPhotoReceiveFile(String time) throws Exception {
		File file = null;
		try {
			// Folder: pelmero/photo/Im/receive, beside send and icon.
			String fileDirs = Environment.getExternalStorageDirectory()
					+ File.separator + ROOT_NODE + File.separator + PHOTO_NODE
					+ File.separator + PHOTO_IM_NODE;
			File dir = new File(fileDirs, PHOTO_IM_RECEIVE_NODE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + File.separator + time);
		} catch (Exception e) {
			return file;
		}
		return file;
	}
	
	public static File creatSignPhotoFile(String time) throws Exception {
		File file = null;
		try {
			// Folder: pelmero/photo/sign.
			String fileDirs = Environment.getExternalStorageDirectory()
					+ File.separator + ROOT_NODE + File.separator + PHOTO_NODE;
			File dir = new File(fileDirs, PHOTO_SYRENIA_NODE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + File.separator  + time);
		} catch (Exception e) {
			return file;
		}
		return file;
	}
	
	public static File creatSignCardFile(String time) throws Exception {
		File file = null;
		try {
			// Folder: pelmero/photo/card.
			String fileDirs = Environment.getExternalStorageDirectory()
					+ File.separator + ROOT_NODE + File.separator + PHOTO_NODE;
			File dir = new File(fileDirs, PHOTO_SYRENIA_CARD);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + File.separator  + time);
		} catch (Exception e) {
			return file;
		}
		return file;
	}
	
	public static File creatImPhotoIcon(String time) throws Exception {
		File file = null;
		try {
			// Folder: pelmero/photo/Im/icon.
			String fileDirs = Environment.getExternalStorageDirectory()
					+ File.separator + ROOT_NODE + File.separator + PHOTO_NODE
					+ File.separator + PHOTO_IM_NODE;
			File dir = new File(fileDirs, PHOTO_IM_ICON);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + File.separator  + time);
		} catch (Exception e) {
			return file;
		}
		return file;
	}
	public static File creatImRecordTime(String time)throws Exception{
		File file=null;
		try {
			String fileDirs=Environment.getExternalStorageDirectory()
					+ File.separator + ROOT_NODE
					+ File.separator + FILE_NODE
					+ File.separator+FILE_IM_NODE;
			File dir=new File(fileDirs,PHOTO_IM_RECORDTIME);
			if(!dir.exists()){
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + File.separator  + time);
		}catch (Exception e){
			return  file;
		}
		return  file;
	}

	public static File creatLogCat(String time) throws Exception{
		File file=null;
		try {
			// Log files sit one level below the root, in pelmero/logcat.
			String fileDirs=Environment.getExternalStorageDirectory()
					+ File.separator + ROOT_NODE;
			File dir=new File(fileDirs,LOG_NODE);
			if(!dir.exists()){
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + File.separator  + time);
		}catch (Exception e){
			return  file;
		}
		return  file;
	}
	
	public static File creatImFileReceiveFile(String fileName) throws Exception {
		File file = null;
		try {
			// Folder: pelmero/file/Im/receive; getAbsoluteFile concatenates to the same text as
			// getAbsolutePath.
			String fileDirs = Environment.getExternalStorageDirectory()
					+ File.separator + ROOT_NODE + File.separator + FILE_NODE
					+ File.separator + FILE_IM_NODE;
			
			File dir = new File(fileDirs, FILE_IM_RECEIVE_NODE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsoluteFile() + File.separator + fileName);
		} catch (Exception e) {
			return file;
		}
		return file;
	}
	
	public static File creatImRecord(String fileName) throws Exception {
		File file = null;
		try {
			// Folder: pelmero/file/Im/record.
			String fileDirs = Environment.getExternalStorageDirectory()
					+ File.separator + ROOT_NODE + File.separator + FILE_NODE
					+ File.separator + FILE_IM_NODE;
			
			File dir = new File(fileDirs, FILE_IM_RECORD_NODE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsoluteFile() + File.separator + fileName);
		} catch (Exception e) {
			return file;
		}
		return file;
	}
	
	
	public static String getMimeType(final File file) {
        String mimeType = "";
        try {
			// Tries the JDK file-name map on the full path first, then falls back to MimeTypeMap
			// using the extension from getFileExtensionFromUrl.
			FileNameMap fnm = URLConnection.getFileNameMap();
			mimeType = fnm.getContentTypeFor(file.getAbsolutePath());
			if (TextUtils.isEmpty(mimeType)) {
				String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Turns null into an empty string on every path, including after an exception.
			mimeType = TextUtils.isEmpty(mimeType) ? "" : mimeType;
		}
        return mimeType;
    }
	
	//图片获取mimeType
	public static int getMimeBgID(final File file) {
		// The unknown-file icon is the default, so an empty type and image types both end up with
		// it.
		int cron = R.drawable.filelist_unknowfile;
		String mimeType = getMimeType(file);
		if (null != mimeType) {
			try {
				// Text types match by prefix, while the others must equal a constant exactly; both
				// Word constants share the doc icon.
				if (mimeType.startsWith(MIME_TEXT)) {
					cron = R.drawable.filelist_txt;
				} else if (mimeType.equals(MIME_DOC1) || mimeType.equals(MIME_DOC2)) {
					cron = R.drawable.filelist_doc;
				} else if (mimeType.equals(MIME_XLC)) {
					cron = R.drawable.filelist_exl;
				} else if (mimeType.equals(MIME_PPT)) {
					cron = R.drawable.filelist_ppt;
				} else if (mimeType.equals(MIME_PDF)) {
					cron = R.drawable.filelist_pdf;
				} else if(mimeType.equals(MIME_APK)){
					cron = R.drawable.filelist_apk;
				} else {
					cron = R.drawable.filelist_unknowfile;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cron;
	}

	//获取一个完整不重复的filename
	public static File getUniqueFilename(File f) throws Exception{
		// A path that does not exist is returned unchanged.
		try {
			if (f.exists()) {
				String filepath = f.getAbsolutePath();
				String raw;
				String extension = "";
				// Splits at the last dot of the absolute path, so /x/a.txt gives raw /x/a and
				// extension .txt; with no dot the extension stays empty.
				if (filepath.indexOf(".") < 0) {
					raw = filepath;	
				} else {
					raw = filepath.substring(0, filepath.lastIndexOf("."));
					extension = filepath.substring(filepath.lastIndexOf("."), filepath.length());
				}
				String full = raw + extension;
				raw +=  "_";
				int iteration = 1;
				Random randomGenerator = new Random();
				// ridx takes nine values (1, 10, ..., 10^8) and each gets nine tries, so at most
				// 81 names are checked.
				for (int ridx = 1; ridx < 1000000000; ridx *= 10) {
					for (int idx = 0; idx < 9; idx++) {
						full = raw + iteration + extension;
						File testFile = new File(full);
						
							boolean fileCreated = testFile.exists();
							if (!fileCreated) {
								return testFile;
							}
						// nextInt(1) is 0, so the first nine tries are a_1 to a_9; later rounds
						// step by a random 1 to ridx, spreading the search wider.
						iteration += randomGenerator.nextInt(ridx) + 1;
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when all 81 candidates exist or an exception is caught; in those cases the
		// existing file itself comes back.
		return f;
	}
	
	//获取表情文件
	public static List<String> getEmojiFile(Context context){
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			// One trimmed entry per line in file order; blank lines become empty strings.
			InputStream in = context.getResources().getAssets().open("syrenia_emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str.trim());
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			// Any I/O error, such as a missing asset, gives null rather than a partial list.
			list = null;
		}
		return list;
	}
	
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The bitmap is compressed before it can be recycled, so the bytes stay valid, but the
		// caller must not use bmp after passing needRecycle true.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
