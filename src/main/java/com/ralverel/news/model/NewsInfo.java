/*
 * Serializable model of one news item: its source, links, counters, media type, a nested layout
 * style (Show_style) and a nested media description (Content). Like and collect state is held
 * twice, as 1/0 int flags and as booleans. The int flags are authoritative: isLike() and
 * isCollect() rebuild the boolean from them on every read, and setLike/setCollect write both forms
 * together. The int setters change only the int, and the next boolean read brings the two back in
 * line.
 */
package com.ralverel.news.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsInfo implements Serializable {
    /**
     * Changing this value makes NewsInfo objects serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5412867412293186143L;
    private int id;
    private int cate_id;
    private String title;
    private String img_src;
    private String src_name;
    private String src_link;
    private String share_link;
    private long pubtime;
    private long like_num;
    private long view_num;
    private long comment_num;
    private int is_like;// 1为赞否则0
    private int is_collect;// 1为收藏否则0
    /**
     * Cached copy of is_like; isLike() overwrites it from is_like on every call, so it is never
     * read on its own.
     */
    private boolean isLike;// 是否赞
    private boolean isCollect;// 是否收藏
    private String cate_title;
    private int type;
    private Show_style show_style;
    private Content content;
    private String desc;//描述

    /**
     * Media-kind codes 1 to 4; type is a plain int, so setType accepts values outside this set as
     * well.
     */
    public static final int type_image = 1;
    public static final int type_gif = 2;
    public static final int type_video = 3;
    public static final int type_url = 4;
    private boolean selected;//是否被选中

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCate_id() {
        return cate_id;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    /**
     * Only an exact 1 counts as collected: is_collect 1 gives true, while 0, 2 or -1 all give
     * false.
     */
    public boolean isCollect() {
        isCollect = is_collect == 1;
        return isCollect;
    }

    /**
     * Keeps both forms in step: true stores is_collect 1, false stores 0, so a later
     * getIs_collect() matches this call.
     */
    public void setCollect(boolean isCollect) {
        if (isCollect) {
            is_collect = 1;
        } else {
            is_collect = 0;
        }
        this.isCollect = isCollect;
    }

    public int getIs_collect() {
        return is_collect;
    }

    /**
     * Leaves the isCollect boolean untouched; isCollect() resynchronises it from this value on its
     * next call.
     */
    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public String getImg_src() {
        return img_src;
    }

    public void setImg_src(String img_src) {
        this.img_src = img_src;
    }

    public String getSrc_name() {
        return src_name;
    }

    public void setSrc_name(String src_name) {
        this.src_name = src_name;
    }

    public String getSrc_link() {
        return src_link;
    }

    public void setSrc_link(String src_link) {
        this.src_link = src_link;
    }

    public long getPubtime() {
        return pubtime;
    }

    public void setPubtime(long pubtime) {
        this.pubtime = pubtime;
    }

    public long getLike_num() {
        return like_num;
    }

    public void setLike_num(long like_num) {
        this.like_num = like_num;
    }

    public long getView_num() {
        return view_num;
    }

    public void setView_num(long view_num) {
        this.view_num = view_num;
    }

    public long getComment_num() {
        return comment_num;
    }

    public void setComment_num(long comment_num) {
        this.comment_num = comment_num;
    }

    public String getCate_title() {
        return cate_title;
    }

    public void setCate_title(String cate_title) {
        this.cate_title = cate_title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Show_style getShow_style() {
        return show_style;
    }

    public void setShow_style(Show_style show_style) {
        this.show_style = show_style;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing NewsInfo, and
     * Java serialization writes that outer object along with it.
     */
    public class Show_style implements Serializable {
        private static final long serialVersionUID = 7276973758875731883L;
        private int type;

        /**
         * Layout codes start at 1001, a separate range from the item type codes 1 to 4, so the two
         * kinds of code cannot be mixed up by value.
         */
        public static final int type_leftImage = 1001;
        public static final int type_fullImage = 1002;//整体一张图
        public static final int type_rightImage = 1003;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }


    }

    /**
     * Same rule as isCollect(): only is_like exactly 1 yields true, and the boolean field is
     * refreshed before it is returned.
     */
    public boolean isLike() {
        isLike = is_like == 1;
        return isLike;
    }

    /**
     * Writes is_like as 1 or 0 first, so getIs_like() and isLike() agree right after this call.
     */
    public void setLike(boolean isLike) {
        if (isLike) {
            is_like = 1;
        } else {
            is_like = 0;
        }
        this.isLike = isLike;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    /**
     * Non-static inner class like Show_style, tied to an enclosing NewsInfo instance; it groups
     * the media details of the item.
     */
    public class Content implements Serializable {
        private static final long serialVersionUID = -5467330369711731563L;
        /**
         * setImages stores the given list itself and getImages returns that same list, so changes
         * made through either reference are visible here.
         */
        private ArrayList<String> images;
        private String url;
        private String source_id;
        private int duration;
        private int width;
        private int height;
        private String source;

        public ArrayList<String> getImages() {
            return images;
        }

        public void setImages(ArrayList<String> images) {
            this.images = images;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

    }
}
