/*
 * Declares paged data access: a remote fetch run as an AsyncTask that reports through callbacks,
 * and a direct local read by start and limit.
 */
package com.bradatro.platform.adapter;

import android.os.AsyncTask;

import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONObject;

public interface DbAdapter {

	AsyncTask<?, ?, ?> getRemoteData(int start,int limit,SuccessCallback<JSONObject> callback,FailureCallback failureCallback,boolean rollback);
	
	JSONObject getLocalData(int start,int limit,boolean forwoard);
	
}
