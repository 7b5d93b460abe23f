/*
 * Serializable holder for a list of ChannelItem entries; the list is kept and returned as the same
 * reference, and toString prints it.
 */
package com.ralverel.news.model;

import java.io.Serializable;
import java.util.List;

public class ChannelAll implements Serializable {
    private List<ChannelItem> categorys;

    public List<ChannelItem> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<ChannelItem> categorys) {
        this.categorys = categorys;
    }

    @Override
    public String toString() {
        return "ChannelAll [categorys=" + categorys + "]";
    }

}
