/*
 * Holds the profile of one live room: counts, image and QR-code URLs, name, description, id and
 * two flags. There are only accessors and a toString covering every field; no method ties one
 * field to another, so fans_count and is_fans, for instance, are set and read independently.
 */
package com.jalvilio.model;

import java.io.Serializable;

public class LiveroomInfo implements Serializable {
    private int fans_count;
    private String liveroom_qrcode_url;
    private String avatar_url;
    private String name;
    /**
     * Defaults to true, unlike is_manager which defaults to false, so an instance that never had
     * setIs_fans called reports is_fans() as true.
     */
    private boolean is_fans = true;
    private String subscribe_qrcode_url;
    private int sum_popularity;
    private int id;
    private boolean is_manager;
    private String description;

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getDescription() {
        return description;
    }

    public int getFans_count() {
        return fans_count;
    }

    public int getId() {
        return id;
    }

    public String getLiveroom_qrcode_url() {
        return liveroom_qrcode_url;
    }

    public String getName() {
        return name;
    }

    public String getSubscribe_qrcode_url() {
        return subscribe_qrcode_url;
    }

    /**
     * Only stored and returned; it is not computed from any other field here.
     */
    public int getSum_popularity() {
        return sum_popularity;
    }

    /**
     * The getters is_fans and is_manager keep the field names, while their setters are named
     * setIs_fans and setIs_manager.
     */
    public boolean is_fans() {
        return is_fans;
    }

    public boolean is_manager() {
        return is_manager;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_fans(boolean is_fans) {
        this.is_fans = is_fans;
    }

    public void setIs_manager(boolean is_manager) {
        this.is_manager = is_manager;
    }

    public void setLiveroom_qrcode_url(String liveroom_qrcode_url) {
        this.liveroom_qrcode_url = liveroom_qrcode_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubscribe_qrcode_url(String subscribe_qrcode_url) {
        this.subscribe_qrcode_url = subscribe_qrcode_url;
    }

    public void setSum_popularity(int sum_popularity) {
        this.sum_popularity = sum_popularity;
    }

    /**
     * Strings are quoted while ints and booleans are not, so a fresh instance prints is_fans=true
     * and each URL as 'null'.
     */
    @Override public String toString() {
        return "LiveroomInfo{"
            + "fans_count="
            + fans_count
            + ", liveroom_qrcode_url='"
            + liveroom_qrcode_url
            + '\''
            + ", avatar_url='"
            + avatar_url
            + '\''
            + ", name='"
            + name
            + '\''
            + ", is_fans="
            + is_fans
            + ", subscribe_qrcode_url='"
            + subscribe_qrcode_url
            + '\''
            + ", sum_popularity="
            + sum_popularity
            + ", id="
            + id
            + ", is_manager="
            + is_manager
            + ", description='"
            + description
            + '\''
            + '}';
    }
}
