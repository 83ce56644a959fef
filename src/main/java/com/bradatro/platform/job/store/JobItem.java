/*
 * Models one row of the JobItem table, which lives behind a content provider, and loads the rows
 * that are still pending. getAllJobList asks the provider for rows whose state is Working and
 * copies each row into a JobItem. The state, class-name, blob and id columns are copied through
 * the setters. JobStore uses this loader to read jobs, and it moves rows out of Working so that
 * later loads skip them.
 */
package com.bradatro.platform.job.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.im.imutil.CursorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The column list matches PROJECTION, including "userName", but JobItem has no field for that
 * column, so the loader never reads it.
 */
@Entity(table=JobItem.TABLE_NAME, fields={JobItem.STATE, JobItem.JOBCLASSNAME, JobItem.BUNDLEDATA, JobItem.ID, "userName"}, uriIdentity=30)
public class JobItem {

    public static final String TABLE_NAME = "JobItem";
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.bradatro.oa.provider.OaProviders/JobItem");

    /**
     * The columns we are interested in from the database
     */
    public static final String STATE = "state";
    public static final String JOBCLASSNAME = "jobClassName";
    public static final String BUNDLEDATA = "bundleData";
    public static final String ID = "_id";

    /**
     * A projection of all columns
     */
    public static final String[] PROJECTION = new String[] {
            STATE,
            JOBCLASSNAME,
            BUNDLEDATA,
            ID,
            "userName"
    };

	private long id;
	
	// Stored in the table as the enum constant's name, so renaming a JobItemState constant breaks
	// rows that already exist.
	private JobItemState state;
	private String jobClassName;
	// Serialized job arguments, kept as a BLOB and returned exactly as the cursor supplies them.
	private byte[] bundleData;
	

    public long getId() {
		return id;
	}
    
    public void setId(long id) {
		this.id = id;
	}
    
    
    public JobItemState getState() {
		return state;
	}
    public void setState(JobItemState state) {
		this.state = state;
	}
    public String getJobClassName() {
		return jobClassName;
	}
    public void setJobClassName(String jobClassName) {
		this.jobClassName = jobClassName;
	}
    public byte[] getBundleData() {
		return bundleData;
	}
    public void setBundleData(byte[] bundleData) {
		this.bundleData = bundleData;
	}

    
    
    
    public static List<JobItem> getAllJobList(Context ctx){
        List<JobItem> list = new ArrayList<JobItem>();
        Cursor cursor = null;    
         try {
            // Only Working rows are selected, so jobs marked Completed, Canceled or Error never
            // come back from this method.
            String where = CursorUtil.getWhere(STATE,JobItemState.Working.toString());
            // A null projection returns every column, so the getColumnIndex lookups below can find
            // their names.
            cursor = ctx.getContentResolver().query(JobItem.CONTENT_URI, 
                    null, 
                    where, 
                    null, 
                    null); 
     
            if (cursor != null) {
            	while (cursor.moveToNext()) {
            		JobItem item = new JobItem();
            		item.setId(cursor.getLong(cursor.getColumnIndex(ID)));
            		item.setJobClassName(cursor.getString(cursor.getColumnIndex(JOBCLASSNAME)));
            		item.setBundleData(cursor.getBlob(cursor.getColumnIndex(BUNDLEDATA)));
            		// valueOf throws IllegalArgumentException for any text that is not an exact
            		// constant name. The catch below then ends the loop, and the caller gets only
            		// the items read before the bad row.
            		item.setState(JobItemState.valueOf(cursor.getString(cursor.getColumnIndex(STATE))));
            		list.add(item);
            	}
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        finally{
        	// Runs on success and on failure, so the cursor is released even when mapping a row
        	// throws.
        	CursorUtil.close(cursor);
        }
        // Never null: the list is empty when the query finds no rows, returns no cursor, or fails
        // on the first row.
        return list;
    }
}
