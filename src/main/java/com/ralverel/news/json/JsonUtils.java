/*
 * Wraps three server calls made through RequestUtils: reporting a completed share, filing a report
 * on an item, and fetching new messages. Each builds a parameter map that RequestUtils merges into
 * the common fields, and each callback runs on the background thread that RequestUtils starts.
 * updateMessage keeps per-user state in ConfigUtil, the highest message id seen and a JSON cache
 * of messages, and each call asks the server only for messages above the stored id.
 */
package com.ralverel.news.json;

import android.content.Context;
import android.text.TextUtils;

import com.ralverel.news.application.CashApplication;
import com.ralverel.news.impl.ResponseListener;
import com.ralverel.news.model.MessageInfo;
import com.ralverel.news.utils.ConfigUtil;
import com.ralverel.news.utils.CustomEventCommit;
import com.ralverel.news.utils.DLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	
	public static void commitForwardReport(final Context mContext){
        // The same stored id is sent as the analytics event value and as the report's id
        // parameter.
        final int id = ConfigUtil.getInt(mContext, "last_share_id");
        DLog.d("commitForwardReport", "转发上报:id:" + id);
        CustomEventCommit.commitEvent(mContext,CustomEventCommit.EVENT_PAGE,CustomEventCommit.KEY_SHARE,id+"");
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // Fire-and-forget: both outcomes are only logged, so a failed report is not retried here.
        RequestUtils.request(mContext, JsonConstants.url_forward_report, params, new ResponseListener() {

            @Override
            public void onSucceed(JSONObject responseJsonObject) {
                DLog.d("commitForwardReport", "转发上报成功");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DLog.d("commitForwardReport", "转发上报失败:errorCode: " + errorCode + "--errorMsg:" + errorMsg);
            }
        });
    }
	
	/**
	 * Forwards the outcome to commitListener on the request thread and drops the numeric error
	 * code; callers updating UI must switch threads themselves.
	 */
	public static void commitReport(Context mContext,int id,int type,String describe,final OnCommitListener commitListener){
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("type", type);
        params.put("describe", describe);
        RequestUtils.request(mContext, JsonConstants.url_report, params, new ResponseListener() {
            
            @Override
            public void onSucceed(JSONObject responseJsonObject) {
                commitListener.onSucceed();
            }
            
            @Override
            public void onError(int errorCode, String errorMsg) {
                commitListener.onError(errorMsg);
            }
        });
    }
	public interface OnCommitListener{
        void onSucceed();
        void onError(String errorMsg);
    }
	
	public static void updateMessage(final Context mContext){
        DLog.d("updateMessage", "更新消息");
        
        // Stored ids and caches are kept apart per user by adding the sign to the key.
        final int id = ConfigUtil.getInt(mContext, "message_max_id_"+CashApplication.getInstance().getUserInfo().getSign());
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        RequestUtils.request(mContext, JsonConstants.url_message, params, new ResponseListener() {
            
            @Override
            public void onSucceed(JSONObject responseJsonObject) {
                // Without a list key nothing is saved, and the stored id and cache stay as they
                // were.
                if(responseJsonObject.has("list")){
                    JSONArray jsonArray = responseJsonObject.optJSONArray("list");
                    ArrayList<MessageInfo> messageInfos = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<MessageInfo>>() {
                    }.getType());
                    if(messageInfos!=null){
                        // Starting from the stored id keeps it from going down: stored 5 and
                        // received ids 7 and 6 give 7, while an empty list keeps 5.
                        int maxId = id;
                        for(int i=0;i<messageInfos.size();i++){
                            maxId = Math.max(maxId, messageInfos.get(i).getId());
                        }
                        ConfigUtil.setInt(mContext, "message_max_id_"+CashApplication.getInstance().getUserInfo().getSign(), maxId);
                        // A missing or empty cache goes to the else branch, which stores the new
                        // list on its own.
                        String json = ConfigUtil.getString(mContext, "message_cache_"+CashApplication.getInstance().getUserInfo().getSign());
                        if(!TextUtils.isEmpty(json)){
                            ArrayList<MessageInfo> tempList = new Gson().fromJson(json, new TypeToken<ArrayList<MessageInfo>>() {
                            }.getType());
                            // new messages go in front of the cached ones
                            if(tempList!=null){
                                // With a cache of ids 5 and 4 and new ids 7 and 6, the saved list
                                // becomes 7, 6, 5, 4.
                                tempList.addAll(0, messageInfos);
                            }else{
                                // Cache text that parsed to null is replaced by the new messages
                                // alone.
                                tempList = messageInfos;
                            }
                            json = new Gson().toJson(tempList, new TypeToken<ArrayList<MessageInfo>>() {
                            }.getType());
                            ConfigUtil.setString(mContext, "message_cache_"+CashApplication.getInstance().getUserInfo().getSign(), json);
                        }else{
                            json = new Gson().toJson(messageInfos, new TypeToken<ArrayList<MessageInfo>>() {
                            }.getType());
                            ConfigUtil.setString(mContext, "message_cache_"+CashApplication.getInstance().getUserInfo().getSign(), json);
                        }
                    }
                    
                }
            }
            
            // Errors are ignored; the stored id is unchanged, so the next call asks for the same
            // range again.
            @Override
            public void onError(int errorCode, String errorMsg) {
                
            }
        });
    }
	
}
