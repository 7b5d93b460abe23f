/*
 * Holds a single server time value in a public long field.
 */
package com.ralverel.news.model;

public class TimeInfo {
    /**
     * 服务器时间
     */
    public long time;
}
