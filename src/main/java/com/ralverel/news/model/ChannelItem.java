/*
 * A serializable holder for a channel's id, name and sort order, with plain getters, setters and a
 * readable toString.
 */
package com.ralverel.news.model;

import java.io.Serializable;

/**
 * 频道：id、名称和排序号
 */
public class ChannelItem implements Serializable {
	private int id;
	private String name;
	private int orderId;

	/**
	 * Leaves id and orderId at 0 and name null until the setters fill them.
	 */
	public ChannelItem() {
	}

	public ChannelItem(int id, String name, int orderId) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	@Override
	public String toString() {
		return "ChannelItem [id=" + id + ", name=" + name + ", orderId=" + orderId + "]";
	}
}
