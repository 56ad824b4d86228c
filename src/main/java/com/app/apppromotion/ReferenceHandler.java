package com.app.apppromotion;

/**
 * Holds the promoted app for the whole process, so that the dialog, its buttons and the install
 * receiver read the same one. Setting null forgets it; the next read starts an empty one.
 */
public class ReferenceHandler {

	private static ReferenceHandler instance = null;
	private AppBean appBean = null;

	private ReferenceHandler() {

	}

	public static ReferenceHandler getReferenceHandler() {
		if (instance == null) {
			instance = new ReferenceHandler();
		}
		return instance;
	}

	public AppBean getAppBean() {
		if (appBean == null) {
			appBean = new AppBean();
		}
		return appBean;
	}

	public void setAppBean(AppBean appBean) {
		this.appBean = appBean;
	}
}
