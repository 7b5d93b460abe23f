/*
 * Holds the current user's identity, login state, profile, sharing texts and binding flags. Every
 * setter stores its value and then calls save, which passes the whole object to the application
 * instance's saveUserInfo. A single field change therefore triggers a full save. Filling in many
 * fields saves many times, and each of those saves sees the object partly updated until the last
 * setter has run. When no application instance exists, the setters change memory only.
 */
package com.ralverel.news.model;

import com.ralverel.news.application.CashApplication;

import java.io.Serializable;

/**
 * 当前用户的身份、登录状态和资料；每个setter都会把当前用户保存到本地
 */
public class UserInfo implements Serializable {
	/**
	 * Fixed at 1 so saved instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String sign;
	private String uid;
	private String name;
	private String avatar;
	private String localAvatar;
	private String sex;
	private String phone;
	private String point;
	private String infringemen;
	private String reg;
	private String rule;
	private String shareContent;
	private String shareTitle;
	private String shareImageUrl;
	private String shareUrl;
	/**
	 * Like every other field, login is persisted as soon as its setter runs. Its value alone
	 * therefore decides what a later load sees.
	 */
	private boolean login;
	private boolean bind_qq;
	private boolean bind_wechat;
	private boolean bind_sina;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
		// Each setter saves the object as it stands at that moment. Setter order matters only for
		// what these in-between saves contain.
		save();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
		save();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		save();
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
		save();
	}

	public String getLocalAvatar() {
		return localAvatar;
	}

	public void setLocalAvatar(String localAvatar) {
		this.localAvatar = localAvatar;
		save();
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
		save();
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		save();
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
		save();
	}

	public String getInfringemen() {
		return infringemen;
	}

	public void setInfringemen(String infringemen) {
		this.infringemen = infringemen;
		save();
	}

	public String getReg() {
		return reg;
	}

	public void setReg(String reg) {
		this.reg = reg;
		save();
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
		save();
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
		save();
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
		save();
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
		save();
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
		save();
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
		save();
	}

	public boolean isBind_qq() {
		return bind_qq;
	}

	public void setBind_qq(boolean bind_qq) {
		this.bind_qq = bind_qq;
		save();
	}

	public boolean isBind_wechat() {
		return bind_wechat;
	}

	public void setBind_wechat(boolean bind_wechat) {
		this.bind_wechat = bind_wechat;
		save();
	}

	public boolean isBind_sina() {
		return bind_sina;
	}

	public void setBind_sina(boolean bind_sina) {
		this.bind_sina = bind_sina;
		save();
	}

	/**
	 * The null check lets the object be built and filled when no application instance exists.
	 * Values set then stay in memory and are not saved.
	 */
	private void save() {
		if (CashApplication.getInstance() != null) {
			CashApplication.getInstance().saveUserInfo(this);
		}
	}
}
