/*
 * Keeps one shared ChannelManage and reads the user and other channel lists from JSON saved
 * through ConfigUtil, parsed with Gson into ChannelAll. getManage must run first, since it stores
 * the context the list readers use; each later call replaces that stored context.
 */
package com.ralverel.news.utils;

import android.content.Context;
import android.util.Log;

import com.ralverel.news.model.ChannelAll;
import com.ralverel.news.model.ChannelItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ChannelManage {
    private static Context mContext;
    private boolean userExist = false;

    public static ChannelManage channelManage;
    /**
     * Seeded once with three entries by the static block below.
     */
    public static List<ChannelItem> defaultUserChannels = new ArrayList<ChannelItem>();
    public static List<ChannelItem> defaultOtherChannels = new ArrayList<ChannelItem>();

    public static ChannelManage getManage(Context mContext) {
	ChannelManage.mContext = mContext;
	if (channelManage == null) {
	    channelManage = new ChannelManage();
	    Log.i("dove", "getManage------");
	}
	return channelManage;
    }

    static {
	defaultUserChannels.add(new ChannelItem(1, "推荐", 1));
	defaultUserChannels.add(new ChannelItem(2, "热点", 2));
	defaultUserChannels.add(new ChannelItem(3, "娱乐", 3));
    }

    public List<ChannelItem> getUserChannel() {
	String json_channel_all = ConfigUtil.getString(mContext, "channel_all");
	Gson gson = new Gson();
	ChannelAll channelAll = gson.fromJson(json_channel_all, ChannelAll.class);
	// A null category list becomes an empty list, so this method does not return null.
	List<ChannelItem> list_user = channelAll.getCategorys();
	if (list_user == null) {
	    list_user = new ArrayList<ChannelItem>();
	}
	return list_user;
    }

    public List<ChannelItem> getOtherChannel() {
	
	String json_other = ConfigUtil.getString(mContext, "channel_other");
	Gson gson = new Gson();
	List<ChannelItem> list_other = gson.fromJson(json_other,ChannelAll.class).getCategorys();
	
	if (list_other == null) {
	    list_other = new ArrayList<ChannelItem>();
	}
	
	// An empty saved list falls back to defaultOtherChannels itself, not a copy, so changes made
	// to the result also change the shared default.
	if (list_other.size() <= 0&&!userExist) {
	    list_other = defaultOtherChannels;
	}
	return list_other;
    }   
}
