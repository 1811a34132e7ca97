/*
 * Carries the display fields of one lecture in a list, with only getters, setters and a toString
 * that prints every field for logs. Every field is a String, int or boolean, so Java serialization
 * writes an instance as a whole.
 */
package com.jalvilio.model;

import java.io.Serializable;

public class LectureListItemInfo implements Serializable {
    private String name;
    private String start_time;
    private String cover_url;
    private String current_status;
    private int popular;
    private int lecture_id;
    /**
     * Starts at -1, not 0, so an item whose setter was never called reports -1 and can be told
     * apart from a real count of zero.
     */
    private int subscriber_count = -1;// 订阅数
    private boolean is_relay;

    public String getCover_url() {
        return cover_url;
    }

    public String getCurrent_status() {
        return current_status;
    }

    public int getLecture_id() {
        return lecture_id;
    }

    public String getName() {
        return name;
    }

    public int getPopular() {
        return popular;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getSubscriber_count() {
        return subscriber_count;
    }

    /**
     * Returns the relay flag set through setIs_relay; it is false when that setter was never
     * called.
     */
    public boolean is_relay() {
        return is_relay;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setCurrent_status(String current_status) {
        this.current_status = current_status;
    }

    public void setIs_relay(boolean is_relay) {
        this.is_relay = is_relay;
    }

    public void setLecture_id(int lecture_id) {
        this.lecture_id = lecture_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPopular(int popular) {
        this.popular = popular;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setSubscriber_count(int subscriber_count) {
        this.subscriber_count = subscriber_count;
    }

    /**
     * Text fields are wrapped in single quotes and numbers are not, so a null name prints as
     * name='null' and an unset subscriber_count prints as -1.
     */
    @Override public String toString() {
        return "LectureListItemInfo{"
            + "name='"
            + name
            + '\''
            + ", start_time='"
            + start_time
            + '\''
            + ", cover_url='"
            + cover_url
            + '\''
            + ", current_status='"
            + current_status
            + '\''
            + ", popular="
            + popular
            + ", lecture_id="
            + lecture_id
            + ", subscriber_count="
            + subscriber_count
            + ", is_relay="
            + is_relay
            + '}';
    }
}
