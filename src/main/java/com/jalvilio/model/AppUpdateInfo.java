/*
 * Holds one update record that AppUpdater reads in its constructor. Beyond getters, setters and a
 * toString listing all six fields, it has no logic.
 */
package com.jalvilio.model;

import java.io.Serializable;

/** 
 * 版本更新信息  
 */  
public class AppUpdateInfo implements Serializable {  
	/**
	 * Opened as a URL by the download thread. A malformed value ends in the failure toast.
	 */
	private String app_url; 		// apk下载地址
	/**
	 * AppUpdater matches these values ignoring case. Any other value still shows a prompt for a
	 * newer version.
	 */
	private String status; 			// ok 表示不需要更新  		// tips 表示不强制升级  		// upgrade 表示需要强制升级 
	private String description;  	// 描述信息
	/**
	 * Compared with the installed versionName part by part, numbers as numbers.
	 */
	private String version;  		// 当前版本号
	private String create_time;		// 当前版本的创建时间
	/**
	 * Unlike status, this must be exactly "android" for AppUpdater to show a prompt.
	 */
	private String device_type;		// ios 和 android
	
	public String getApp_url() {
		return app_url;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getDescription() {
		return description;
	}
	public String getDevice_type() {
		return device_type;
	}
	public String getStatus() {
		return status;
	}
	public String getVersion() {
		return version;
	}
	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	@Override
	public String toString() {
		return "AppUpdateInfo{" +
				"app_url='" + app_url + '\'' +
				", status='" + status + '\'' +
				", description='" + description + '\'' +
				", version='" + version + '\'' +
				", create_time='" + create_time + '\'' +
				", device_type='" + device_type + '\'' +
				'}';
	}
}
