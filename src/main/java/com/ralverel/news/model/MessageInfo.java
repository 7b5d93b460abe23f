/*
 * A serializable message record with id, title, content and time, plus read and selected flags.
 * The class only stores these values and hands them back.
 */
package com.ralverel.news.model;

import java.io.Serializable;

/**
 * 消息；read 和 selected 只在本地使用
 */
public class MessageInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 3391245087613402371L;
	private int id;
	private String title;
	private String content;
	private long time;
	private int read;// 1为已读否则0
	private boolean selected;// 是否被选中

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
