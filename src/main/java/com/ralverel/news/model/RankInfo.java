package com.ralverel.news.model;

/**
 * Public fields with no accessors; every field except type holds text that may be null.
 */
public class RankInfo {
    public int type;
    public String rank_low;
    public String rank_menu;//菜单按钮
    public String rank_title;//title url
    public String rank_favor;//点赞url
    public String rank_forward;//转发url
    public String rank_comment;//评论url
    public String rank_img_url;//榜单图片url
}
