/*
 * Sends a business card photo to a remote recognition service and returns the parsed vCard plus an
 * image taken from the reply. cardDecode runs the work on an AsyncTask: it shows a progress
 * dialog, checks the IM connection, compresses the photo to a new file, builds the query string
 * and calls uploadForm. It then hands the result or the error to a BCRCloudBack on the UI thread.
 * uploadForm posts the file as multipart form data and splits the reply into vCard text and
 * trailing image bytes. The private helpers flatten lists of vCard properties into
 * newline-separated strings.
 */
package com.eltetec.services.bcrservice;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.eltetec.client.ImException;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BitmapUtil;
import com.eltetec.widgets.ImProgressDialog;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Organization;
import ezvcard.property.Telephone;
import ezvcard.property.TextProperty;
import ezvcard.property.Title;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BCRService {

	private  String requestURL2BCR_VCF2 = "http://bcr2.intsig.net/BCRService/BCR_VCF2?";
	private  String requestURL2BCR_Crop = "http://bcr2.intsig.net/BCRService/BCR_Crop?";
	/**
	 * Separates the parts of the multipart body; it must not occur inside the uploaded file bytes.
	 */
	private static final String BOUNDARY = "eltetec_BCRService_boundary"; // 边界标识
	
	/**
	 * Static, so the values set by the latest cardDecode call are shared by every instance and
	 * read when the query string is built.
	 */
	private static String PIN = "";
	private static String user = "";
	private static String pass = "";
	private static String lang = "7";
	
	private  String TAG = "BCRService";
	private EltetecApplication application;
	private Context context;

	
	/**
	 * Creates a new instance on every call; nothing is cached.
	 */
	public static BCRService getInstance(Context context){
		BCRService service = new BCRService(context);
		return service;
	}
	
	public BCRService(Context context) {
		this.context = context;
		application = (EltetecApplication) context.getApplicationContext();
	}

	/**
	 * Returns at once; bcrCloudBack later receives exactly one of fail or success.
	 */
	public void cardDecode(final String imgPath,final String deviceID, final BCRCloudBack bcrCloudBack){
		PIN = deviceID;
		user = "bcr-user@mail.example";
		pass = "YOUR_BCR_PASSWORD";
		AsyncTask asyncTask = new AsyncTask(){
			ImProgressDialog imProgressDialog;
			Exception exception = null;
			BCRCloudResultInfo info = null;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				imProgressDialog = new ImProgressDialog(context,
						context.getResources().getString(R.string.card_decode));
				imProgressDialog
						.setCanceledOnTouchOutside(false);
				imProgressDialog.show();
			}
			
			@Override
			protected Object doInBackground(Object[] params) {
				try{
				// Without a live IM connection no request is sent, and this message becomes the
				// reported failure.
				if (!application.getImService().isConnected()) {
					exception = new ImException(context.getResources().getString(
							R.string.scan_card_fail_notconnect));
				}else{		
					File file = new File(imgPath);
					if(file.exists()){
						// The compressed copy, not the original photo, is what gets uploaded, and
						// the size parameter is the copy's length in bytes.
						String tem = application.getFileService()
								.creatImPhotoSendFile(
										new SimpleDateFormat(
												"yyyyMMdd_HHmmss").format(new Date())+ ".jpg").getAbsolutePath();
						BitmapUtil.compressFileToFile(file, new File(tem), 800, 1024*1024);
						File fileTAG = new File(tem);
						requestURL2BCR_Crop = requestURL2BCR_Crop+"PIN="+PIN+"&user="+user+"&pass="+pass+"&lang="+lang+"&size="+fileTAG.length();
						info = uploadForm(fileTAG,requestURL2BCR_Crop);
					}
				}
				}catch(Exception e){
					exception = e;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				try{
					// A missing photo file leaves both info and exception null; that case is
					// reported as a generic scan failure.
					if(exception == null && info == null){
						exception = new ImException(context.getResources().getString(
								R.string.scan_card_fail));
					}
					if(exception != null){
						bcrCloudBack.fail(exception);
					}else{
						bcrCloudBack.success(info);
					}
				}finally{
					// The dialog is dismissed even if the callback throws.
					imProgressDialog.dismissD();
				}
			}
		};
		asyncTask.execute();
	}
	
	/**
	 * 图片识别并转换成VCF格式文件   主要方法*/
	public BCRCloudResultInfo  uploadForm(File uploadFile,String requestURL2BCR) throws IOException {
		// A blocking network call that must not run on the UI thread. Returns null for an empty
		// URL, otherwise an info object whose fields are set only on a 200 response.
		URL url ;
		BCRCloudResultInfo bcrInfo = null;		
		if(TextUtils.isEmpty(requestURL2BCR)){
			return bcrInfo;
		}else{
			bcrInfo = new BCRCloudResultInfo();
		}
		
		try {
			url = new URL(requestURL2BCR);	
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true); // 允许输出
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8"); // 设置请求参数编码格式
			// 设置请求头
			conn.setRequestProperty(
							"Content-Type",
							 "multipart/form-data; boundary=" + BOUNDARY);
			
			
			OutputStream out = new DataOutputStream(conn.getOutputStream());
			// 上传文件 
			/* 分割数据的定义 */
			StringBuffer sb = new StringBuffer();
			// A part starts with two dashes plus the boundary, and its headers end with a blank
			// line before the raw file bytes.
			sb.append("--"); // 必须多两道线
			sb.append(BOUNDARY + "\r\n");
			sb.append( "Content-Disposition: form-data; name=\"upfile\"; filename=\"" 
							       +uploadFile.getName() + "\"\r\n");
			sb.append( "Content-type: application/octet-stream\r\n");
			sb.append( "Content-Transfer-Encoding: binary\r\n\r\n");
			out.write(sb.toString().getBytes()); 					// 写入输出流
			
		    byte[] bytes = new byte[4096];
		    // 获取文件,输入
			FileInputStream inputStream = new FileInputStream(uploadFile);
			int len = 0;
			while((len = inputStream.read(bytes)) != -1)
			// 将该文件的内容写入输出流,输出	
			{
				out.write(bytes, 0, len);
			}						
			
			// 数据结束标志
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
			// The closing delimiter written just before this adds two trailing dashes after the
			// boundary to end the body; flushing and closing send the request before the status is
			// read.
			out.flush();
			out.close();
			inputStream.close();

				//验证响应码
				if (200 == conn.getResponseCode()) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					String path = application.getFileService().creatImPhotoSendFile(new SimpleDateFormat(
							"yyyyMMdd_HHmmss").format(new Date())+ "result.jpg").getAbsolutePath();
				    //文件路径
					FileOutputStream fos = new FileOutputStream(path);	
					//获取数据流
					BufferedInputStream headinfo = new BufferedInputStream(conn.getInputStream());
					// The whole reply is buffered because it is read twice: once as text for the
					// vCard, and once as bytes for the image that follows it.
					ByteArrayOutputStream bostotal = new ByteArrayOutputStream();
					byte[] buttotal = new byte[4096];
					int ilen = 0;
					while((ilen = headinfo.read(buttotal)) != -1)
					{
						bostotal.write(buttotal, 0, ilen);
					}
					bostotal.flush();
					headinfo.close();
					//把流解析VCF并返回
					BufferedReader input = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bostotal.toByteArray())));
					StringBuffer strBuffer = new StringBuffer();
					// Lines are collected up to and including END:VCARD; each line gets \r\n back,
					// since readLine drops the terminator.
					while(true)
					{
						String strTemp = input.readLine();
						if(strTemp == null)
							break;
						strBuffer.append(strTemp).append("\r\n");
						if(strBuffer.toString().contains("END:VCARD"))
							break;
					}
					// Only the first card in the text is kept.
					VCard vcard = Ezvcard.parse(strBuffer.toString()).first();
					bcrInfo.setvCard(vcard);
					input.close();
					
					//把文件写出来
					byte[] buttmp = new byte[2048];
					BufferedInputStream bisbody = new BufferedInputStream(new ByteArrayInputStream(bostotal.toByteArray()));
					// Skipping the vCard text's byte length leaves the remaining bytes, which are
					// saved as the result image. The offset matches only when the reply's lines
					// end in \r\n and the text re-encodes to the same bytes.
					bisbody.skip(strBuffer.toString().getBytes().length );
					int bodylen = 0;
					while((bodylen = bisbody.read(buttmp)) != -1)
					{
						fos.write(buttmp, 0, bodylen);
						bos.write(buttmp, 0, bodylen);
					}
					fos.flush();
					fos.close();
					bos.flush();
					bos.close();
					bisbody.close();
					bostotal.close();
					bcrInfo.setResultCardPath(path);
				}else {
					// Any other status is only logged, so the returned info has neither a vCard
					// nor an image path.
					Log.d(TAG,"total:-----------0");   // 上传失败
			   }
		} catch (Exception e) {
			e.printStackTrace();
			// Other exceptions are wrapped, so callers only need to handle IOException.
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new IOException(e);
		}
		return bcrInfo;
	}

	/**
	 * Joins the telephone texts starting from the second entry and skips empty ones. A newline
	 * follows only the entry at index 1 when more come after, so A, B, C, D give B, a newline,
	 * then CD.
	 */
	private String getTelPhone(List<Telephone> list) {
		if (list == null && list.size() > 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 1; i < list.size(); i++) {
			String s = list.get(i).getText();
			if (!TextUtils.isEmpty(s)) {
				builder.append(s);
				if (i == 1 && list.size() > 1 && i < list.size() - 1) {
					builder.append("\n");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Applies the same joining rule as getTelPhone to text property values.
	 */
	private String getValue(List<TextProperty> list) {
		if (list == null && list.size() > 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 1; i < list.size(); i++) {
			String s = list.get(i).getValue();
			if (!TextUtils.isEmpty(s)) {
				builder.append(s);
				if (i == 1 && list.size() > 1 && i < list.size() - 1) {
					builder.append("\n");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Joins all titles; only the first one is followed by a newline, and only when more follow, so
	 * A, B, C give A, a newline, then BC.
	 */
	private String getDuty(List<Title> list) {
		if (list == null && list.size() > 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).getValue();
			if (!TextUtils.isEmpty(s)) {
				builder.append(s);
				if (i == 0 && list.size() > 1 && i < list.size() - 1) {
					builder.append("\n");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Builds each entry from locality followed by street address, then joins them with the same
	 * rule as getDuty.
	 */
	private String getADD(List<Address> list) {
		if (list == null && list.size() > 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i).getLocality() + list.get(i).getStreetAddress();
			if (!TextUtils.isEmpty(s)) {
				builder.append(s);
				if (i == 0 && list.size() > 1 && i < list.size() - 1) {
					builder.append("\n");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Returns the first non-empty first value among the organizations, skipping entries with no
	 * values; gives an empty string if none is found.
	 */
	private String getCompany(List<Organization> list) {
		if (list == null && list.size() > 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getValues() == null || list.get(i).getValues().size() == 0) {
				continue;
			}
			String s = list.get(i).getValues().get(0);
			if (!TextUtils.isEmpty(s)) {
				builder.append(s);
				break;
			}
		}
		return builder.toString();
	}

	/**
	 * A null list gives an empty string; otherwise the same joining rule as getDuty applies.
	 */
	private String list2String(List<String> list) {
		if (list == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			String s = list.get(i);
			if (!TextUtils.isEmpty(s)) {
				builder.append(s);
				if (i == 0 && list.size() > 1 && i < list.size() - 1) {
					builder.append("\n");
				}
			}
		}
		return builder.toString();
	}

}
