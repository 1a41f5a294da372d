/*
 * Plain getter and setter bean for a version check result: whether a newer version exists, its
 * download URL and its version number.
 */
package com.zalraria.android.fm.activities.bean;

public class AppVersionInfo {

	/**
	 * Fields use wrapper types, so each getter returns null until its setter has been called.
	 */
	private Boolean hasNewVersion;
	private String url;
	private Long versionNo;
	public Boolean getHasNewVersion() {
		return hasNewVersion;
	}
	public void setHasNewVersion(Boolean hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Long getVersionNo() {
		return versionNo;
	}
	public void setVersionNo(Long versionNo) {
		this.versionNo = versionNo;
	}
}
