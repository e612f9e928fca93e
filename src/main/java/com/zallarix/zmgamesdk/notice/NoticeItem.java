/*
 * One parsed notice; NoticeLoader fills it with non-empty content and a type of 0 or 2.
 */
package com.zallarix.zmgamesdk.notice;

public class NoticeItem {
    public String title = null;
    public String content = null;
    public int type;
}
