/*
 * Uploads the stored location rows whose sync flag is false to the company account's domain, then
 * sets the flag on each row the server accepts. Every entry point only queues an UploadTask: a new
 * point, the end of a trip, or a connection coming up through load(). The pool runs one task at a
 * time. All the tasks share one task id, so a new one is dropped while another is still queued or
 * running. A task drains the table in batches of fifty until a query comes back empty or the
 * server refuses a batch.
 */
package com.eltetec.services.geotrace;

import android.content.ContentValues;

import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.ext.GeoTraceInfo;
import com.syrenia.im.protocol.v2.ext.GeoTraceItem;
import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.ImException;
import com.eltetec.client.PacketFilter;
import com.eltetec.client.UserInfo;
import com.eltetec.db.PersistException;
import com.eltetec.entity.ImLocation;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.job.AbstractPoolJobExecutor;
import com.eltetec.services.job.PoolTask;
import com.eltetec.services.job.TaskExecutionException;
import com.eltetec.utils.QueryWhereUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sends the stored trace points that are not synced yet to the company (command 150), fifty at a
 * time, and marks them synced once the server has taken them.
 */
public class UploadGeoTracePointJobExecutor extends AbstractPoolJobExecutor {

	public void uploadTracePoint(ImLocation imLocation) {
		addTask(new UploadTask());
	}

	/**
	 * The trip ends: what is left of it goes out now.
	 */
	public void finishCurrentTrace() {
		addTask(new UploadTask());
	}

	@Override
	protected List<PoolTask> load() {
		List<PoolTask> tasks = new ArrayList<PoolTask>();
		tasks.add(new UploadTask());
		return tasks;
	}

	@Override
	protected int getMaxWorkingTasks() {
		return 1;
	}

	/**
	 * Its initialized flag only tells the executor that initialize has run. The task keeps no
	 * other state between runs, so reset and cleanup have nothing to undo.
	 */
	private class UploadTask implements PoolTask {
		private boolean initialized;

		@Override
		public void run() {
			try {
				UserInfo userInfo = application.getUserPreference().getUserInfo();
				// Without a user or a company account the task ends quietly, and the rows stay
				// unsynced for a later run.
				if (userInfo == null || !userInfo.isEnableCompanyAccount()) {
					return;
				}
				List<ImLocation> records;
				// Each pass reads the first fifty rows still unsynced. Rows marked synced at the
				// end of a pass drop out of the query, so the next pass gets the next batch.
				while (!(records = application.getEntityManager().query(ImLocation.class,
						QueryWhereUtil.toWhereClause(ImLocation.WAS_SYNC), new Object[]{false}, null, 0, 50)).isEmpty()) {
					List<GeoTraceItem> items = new ArrayList<GeoTraceItem>();
					for (ImLocation location : records) {
						GeoTraceItem item = new GeoTraceItem();
						// UUID.fromString throws IllegalArgumentException for a meter id that is
						// not a UUID, and onError does not ask for a retry on that exception.
						item.setTraceSessionId(UUID.fromString(location.getMeterId()));
						item.setTraceTime(location.getTime());
						// Degrees become whole millionths, truncated toward zero: 31.2304567 gives
						// 31230456.
						item.setLatitude((int) (location.getLatitude() * 1E6));
						item.setLongitude((int) (location.getLongitude() * 1E6));
						// Precision is scaled by a hundred and truncated, so 12.345 gives 1234; a
						// row with no precision sends 0.
						item.setAccuracy(location.getPrecision() == null ? 0 : (int) (location.getPrecision() * 100.0));
						items.add(item);
					}
					GeoTraceInfo info = new GeoTraceInfo();
					info.setTraceItems(items);
					PacketBuffer buffer = new PacketBuffer();
					info.encode(buffer);
					final Command cmd = new Command();
					cmd.setFrom(new PeerId(userInfo.getUserId()));
					cmd.setTo(new PeerId("", userInfo.getCompanyAccountDomain()));
					cmd.setCommandType(0);
					cmd.setCommandId(150);
					cmd.setByteArrayAttribute(1, buffer.toByteArray());
					Command ret = (Command) application.getImService().getConnection().sendPacketAndWait(cmd, new PacketFilter() {
						@Override
						public boolean accept(Packet packet) {
							// The reply is the Command whose packet id string equals that of the
							// command just sent.
							return packet instanceof Command && ((Command) packet).getId().toString().equals(cmd.getId().toString());
						}
					});
					// Any reply type other than 1 ends the run with this batch still unsynced, so
					// a later task sends it again.
					if (ret.getCommandType() != 1) {
						return;
					}
					// Rows are marked one by one by location id, so a failure midway leaves the
					// remaining rows to be sent again.
					for (ImLocation location : records) {
						ContentValues cv = new ContentValues();
						cv.put(ImLocation.WAS_SYNC, true);
						application.getEntityManager().update(ImLocation.class, cv,
								QueryWhereUtil.toWhereClause(ImLocation.LOCATION_ID), new Object[]{location.getLocationId()});
					}
				}
			} catch (ImException e) {
				// Wrapping the exception in TaskExecutionException makes onError return true, so
				// the executor parks the task until the next connection.
				throw new TaskExecutionException(e);
			} catch (PersistException e) {
				throw new TaskExecutionException(e);
			}
		}

		@Override
		public String getTaskId() {
			return "UPLOAD_GEOTRACE_POINT";
		}

		@Override
		public String getTaskDescription() {
			return "upload trace points";
		}

		@Override
		public void initialize(EltetecApplication application) {
			initialized = true;
		}

		@Override
		public boolean isInitialized() {
			return initialized;
		}

		@Override
		public boolean onError(Throwable e) {
			return e instanceof TaskExecutionException;
		}

		@Override
		public void reset() {
		}

		@Override
		public void cleanup() {
		}

		@Override
		public void onCancelFromQueue() {
		}

		@Override
		public void cancel() {
		}
	}
}
