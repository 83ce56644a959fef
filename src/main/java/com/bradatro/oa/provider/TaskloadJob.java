/*
 * A pooled job that makes sure a task, given by its id, has a usable local record. It counts as
 * complete once TaskService returns a TaskInfo with a task id and a non-empty principal. Until
 * then, execute asks a TaskManager to save the task to the database. The id is the only state
 * saved and restored between runs. A connection timeout becomes ConnectionBrokenException, and any
 * other failure is rethrown as FatalJobException.
 */
package com.bradatro.oa.provider;

import android.text.TextUtils;

import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imtask.TaskInfo;
import com.bradatro.oa.im.imtask.TaskManager;
import com.bradatro.platform.job.AbstractPooledJob;
import com.bradatro.platform.job.ConnectionBrokenException;
import com.bradatro.platform.job.FatalJobException;
import com.syrenia.im.client.ConnectionTimeoutException;
import com.syrenia.im.client.ImException;

import java.util.Map;

public class TaskloadJob extends AbstractPooledJob{

	private Long taskId;
	
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	
	@Override
	public boolean isComplete() {
		// With no id there is nothing to load, so the job reports itself done.
		if (taskId == null){
			return true;
		}
		TaskInfo taskInfo = null;
		try{
			taskInfo = TaskService.newTaskService(context.getApplicationContext()).getTaskInfo(taskId);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Because this return sits in finally, a lookup exception is swallowed and the job is
			// treated as incomplete.
			if (taskInfo == null || taskInfo.getTaskId() == null || TextUtils.isEmpty(taskInfo.getPrincipal())){
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public void saveState(Map<String, Object> state) {
		state.put("id", taskId);
	}

	@Override
	public void restoreState(Map<String, Object> state) {
		taskId = (Long) state.get("id");
	}

	@Override
	public void execute() throws FatalJobException, ConnectionBrokenException {
		try{
		    TaskInfo taskInfo = TaskService.newTaskService(context.getApplicationContext()).getTaskInfo(taskId);
			// Repeats the completeness test so a task that is already complete is not fetched and
			// saved again.
			if (taskInfo == null || taskInfo.getTaskId() == null || TextUtils.isEmpty(taskInfo.getPrincipal())){
				TaskManager taskManager = ServiceUtils.createTaskManager(context);
				taskManager.saveTask2Db(context,taskId);
			}
		}catch(ConnectionTimeoutException e){
			throw new ConnectionBrokenException(e.getMessage(), e);
		}catch(ImException e){
			fireError(new FatalJobException(e.getMessage(), e));
		}catch(Exception e){
			fireError(new FatalJobException(e.getMessage(), e));
		}
	}

	private void fireError(FatalJobException ex) throws FatalJobException {
		throw ex;
	}

}
