/*
 * Plain bean: ImageActivity parses the upload reply's JSON into it, sets path to the local file,
 * then returns it to its caller as JSON.
 */
package com.vallevan.jht.model;

/**
 * 图片上传结果
 */
public class UploadResult {
	private String path;// 本地路径
	private String url;// 服务器地址
	private boolean success;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
