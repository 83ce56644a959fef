/*
 * A pooled job that reports itself complete once the contactdata table holds at least one row; its
 * state and execute hooks do nothing.
 */
package com.bradatro.oa.provider;

import android.database.Cursor;

import com.bradatro.platform.job.AbstractPooledJob;
import com.bradatro.platform.job.ConnectionBrokenException;
import com.bradatro.platform.job.FatalJobException;

import java.util.Map;

public class BaseDataLoadJob extends AbstractPooledJob
{


    @Override
    public boolean isComplete()
    {
    	Cursor cursor  = context.getContentResolver().query(ContactData.CONTENT_URI, null, null, null, null);
    	// A null cursor counts as incomplete, and a single row is enough to count as complete.
    	boolean complete = null != cursor && cursor.moveToNext();
    	if (cursor != null) {
    		cursor.close();
    	}
    	return complete;
    }


    @Override
    public void saveState(Map<String, Object> state)
    {

    }

    @Override
    public void restoreState(Map<String, Object> state)
    {

    }

    @Override
    public void execute() throws FatalJobException, ConnectionBrokenException
    {

    }


	private void fireError(FatalJobException ex) throws FatalJobException {
		throw ex;
	}

}
