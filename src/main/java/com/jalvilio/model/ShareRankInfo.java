/*
 * Holds an int id plus title, nickname, description and head-image URL texts, with accessors and a
 * toString for logs.
 */
package com.jalvilio.model;

import java.io.Serializable;

public class ShareRankInfo implements Serializable {
    /**
     * No access modifier: code in the same package reaches these fields directly, so a change to
     * them may not pass through any setter.
     */
    int id;
    String title;
    String nickname;
    String desc;
    String headimgurl;

    public String getDesc() {
        return desc;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Quotes each text field, so a null title prints as title='null'.
     */
    @Override public String toString() {
        return "ShareRankInfo{"
            + "id="
            + id
            + ", title='"
            + title
            + '\''
            + ", nickname='"
            + nickname
            + '\''
            + ", desc='"
            + desc
            + '\''
            + ", headimgurl='"
            + headimgurl
            + '\''
            + '}';
    }
}
