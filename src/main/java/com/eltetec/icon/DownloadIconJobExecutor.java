/*
 * Queues avatar downloads for contacts and runs them one at a time. downLoadIcon queues a task
 * only when IconService reports that the contact's record is INIT, and load builds tasks from
 * every stored record that is still INIT. Each task only calls IconService.startDownLoadIcon,
 * which leaves the record INIT when the download fails, so load can pick it up again. The task id
 * is the IM number.
 */
package com.eltetec.icon;

import android.text.TextUtils;

import com.eltetec.db.PersistException;
import com.eltetec.entity.ContactIcon;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 向服务器请求下载头像 threadCount = 1
 * 
 */
public class DownloadIconJobExecutor extends AbstractPoolJobExecutor {

	public void downLoadIcons(List<String> imNumbers) {
		// Null or empty IM numbers are skipped; a null list throws.
		for (String imNumber : imNumbers) {
			if (!TextUtils.isEmpty(imNumber)) {
				downLoadIcon(imNumber);
			}
		}
	}

	public void downLoadIcon(String imNumber) {
		// needDownLoadContactIcon also persists a new INIT record when the contact has none, so
		// this check can write to the database.
		if (imNumber != null && application.getIconService().needDownLoadContactIcon(imNumber)) {
			this.addTask(new DownloadIconTask(imNumber));
		}
	}

	@Override
	protected List<PoolTask> load() {
		// Each record is checked again with needDownLoadContactIcon, which can skip entries whose
		// state changed after the query.
		List<PoolTask> poolTasks = new ArrayList<PoolTask>();
		List<ContactIcon> contactIcons = application.getIconService()
				.findWaitingDownloadIcons();
		for (ContactIcon contactIcon : contactIcons) {
			if (contactIcon != null
					&& contactIcon.getImNumber() != null
					&& application.getIconService().needDownLoadContactIcon(
							contactIcon.getImNumber())) {
				poolTasks.add(new DownloadIconTask(contactIcon.getImNumber()));
			}
		}

		return poolTasks;
	}

	@Override
	protected int getMaxWorkingTasks() {
		// One working task at a time, so avatar downloads run one after another.
		return 1;
	}

	private class DownloadIconTask implements PoolTask {

		private String imNumber;

		private DownloadIconTask(String imNumber) {
			this.imNumber = imNumber;
		}

		private boolean initialized;

		@Override
		public String getTaskId() {
			return imNumber;
		}

		@Override
		public String getTaskDescription() {
			return "download icon for :" + imNumber;
		}


		@Override
		public void cancel() {
		}

		@Override
		public void onCancelFromQueue() {
		}

		@Override
		public void run() {
			try {
				// Blocks this worker until the server reply arrives or the wait times out; a
				// PersistException is only printed.
				application.getIconService().startDownLoadIcon(imNumber);
			} catch (PersistException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void initialize(EltetecApplication application) {
			initialized = true;
		}

		@Override
		public boolean onError(Throwable t) {
			return false;
		}

		@Override
		public void reset() {
		}

		@Override
		public void cleanup() {

		}

		@Override
		public boolean isInitialized() {
			return initialized;
		}

	}

	/**
	 * Key that IconService passes to the job manager to look up this executor.
	 */
	public final static String KEY = "DOWNLOAD_ICON_JOB";

}
