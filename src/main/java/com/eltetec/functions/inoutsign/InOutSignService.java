/*
 * Reads and writes Sign and SignInOut rows through the application's entity manager, and hands
 * uploads and downloads to the job executors. SIGN_STATUS drives the upload cycle: rows in sending
 * are returned for upload, and invalidFile and updateSignState move rows to error or finish.
 * getInstance builds a new object on every call, so instances share no state beyond the
 * application.
 */
package com.eltetec.functions.inoutsign;

import android.content.ContentValues;
import android.content.Context;

import com.eltetec.db.PersistException;
import com.eltetec.entity.Sign;
import com.eltetec.entity.SignInOut;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MyLog;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InOutSignService {
	private Context context;
	private EltetecApplication application;

	public InOutSignService(Context context) {
		this.context = context;
		// Casting the application context means this works only when it is an EltetecApplication.
		this.application = (EltetecApplication) this.context.getApplicationContext();
	}

	public static InOutSignService getInstance(Context context) {
		return new InOutSignService(context);
	}

	public List<SignInOut> findWaitUploadSigns() {
		try {
			List<SignInOut> traceList = application.getEntityManager().query(SignInOut.class, QueryWhereUtil.toWhereClause("SIGN_STATUS"), new Object[] { SignStatus.sending.name() }, null);
			// Callers get a read-only list. A failed query gives an empty list, not an exception.
			return Collections.unmodifiableList(traceList);
		} catch (PersistException e) {
			return Collections.unmodifiableList(new ArrayList<SignInOut>());
		}
	}

	/**
	 * A failed update is only printed, and the caller cannot tell that it failed.
	 */
	public void invalidFile(String signInOutId) {
		if (signInOutId != null) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("SIGN_STATUS", SignStatus.error.name());
				application.getEntityManager().update(SignInOut.class, cv, QueryWhereUtil.toWhereClause("ID"), new Object[] { signInOutId });
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns -1 for a null argument or a failed update, and otherwise the count from update. The
	 * upload executor treats 0 or more as success.
	 */
	public long updateSignState(String signInOutId, SignStatus stateEnum) {
		long rows = -1;
		if (signInOutId != null && stateEnum != null) {
			ContentValues cv = new ContentValues();
			cv.put("SIGN_STATUS", stateEnum.name());
			try {
				rows = application.getEntityManager().update(SignInOut.class, cv, QueryWhereUtil.toWhereClause("ID"), new Object[] { signInOutId });
			} catch (PersistException e) {
				Logger.e(e.getMessage(), e);
			}
		}
		return rows;
	}

	/**
	 * Passes the record to the registered upload executor, which returns false when the record
	 * fails its checks.
	 */
	public boolean uploadInOutSign(SignInOut inOut) {
		InOutSignFileUploadJobExecutor inOutSignJobExecutor = (InOutSignFileUploadJobExecutor) application.getJobManager().getJobExecutor(InOutSignFileUploadJobExecutor.KEY);
		return inOutSignJobExecutor.uploadInOutSign(inOut);
	}

	/**
	 * For each sign-in or sign-out child that is present, copies the id, file path and status from
	 * its stored row. If no row exists and save is true, the child gets a random UUID id and is
	 * persisted. The log text is written only when save is true. The sign-out branch does not
	 * catch PersistException, so such errors reach the caller.
	 */
	public void setLocalFile(Sign sign, boolean save) throws Exception {
		if (sign.getSignIn() != null) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("sign.getSignIn().getSignId()=").append(sign.getSignIn().getSignId().toString()).append("--");
				// Rows are matched on the parent sign's id plus the type name.
				SignInOut signInOut = application.getEntityManager().get(SignInOut.class, QueryWhereUtil.toWhereClause("SIGN_ID", "SIGN_TYPE"),
						new Object[] { sign.getSignId(), SignType.signIn.name() });
				if (signInOut != null) {
					sign.getSignIn().setId(signInOut.getId());
					sign.getSignIn().setFilePath(signInOut.getFilePath());
					sign.getSignIn().setSignStatus(signInOut.getSignStatus());

					sb.append("in!=null").append(" FilePath =").append(signInOut.getFilePath()).append(" Status=").append(signInOut.getSignStatus()).append("--");
				} else {
					if (save) {
						sign.getSignIn().setId(UUID.randomUUID().toString());
						long pre = application.getEntityManager().persist(sign.getSignIn());
						sb.append(" in=null ").append(" sign.getSignIn().setId=").append(sign.getSignIn().getId().toString()).append("--").append("persist id =").append(pre);
					}
				}
				if (save){
					MyLog.print(context, sb.toString());
				}
				
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}

		if (sign.getSignOut() != null) {

			StringBuilder sb2 = new StringBuilder();
			sb2.append("sign.getSignOut().getSignId()=").append(sign.getSignOut().getSignId().toString()).append("--");
			SignInOut signInOut = application.getEntityManager().get(SignInOut.class, QueryWhereUtil.toWhereClause("SIGN_ID", "SIGN_TYPE"),
					new Object[] { sign.getSignId(), SignType.signOut.name() });
			if (signInOut != null) {
				sign.getSignOut().setId(signInOut.getId());
				sign.getSignOut().setFilePath(signInOut.getFilePath());
				sign.getSignOut().setSignStatus(signInOut.getSignStatus());

				sb2.append("out!=null").append(" FilePath =").append(signInOut.getFilePath()).append(" Status=").append(signInOut.getSignStatus()).append("--");
			} else {
				if (save) {
					sign.getSignOut().setId(UUID.randomUUID().toString());
					long pre = application.getEntityManager().persist(sign.getSignOut());
					sb2.append(" out=null ").append(" sign.getSignOut().setId=").append(sign.getSignOut().getId().toString()).append("--").append("persist id =").append(pre);
				}
				
			}
			
			if (save){
				MyLog.print(context, sb2.toString());
			}
		}
	}

	/**
	 * SIGN_DATE is compared to today at midnight in milliseconds. Formatting now as "yyyy-MM-dd
	 * 00:00:00" and parsing it back drops the time of day.
	 */
	public Sign findSignWithDate() throws Exception {
		Sign s = null;
		s = application.getEntityManager().get(Sign.class, QueryWhereUtil.toWhereClause("SIGN_DATE"), new Object[] { DateUtil.stringToDate(DateUtil.dateToString(new Date(), "yyyy-MM-dd 00:00:00")).getTime() });
		if (s == null) {
			return null;
		}

		// If several rows share a type, the one that comes last in query order is the one kept.
		List<SignInOut> list = application.getEntityManager().query(SignInOut.class, QueryWhereUtil.toWhereClause("SIGN_ID"), new Object[] { s.getSignId() }, null);
		for (SignInOut inout : list) {
			if (inout == null) {
				continue;
			}
			if (inout.getSignType() == SignType.signIn) {
				s.setSignIn(inout);
			}
			if (inout.getSignType() == SignType.signOut) {
				s.setSignOut(inout);
			}
		}

		return s;
	}

	/**
	 * Builds the receive file from fileName and queues its download. Any exception is printed and
	 * dropped.
	 */
	public void downloadFile(String id, String downLoadFileId, String fileName) {
		InoutFileDownloadJobExecutor myDownLoadFile = (InoutFileDownloadJobExecutor) application.getJobManager().getJobExecutor(InoutFileDownloadJobExecutor.KEY);
		try {
			myDownLoadFile.receiveInOutFile(id, downLoadFileId, application.getFileService().creatImPhotoReceiveFile(fileName).getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
