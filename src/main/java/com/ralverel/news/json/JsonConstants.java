/*
 * Holds the server endpoint URLs as string constants, each formed by joining one host with a path.
 * Because host is a compile-time constant, every url_ field is a constant expression that Java
 * inlines into the classes using it, so a host change needs those classes rebuilt. RequestUtils
 * appends "?info=" and the encrypted parameters to whichever URL it gets, so these URLs carry no
 * query string of their own.
 */
package com.ralverel.news.json;

/**
 * Instances carry no state; the fields are public static final and read directly, as JsonUtils
 * does with url_forward_report, url_report and url_message when passing them to
 * RequestUtils.request. Where a field comment lists public parameters, it means the fields
 * BaseJsonUtils adds to every request made through RequestUtils.
 */
public class JsonConstants {
	/** 接口host */
	public static final String host = "https://k.news-service.example";
	/** 版本 */
	public static final String v = "";
	
	/**
	 * 获取验证码
	 */
	public static final String url_get_vcode = host + "/user/MessageSend";

	/**
	 * 通过手机号登陆
	 */
	public static final String url_phone_login = host + "/user/PhoneLogin";
	
	/**
	 * 更换绑定手机
	 */
	public static final String url_phone_change = host + "/user/changePhone";
	
	/**
	 * 用户登陆
	 */
	public static final String url_user_login = host + "/user/login";
	
	/**
	 * 注册接口
	 */
	public static final String url_user_register = host + "/user/register";
	
	/** 修改用户基本信息 */
	public static final String url_user_update = host + "/user/infoUpdate";
	
	/**
	 * 上传用户头像
	 */
	public static final String url_user_avatar = host + "/user/avatar";
	/**
	 * 获取分类列表
	 */
	public static final String url_category_index = host + "/category/index";
	/**
	 * 获取用户/游客的兴趣列表
	 */
	public static final String url_user_category = host + "/user/category";
	/**
	 * 获取用户基本信息
	 */
	public static final String url_user_info = host + "/user/info";
	
	/**
	 * 文件上传图片接口
	 */
	public static final String url_image_upload = host + "/image/upload";
	/**
	 * 获取新闻列表
	 */
	public static final String url_article_index = host + "/article/index";
	/**
	 * 获取指定新闻详情 
	 */
	public static final String url_article_detail = host + "/article/detail";
	
	/**
	 * 获取指定新闻相关推荐
	 */
	public static final String url_article_related = host + "/article/related";
	/**
	 * 获取用户收藏新闻列表
	 */
	public static final String url_collection_index = host + "/collection/index";
	/**
	 * 收藏/取消收藏新闻
	 */
	public static final String url_collection_collect = host + "/collection/collect";
	/**
	 * 获取排行列表
	 */
	public static final String url_rank_index = host + "/rank/index";
	/**
	 * 获取新闻评论列表
	 */
	public static final String url_comment_index = host + "/comment/index";
	/**
	 * 添加用户评论
	 */
	public static final String url_comment_add = host + "/comment/add";
	/**
	 * 喜欢/取消喜欢新闻
	 */
	public static final String url_like_like = host + "/like/like";
	/**
	 * 获取指定新闻喜欢列表
	 */
	public static final String url_like_index = host + "/like/index";
	
	/**
	 * 转发链接
	 */
	public static final String url_forward_link = host + "/forward/link";
	
	/**
	 * 用户的转发数据统计
	 */
	public static final String url_forward_mine = host + "/forward/mine";
	
	/**
	 * 用户分享成功的回调请求
	 * 参数：1、公共参数2、新闻分享-唯一id
	 */
	public static final String url_forward_report = host + "/forward/report";
	
	/**
	 * 举报
	 * 参数：id,type,describe,公共参数
	 * */
	public static final String url_report = host + "/article/impeach";
	
	/**
	 * 游客身份获取用户信息
	 * 参数：公共参数
	 * */
	public static final String url_user_temporary = host + "/user/temporary";
	
	/**
	 * 消息
	 * 参数：公共参数;id 是获取>id的列表
	 * */
	public static final String url_message = host + "/myMessage/list";
}
