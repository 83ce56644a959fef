/*
 * Reads and changes JobItem rows through the provider, using the Context it is given. addJobItem
 * inserts a row in the Working state and returns the id parsed from the new row's URI.
 * setJobCompleted and setJobError rewrite the state of the row with that id, so the row drops out
 * of getAllJobItems. The two update methods print and swallow any error, while an insert failure
 * reaches the caller.
 */
package com.bradatro.platform.job.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradatro.oa.im.imutil.CursorUtil;

import java.util.List;

public class JobStore {

	private Context context;

	public JobStore(Context ctx) {
		this.context = ctx;
	}

	
	public List<JobItem> getAllJobItems() {
		return JobItem.getAllJobList(context);
	}
	

	public void setJobCompleted(long id) {
		try {
			ContentValues value = new ContentValues();
			value.put(JobItem.STATE, JobItemState.Completed.toString());
			String where = CursorUtil.getWhere(
					JobItem.ID, 
					String.valueOf(id));
			// The returned count of updated rows is ignored, so an id that matches nothing goes
			// unnoticed.
			context.getContentResolver().update(JobItem.CONTENT_URI, value, where, null);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setJobError(long id) {
		try {
			ContentValues value = new ContentValues();
			value.put(JobItem.STATE, JobItemState.Error.toString());
			String where = CursorUtil.getWhere(
					JobItem.ID, 
					String.valueOf(id));
			context.getContentResolver().update(JobItem.CONTENT_URI, value, where, null);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public long addJobItem(String jobClassName, byte[] bundleData) {
		ContentValues value = new ContentValues();
		value.put(JobItem.STATE, JobItemState.Working.toString());
		value.put(JobItem.JOBCLASSNAME, jobClassName);
		value.put(JobItem.BUNDLEDATA, bundleData);
		Uri uri = context.getContentResolver().insert(JobItem.CONTENT_URI, value);
		// parseId reads the last path segment of the URI as a number; a null or non-numeric URI
		// from the provider makes this throw.
		return ContentUris.parseId(uri);
	}
}
