/*
 * Data for one row of the settings list: a title, content text, a checked state and a jump flag.
 * Each value is stored as set and returned unchanged.
 */
package com.ralverel.news.model;

/**
 * 设置列表的一行
 */
public class SettingsInfo {
	private String title;
	private String content;
	private boolean checked;
	private boolean jump;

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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isJump() {
		return jump;
	}

	public void setJump(boolean jump) {
		this.jump = jump;
	}
}
