/*
 * Describes one file for the multipart upload: the file itself, the form field it is sent under,
 * and its MIME type.
 */
package com.ralverel.news.http;

import java.io.File;

/**
 * 上传的文件：文件名、文件、表单字段名、内容类型
 */
public class FormFile {
	private String filname;
	private File file;
	private String parameterName;
	/**
	 * This default is kept when the constructor receives null, so getContentType never returns
	 * null. The upload takes the filename from the File, not from filname.
	 */
	private String contentType = "application/octet-stream";

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
