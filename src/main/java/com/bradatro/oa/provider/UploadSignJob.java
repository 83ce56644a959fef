/*
 * Uploads a sign record in up to three steps chosen by its state. First an RPC sends the
 * coordinates, remark and time. Then the photo goes out as a file transfer. Last, an RPC links the
 * remote record to the transferred file. Each step that succeeds advances the state, writes the
 * record back through udate and broadcasts a list refresh, so one execute can run all three blocks
 * in order, and a restored job resumes at the first unfinished step. A connection timeout during
 * an RPC becomes ConnectionBrokenException, while other failures mark the record as error and end
 * the job.
 */
package com.bradatro.oa.provider;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.im.imconnectionservice.SyreniaServiceHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferHandler;
import com.bradatro.oa.im.imconnectionservice.FileTransferInfo;
import com.bradatro.oa.im.imconnectionservice.MsgEventService;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imenum.ImSignStateEnum;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.ConcurrentEvent;
import com.bradatro.platform.job.AbstractPooledJob;
import com.bradatro.platform.job.ConnectionBrokenException;
import com.bradatro.platform.job.FatalJobException;
import com.syrenia.im.client.ConnectionTimeoutException;
import com.syrenia.im.client.ImException;
import com.syrenia.im.protocol.packet.PeerId;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UploadSignJob extends AbstractPooledJob {

	private ImSign imSign = new ImSign();

	public ImSign getImSign() {
		return imSign;
	}

	public void setImSign(ImSign imSign) {
		this.imSign = imSign;
	}

	@Override
	public boolean isComplete() {
		// A null record needs no further work. So does a record in finish or error state, and
		// error is terminal, so a failed sign is not retried by this job.
		return (imSign == null) || (imSign.getState() == ImSignStateEnum.finish) || (imSign.getState() == ImSignStateEnum.error);
	}

	@Override
	public void saveState(Map<String, Object> state) {
		// Only the local row id is kept; every other field is read again from the table on
		// restore.
		state.put("id", imSign.getId());
	}

	@Override
	public void restoreState(Map<String, Object> state) {
		// The saved id must be present, because unboxing a missing value throws before the try. If
		// no row matches, imSign keeps the empty ImSign created with the field.
		long id = (Long)state.get("id");
		try{
			Cursor cursor = context.getContentResolver().query(ImSign.CONTENT_URI, null, CursorUtil.getWhere("_id",String.valueOf(id)), null,null);		    	
	    	if(cursor!=null&&cursor.moveToNext()){
	    		imSign = ImSign.getImSign(cursor);
	    	 }   
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void execute() throws FatalJobException, ConnectionBrokenException {
		//先上传坐标
		if (imSign.getState() == ImSignStateEnum.init){
			try{
				final SyreniaServiceHandler serviceHandler = ServiceUtils.getServiceHandler(context);
				// Coordinates are stored as integers scaled by one million, so 31230416 is sent as
				// "31.230416". Latitude goes out as x and longitude as y.
				String result = serviceHandler.rpcCall("signWithoutPhotoOffline",
						JsonAnalysis.toJsonObject("x",Double.toString(imSign.getLatitude()/1E6),"y",Double.toString(imSign.getLongitude()/1E6),"remark",imSign.getRemark(),"time",DateUtil.dateToString(imSign.getTime())).toString());
				JSONObject ret = new JSONObject(result);
				// The reply carries a success flag, an errors string on failure and, under
				// messages, the server's remark and remote id.
				if(!ret.getBoolean("success")){
					// This exception is caught by the generic catch below, so it too passes
					// through fireError and sets the error state.
					throw new FatalJobException(ret.getString("errors"));
				}
				JSONObject retValues=ret.getJSONObject("messages");
				imSign.setRemark(retValues.getString("remark"));
				imSign.setRemoteId(retValues.getLong("id"));
				imSign.setState(ImSignStateEnum.finish_load_coord);
				// The file session id is created here and persisted with the record. The photo
				// transfer and the finishSign call therefore use the same id, even after a
				// restore.
				imSign.setFileSessionId(UUID.randomUUID());
				imSign.udate(context);
				updateView();
				Log.d("syrenia_log", "finish_load_coord");
			}catch(ConnectionTimeoutException e){
				throw new ConnectionBrokenException(e.getMessage(), e);
			}catch(ImException e){
				fireError(new FatalJobException(e.getMessage(), e));
			}catch(Exception e){
				fireError(new FatalJobException(e.getMessage(), e));
			}		
		}

		//上传照片
		if (imSign.getState() == ImSignStateEnum.finish_load_coord){
			final OaApplication app = (OaApplication)context.getApplicationContext();
			// The listener sets this event from whichever of the error, cancel or complete
			// callbacks fires, and event.get below reads that outcome.
			final ConcurrentEvent<Boolean> event = new ConcurrentEvent<Boolean>();
			final FileTransferHandler listener = new FileTransferHandler() {
				@Override
				public void onData(FileTransferInfo info, long byteTransferred, long byteAvailable) {}

				@Override
				public void onError(FileTransferInfo info) {
					event.set(false);
				}

				@Override
				public void onCancel(FileTransferInfo info) {
					event.set(false);
				}

				@Override
				public void onComplete(FileTransferInfo info) {
					event.set(true);
				}
			};
			// The listener is registered before sendFile, so a completion that arrives early is
			// still recorded. It is removed on a send failure and in the finally below.
			MsgEventService.newInstance(context).addFileTransferListener(listener);
			try{
				// The photo is sent to the peer "sign" in the company account domain, under the
				// record's file session id.
				app.getService().sendFile(imSign.getFileSessionId(), new PeerId("sign",app.getCompanyAccountMgr().getCompanyAccountDomain()), new PeerId("",""), new File(imSign.getPicPath()),false);
			}catch(Exception e){
				MsgEventService.newInstance(context).removeFileTransferListener(listener);
				fireError(new FatalJobException(e.getMessage(), e));
			}
			
			try{
				Boolean r = event.get();
				// A false result from error or cancel throws here, which the catch below wraps
				// again after the state is already set to error.
				if (!r){
					fireError(new FatalJobException("Error on transfer sign photo"));
				}
				imSign.setState(ImSignStateEnum.finish_load_pic);
				imSign.udate(context);
				updateView();
				Log.d("syrenia_log", "finish_load_pic");
			}catch(Exception e){
				fireError(new FatalJobException(e.getMessage(), e));
			}finally{
				MsgEventService.newInstance(context).removeFileTransferListener(listener);	
			}
		}
		
		if (imSign.getState() == ImSignStateEnum.finish_load_pic){
			try{
				final SyreniaServiceHandler serviceHandler = ServiceUtils.getServiceHandler(context);
				// finishSign pairs the remote id saved in the first step with the file session id
				// used for the upload.
				String result = serviceHandler.rpcCall("finishSign",
						JsonAnalysis.toJsonObject("id",Long.toString(imSign.getRemoteId()),"fileId",imSign.getFileSessionId().toString()).toString());
				JSONObject ret = new JSONObject(result);
				if(!ret.getBoolean("success")){
					throw new FatalJobException(ret.getString("errors"));
				}
				imSign.setState(ImSignStateEnum.finish);
				imSign.udate(context);
				updateView();
				Log.d("syrenia_log", "finish");
			}catch(ConnectionTimeoutException e){
				throw new ConnectionBrokenException(e.getMessage(), e);
			}catch(ImException e){
				fireError(new FatalJobException(e.getMessage(), e));
			}catch(Exception e){
				fireError(new FatalJobException(e.getMessage(), e));
			}		
		}
	}

	private void updateView(){
		// A record without a local id has no list row to refresh, so nothing is broadcast.
		if (imSign.getId() != null){
			Intent intent = new Intent("ref_sign_list");
		    intent.putExtra("ref_sign_id", String.valueOf(imSign.getId()));
		    context.sendBroadcast(intent);
		}
	}
	
	private void fireError(FatalJobException ex) throws FatalJobException {
		// The error state is persisted before rethrowing, and isComplete treats it as done, so the
		// job is not run again.
		imSign.setState(ImSignStateEnum.error);
		imSign.udate(context);
		throw ex;
	}
}
