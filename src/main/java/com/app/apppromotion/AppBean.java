/*
 * Carries one promoted app from the server's answer to the dialog and the install check: a name, a
 * package, an icon, a message, a store link and a count. Getters return exactly what the setters
 * stored, with no checks.
 */
package com.app.apppromotion;

/**
 * The promoted app as the promotion server's getApp answers it; every field is kept as text.
 */
public class AppBean {

	/**
	 * All fields start null, so the empty bean ReferenceHandler makes on a read after null reads
	 * null everywhere until set.
	 */
	private String appName = null;
	private String appPackage = null;
	private String appIcon = null;
	private String appMessage = null;
	private String samsungUrl = null;
	private String totalAppCount = null;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppMessage() {
		return appMessage;
	}

	public void setAppMessage(String appMessage) {
		this.appMessage = appMessage;
	}

	public String getSamsungUrl() {
		return samsungUrl;
	}

	public void setSamsungUrl(String samsungUrl) {
		this.samsungUrl = samsungUrl;
	}

	public String getTotalAppCount() {
		return totalAppCount;
	}

	public void setTotalAppCount(String totalAppCount) {
		this.totalAppCount = totalAppCount;
	}
}
