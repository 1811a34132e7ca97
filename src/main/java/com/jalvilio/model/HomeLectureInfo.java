/*
 * Holds one lecture's summary fields plus a nested AccountBean carrying the account's nickname and
 * head-image URL. Every member is a plain getter or setter with no validation, conversion or
 * defaults, so unset references read as null, lecid reads as 0 and both flags read as false.
 */
package com.jalvilio.model;

public class HomeLectureInfo {
    /**
     * Null until setAccount is called; getAccount hands back this same instance, so changes made
     * through the returned object show up here.
     */
    private AccountBean account;
    private String cover;
    private String current_status;
    private int lecid;
    private String lecture_url;
    private String name;
    private boolean need_money;
    private boolean need_password;
    /**
     * Kept as raw text; nothing here parses or checks the time format, so callers that need a time
     * value must parse it themselves.
     */
    private String start_time;

    public AccountBean getAccount() {
        return account;
    }

    public String getCover() {
        return cover;
    }

    public String getCurrent_status() {
        return current_status;
    }

    public int getLecid() {
        return lecid;
    }

    public String getLecture_url() {
        return lecture_url;
    }

    public String getName() {
        return name;
    }

    public String getStart_time() {
        return start_time;
    }

    public boolean isNeed_money() {
        return need_money;
    }

    public boolean isNeed_password() {
        return need_password;
    }

    public void setAccount(AccountBean account) {
        this.account = account;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCurrent_status(String current_status) {
        this.current_status = current_status;
    }

    public void setLecid(int lecid) {
        this.lecid = lecid;
    }

    public void setLecture_url(String lecture_url) {
        this.lecture_url = lecture_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeed_money(boolean need_money) {
        this.need_money = need_money;
    }

    public void setNeed_password(boolean need_password) {
        this.need_password = need_password;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * Static nested, so an AccountBean can be built and filled without an outer HomeLectureInfo,
     * then attached with setAccount.
     */
    public static class AccountBean {
        private String headimgurl;
        private String nickname;

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getNickname() {
            return nickname;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
