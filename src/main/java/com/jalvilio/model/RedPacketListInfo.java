package com.jalvilio.model;

import java.io.Serializable;

/**
 * Fields have package access, so any class in com.jalvilio.model can read and write them without the
 * accessors. fee is an int here but a String in RedpacketRecordInfo.
 */
public class RedPacketListInfo implements Serializable {
    String nickname;
    int fee;
    String headimgurl;
    int id;
    String grab_time;

    public int getFee() {
        return fee;
    }

    public String getGrab_time() {
        return grab_time;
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

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setGrab_time(String grab_time) {
        this.grab_time = grab_time;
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

    @Override public String toString() {
        return "RedPacketListInfo{"
            + "nickname='"
            + nickname
            + '\''
            + ", fee="
            + fee
            + ", headimgurl='"
            + headimgurl
            + '\''
            + ", id="
            + id
            + ", grab_time='"
            + grab_time
            + '\''
            + '}';
    }
}
