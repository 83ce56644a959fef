/*
 * Stores one web application in the WEB_APP table, keyed by a WebAppId object rather than by a
 * single column. It records the installed and newest version numbers, whether a download is in
 * progress, the URL, the codebase, the app file hash and a compatibility flag. The class carries
 * @UserAware with value false, and each getter declares its own column.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.CompositeId;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.UserAware;

@Entity(table = WebApp.TABLE_NAME)
@UserAware(value = false)
public class WebApp {

	public static final String TABLE_NAME = "WEB_APP";

	public static final String APP_ID = "APP_ID";
	public static final String NAME = "NAME";
	public static final String CUR_VER = "CUR_VER";
	public static final String DOWNLOADING = "DOWNLOADING";
	public static final String NEW_VER = "NEW_VER";
	public static final String URL = "URL";
	public static final String CODEBASE = "CODEBASE";
	public static final String INSTANCE_ID = "INSTANCE_ID";
	public static final String APP_FILE_HASH = "APP_FILE_HASH";
	public static final String COMPATIBLE = "COMPATIBLE";

	/**
	 * A Boolean wrapper, so compatibility can be null as well as true or false; unboxing it
	 * without a check throws.
	 */
	private Boolean compatible;

	private WebAppId id;
	private String name;

	/** 当前的版本 **/
	private Integer currentVersion;

	/** 是否正在下载 **/
	private Boolean downloading;

	/** 最新版本号 **/
	private Integer newVersion;

	/**
	 * url and codebase are separate columns, and nothing here derives one from the other.
	 */
	private String url;

	private String codebase;

	private String appFileHash;

	@Column(COMPATIBLE)
	public Boolean getCompatible() {
		return compatible;
	}

	public void setCompatible(Boolean compatible) {
		this.compatible = compatible;
	}

	@CompositeId
	public WebAppId getId() {
		return id;
	}

	public void setId(WebAppId id) {
		this.id = id;
	}

	@Column(NAME)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(CUR_VER)
	public Integer getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(Integer currentVersion) {
		this.currentVersion = currentVersion;
	}

	@Column(DOWNLOADING)
	public Boolean getDownloading() {
		return downloading;
	}

	public void setDownloading(Boolean downloading) {
		this.downloading = downloading;
	}

	@Column(NEW_VER)
	public Integer getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(Integer newVersion) {
		this.newVersion = newVersion;
	}

	@Column(URL)
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Column(CODEBASE)
	public String getCodebase() {
		return codebase;
	}

	public void setCodebase(String codebase) {
		this.codebase = codebase;
	}

	@Column(APP_FILE_HASH)
	public String getAppFileHash() {
		return appFileHash;
	}

	public void setAppFileHash(String appFileHash) {
		this.appFileHash = appFileHash;
	}

}
