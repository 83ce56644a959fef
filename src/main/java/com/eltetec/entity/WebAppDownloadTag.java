/*
 * Table-mapped entity with a single column, TAG, which the @Id annotation on getTag marks as the
 * id of each row.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

/**
 * A tag of web apps whose info is still to be downloaded from the server.
 */
@Entity(table = WebAppDownloadTag.TABLE_NAME)
public class WebAppDownloadTag {

	public static final String TABLE_NAME = "WEB_APP_DOWNLOAD_TAG";
	public static final String TAG = "TAG";

	private String tag;

	@Id(TAG)
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
