/*
 * Plain bean for the server's version answer, whose fields match the JSON keys version, isMust and
 * url that the tests serve; UpdateManager's download reads url.
 */
package com.vallevan.jht.model;

/**
 * 服务器版本信息
 */
public class UpdateObject {
	private int version;// 版本号
	private int isMust;// 1: 必须更新
	private String url;// apk下载地址

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getIsMust() {
		return isMust;
	}

	public void setIsMust(int isMust) {
		this.isMust = isMust;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
